// Stand-in for the AIDA histogramming library's data point set (hep.aida), not served here.
package hep.aida;

public interface IDataPointSet
{
    /** Appends a point with every coordinate 0 and returns it. */
    IDataPoint addPoint();

    IDataPoint point(int index);
}
