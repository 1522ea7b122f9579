// Stand-in for the AIDA histogramming library's tree of managed objects (hep.aida), not served here.
package hep.aida;

public interface ITree
{
}
