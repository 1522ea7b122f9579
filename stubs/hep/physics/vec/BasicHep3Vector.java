// Stand-in for the FreeHEP physics library's plain 3-vector (hep.physics.vec), not served here.
package hep.physics.vec;

public class BasicHep3Vector implements Hep3Vector
{
    /**
     * The components are fixed once constructed and this stub has no setter, unlike FreeHEP, whose
     * setV changes them in place.
     */
    private final double x, y, z;

    public BasicHep3Vector()
    {
        this(0, 0, 0);
    }

    public BasicHep3Vector(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double x() { return x; }

    public double y() { return y; }

    public double z() { return z; }

    public double magnitudeSquared() { return x * x + y * y + z * z; }

    public double magnitude() { return Math.sqrt(magnitudeSquared()); }

    public double[] v() { return new double[] {x, y, z}; }

    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
