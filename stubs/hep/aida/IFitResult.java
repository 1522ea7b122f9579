// Stand-in for the AIDA histogramming library's fit result (hep.aida), not served here.
package hep.aida;

public interface IFitResult
{
    double[] fittedParameters();

    double[] errors();

    /** The chi-square per degree of freedom. */
    double quality();

    IFunction fittedFunction();
}
