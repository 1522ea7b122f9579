// Stand-in for the AIDA histogramming library's data point (hep.aida), not served here.
package hep.aida;

public interface IDataPoint
{
    IMeasurement coordinate(int coord);
}
