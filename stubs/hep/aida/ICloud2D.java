// Stand-in for the AIDA histogramming library's 2D cloud (hep.aida), not served here.
package hep.aida;

public interface ICloud2D
{
    boolean fill(double x, double y);
}
