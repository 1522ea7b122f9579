// Stand-in for the AIDA histogramming library's data point set factory (hep.aida), not served here.
package hep.aida;

public interface IDataPointSetFactory
{
    /** Creates a set of points of the given dimension at path in the factory's tree. */
    IDataPointSet create(String path, String title, int dimension);
}
