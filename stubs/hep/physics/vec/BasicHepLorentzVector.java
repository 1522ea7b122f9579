// Stand-in for the FreeHEP physics library's plain 4-vector (hep.physics.vec), not served here.
package hep.physics.vec;

public class BasicHepLorentzVector implements HepLorentzVector
{
    private final double t;
    private final Hep3Vector v3;

    public BasicHepLorentzVector(double t, double x, double y, double z)
    {
        this(t, new BasicHep3Vector(x, y, z));
    }

    public BasicHepLorentzVector(double t, Hep3Vector v3)
    {
        this.t = t;
        this.v3 = v3;
    }

    public double t() { return t; }

    public Hep3Vector v3() { return v3; }

    public double magnitude()
    {
        double m2 = t * t - v3.magnitudeSquared();
        return m2 < 0 ? -Math.sqrt(-m2) : Math.sqrt(m2);
    }

    public String toString() { return "(" + t + "; " + v3 + ")"; }
}
