// Stand-in for the AIDA histogramming library's 1D histogram (hep.aida), not served here.
package hep.aida;

public interface IHistogram1D
{
    boolean fill(double x);

    double maxBinHeight();

    double mean();

    double rms();
}
