// Stand-in for the FreeHEP physics library's event shape calculator (hep.physics.jet), not served
// here: the thrust axis and value, and the oblateness, of a list of four-vectors.
package hep.physics.jet;

import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.List;

public class EventShape
{
    private Hep3Vector axis = new BasicHep3Vector();
    private double thrust, oblateness;

    /** Computes the event shape of the momenta of event. */
    public void setEvent(List<HepLorentzVector> event)
    {
        List<Hep3Vector> p = new ArrayList<Hep3Vector>();
        double sum = 0;
        for (HepLorentzVector v : event) {
            p.add(v.v3());
            sum += v.v3().magnitude();
        }
        axis = unit(best(p, null));
        thrust = sum > 0 ? projection(p, axis) / sum : 0;
        // major: the same maximum for the momenta projected on the plane normal to the thrust axis
        List<Hep3Vector> q = new ArrayList<Hep3Vector>();
        for (Hep3Vector v : p) q.add(VecOp.add(v, VecOp.mult(-VecOp.dot(v, axis), axis)));
        Hep3Vector major = best(q, axis);
        // a collinear event leaves only rounding residue in the plane: no major axis
        major = major.magnitude() > 1e-12 * sum ? unit(major) : new BasicHep3Vector();
        Hep3Vector minor = cross(axis, major);
        oblateness = sum > 0 ? (projection(p, major) - projection(p, minor)) / sum : 0;
    }

    /** The unit vector n that maximises the sum of |p.n| over the sum of |p|. */
    public Hep3Vector thrustAxis()
    {
        return axis;
    }

    /** The thrust axis scaled by the thrust value. */
    public Hep3Vector thrust()
    {
        return VecOp.mult(thrust, axis);
    }

    /** Major minus minor. */
    public double oblateness()
    {
        return oblateness;
    }

    private static double projection(List<Hep3Vector> p, Hep3Vector n)
    {
        double s = 0;
        for (Hep3Vector v : p) s += Math.abs(VecOp.dot(v, n));
        return s;
    }

    private static Hep3Vector cross(Hep3Vector a, Hep3Vector b)
    {
        return new BasicHep3Vector(a.y() * b.z() - a.z() * b.y(), a.z() * b.x() - a.x() * b.z(), a.x() * b.y() - a.y() * b.x());
    }

    private static Hep3Vector unit(Hep3Vector v)
    {
        double m = v.magnitude();
        return m > 0 ? VecOp.mult(1 / m, v) : v;
    }

    private static Hep3Vector signed(Hep3Vector v, Hep3Vector n)
    {
        return VecOp.dot(v, n) < 0 ? VecOp.mult(-1, v) : v;
    }

    /**
     * The longest sum of the vectors p, each taken with the sign of its projection on an axis. The
     * best sum comes from a partition of p by a plane through the origin: the sums of the plane
     * through each pair, with the pair on either side, are tried. For partitions that such a plane
     * leaves open (vectors in one plane), the axis is also moved, from the best of those, from each
     * vector and, when normal is given, from each vector crossed with it, to the sum it gives, until
     * the sum no longer grows.
     */
    private static Hep3Vector best(List<Hep3Vector> p, Hep3Vector normal)
    {
        Hep3Vector best = new BasicHep3Vector();
        List<Hep3Vector> starts = new ArrayList<Hep3Vector>(p);
        for (int i = 0; i < p.size(); i++) {
            if (normal != null) starts.add(cross(p.get(i), normal));
            for (int j = i + 1; j < p.size(); j++) {
                Hep3Vector n = cross(p.get(i), p.get(j)), s = new BasicHep3Vector();
                for (int k = 0; k < p.size(); k++) if (k != i && k != j) s = VecOp.add(s, signed(p.get(k), n));
                for (int si = -1; si <= 1; si += 2)
                    for (int sj = -1; sj <= 1; sj += 2) {
                        Hep3Vector t = VecOp.add(s, VecOp.add(VecOp.mult(si, p.get(i)), VecOp.mult(sj, p.get(j))));
                        if (t.magnitude() > best.magnitude()) best = t;
                    }
            }
        }
        starts.add(best);
        for (Hep3Vector n : starts) {
            Hep3Vector t = new BasicHep3Vector();
            for (int k = 0; k < 100; k++) {
                Hep3Vector s = new BasicHep3Vector();
                for (Hep3Vector v : p) s = VecOp.add(s, signed(v, n));
                if (s.magnitude() <= t.magnitude()) break;
                t = n = s;
            }
            if (t.magnitude() > best.magnitude()) best = t;
        }
        return best;
    }
}
