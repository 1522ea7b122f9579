// Stand-in for the event-processing framework's space vector (org.jalbeno.spacegeom), not served
// here: a 3-vector's Cartesian components, its transverse and total lengths and its angles.
package org.jalbeno.spacegeom;

import hep.physics.vec.Hep3Vector;
import hep.physics.vec.VecOp;

public class SpaceVector
{
    private final Hep3Vector v;

    public SpaceVector(Hep3Vector v)
    {
        this.v = v;
    }

    public double x() { return v.x(); }

    public double y() { return v.y(); }

    public double z() { return v.z(); }

    public double rxy() { return Math.hypot(v.x(), v.y()); }

    public double rxyz() { return v.magnitude(); }

    public double cosTheta() { return VecOp.cosTheta(v); }

    /** The azimuth in [0, 2 pi). */
    public double phi() { return VecOp.phi(v); }
}
