// Stand-in for the FreeHEP physics library's 3-vector interface (hep.physics.vec), not served here.
package hep.physics.vec;

public interface Hep3Vector
{
    double x();

    double y();

    double z();

    double magnitude();

    double magnitudeSquared();

    /** The components as {x, y, z}. */
    double[] v();
}
