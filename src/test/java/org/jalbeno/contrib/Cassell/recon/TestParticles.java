package org.jalbeno.contrib.Cassell.recon;

import hep.physics.vec.BasicHep3Vector;

import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.event.base.BaseTrack;

/** Reconstructed particles and tracks for the tests. */
public class TestParticles {

    /** A particle of this type, charge, mass and momentum; a charged one has a track of small impact parameter. */
    public static BaseReconstructedParticle particle(int type, double q, double m, double px, double py, double pz) {
	BaseReconstructedParticle p=new BaseReconstructedParticle(Math.sqrt(px*px+py*py+pz*pz+m*m),new BasicHep3Vector(px,py,pz));
	p.setType(type);
	p.setCharge(q);
	p.setMass(m);
	if (q!=0) { p.addTrack(track(0.001,0.001)); }
	return p;
    }

    /** A track with this d0 and z0, each with error 0.01. */
    public static BaseTrack track(double d0, double z0) {
	return new BaseTrack(new double[] {d0,0,0.001,z0,0},new double[] {1e-4,1,1,1e-4,1});
    }
}
