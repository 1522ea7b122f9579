// Stand-in for the FreeHEP physics library's 4-vector interface (hep.physics.vec), not served here.
package hep.physics.vec;

public interface HepLorentzVector
{
    /** The time (energy) component. */
    double t();

    /** The space (momentum) part. */
    Hep3Vector v3();

    /** The invariant mass: sqrt(t^2 - |v3|^2), negative for a space-like vector. */
    double magnitude();
}
