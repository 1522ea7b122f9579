// Stand-in for the AIDA histogramming library's fitter (hep.aida), not served here.
package hep.aida;

public interface IFitter
{
    /** Fits function, starting from its parameters, to the bin heights of histogram. */
    IFitResult fit(IHistogram1D histogram, IFunction function);
}
