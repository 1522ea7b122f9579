// Stand-in for the AIDA histogramming library's histogram factory (hep.aida), not served here.
package hep.aida;

public interface IHistogramFactory
{
}
