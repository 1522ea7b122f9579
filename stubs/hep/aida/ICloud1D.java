// Stand-in for the AIDA histogramming library's 1D cloud: an unbinned list of values (hep.aida), not served here.
package hep.aida;

public interface ICloud1D
{
    boolean fill(double x);

    int entries();

    double mean();

    double rms();

    void reset();

    /** The i-th value filled (while the cloud is not converted). */
    double value(int i);

    boolean isConverted();

    /** The binning that convertToHistogram uses. */
    void setConversionParameters(int bins, double low, double high);

    void convertToHistogram();

    /** The histogram that the cloud has turned into. */
    IHistogram1D histogram();
}
