// Stand-in for the AIDA histogramming library's 1D profile histogram (hep.aida), not served here.
package hep.aida;

public interface IProfile1D
{
    boolean fill(double x, double y);
}
