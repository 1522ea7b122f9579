package org.jalbeno.contrib.Cassell.recon;

import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.util.Driver;

/**
 * Puts under name+"CM" the particles of collection name boosted into the rest frame of their summed
 * four-momentum. Each boosted particle keeps the charge, type and mass of the original, which is its
 * only constituent.
 */
public class MakeCMReconstructedParticles extends Driver {

    String name;

    public MakeCMReconstructedParticles(String name) { this.name=name; }

    @Override
    protected void process(EventHeader event) {
	List<ReconstructedParticle> rpl=event.get(ReconstructedParticle.class,name);
	double E=0;
	Hep3Vector P=new BasicHep3Vector();
	for (ReconstructedParticle p : rpl) {
	    E+=p.getEnergy();
	    P=VecOp.add(P,p.getMomentum());
	}
	Hep3Vector beta=VecOp.mult(1/E,P);
	double b2=beta.magnitudeSquared();
	double gamma=1/Math.sqrt(1-b2);
	List<ReconstructedParticle> cml=new ArrayList<ReconstructedParticle>();
	for (ReconstructedParticle p : rpl) {
	    double bp=VecOp.dot(beta,p.getMomentum());
	    double e=gamma*(p.getEnergy()-bp);
	    // p' = p + ((gamma-1) b.p/b^2 - gamma E) b
	    double f=(b2>0 ? (gamma-1)*bp/b2 : 0)-gamma*p.getEnergy();
	    BaseReconstructedParticle cmp=new BaseReconstructedParticle(e,VecOp.add(p.getMomentum(),VecOp.mult(f,beta)));
	    cmp.setCharge(p.getCharge());
	    cmp.setType(p.getType());
	    cmp.setMass(p.getMass());
	    cmp.addParticle(p);
	    cml.add(cmp);
	}
	event.put(name+"CM",cml,ReconstructedParticle.class);
    }
}
