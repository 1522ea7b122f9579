// Stand-in for the AIDA histogramming library's histogram factory (hep.aida), not served here.
package hep.aida;

public interface IHistogramFactory
{
    /** A new cloud at path, converting itself past max entries unless options say "autoConvert=false". */
    ICloud1D createCloud1D(String path, String title, int max, String options);
}
