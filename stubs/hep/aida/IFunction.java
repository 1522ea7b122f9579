// Stand-in for the AIDA histogramming library's function of named parameters (hep.aida), not served here.
package hep.aida;

public interface IFunction
{
    void setParameter(String name, double value);

    /** The function's value at the point x. */
    double value(double[] x);
}
