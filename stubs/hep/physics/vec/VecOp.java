// Stand-in for the FreeHEP physics library's vector operations (hep.physics.vec), not served here.
package hep.physics.vec;

public class VecOp
{
    private VecOp() {}

    public static Hep3Vector add(Hep3Vector a, Hep3Vector b)
    {
        return new BasicHep3Vector(a.x() + b.x(), a.y() + b.y(), a.z() + b.z());
    }

    public static HepLorentzVector add(HepLorentzVector a, HepLorentzVector b)
    {
        return new BasicHepLorentzVector(a.t() + b.t(), add(a.v3(), b.v3()));
    }

    public static double dot(Hep3Vector a, Hep3Vector b)
    {
        return a.x() * b.x() + a.y() * b.y() + a.z() * b.z();
    }

    public static Hep3Vector mult(double s, Hep3Vector a)
    {
        return new BasicHep3Vector(s * a.x(), s * a.y(), s * a.z());
    }

    /** cos of the polar angle; 1 for the null vector. */
    public static double cosTheta(Hep3Vector a)
    {
        double m = a.magnitude();
        return m == 0 ? 1 : a.z() / m;
    }

    /** The azimuth in [0, 2 pi). */
    public static double phi(Hep3Vector a)
    {
        double p = Math.atan2(a.y(), a.x());
        return p < 0 ? p + 2 * Math.PI : p;
    }
}
