package org.jalbeno.contrib.Cassell.recon;

import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.util.Driver;

/**
 * Replaces collection name by itself less the neutral hadrons (charge 0, type not 22) outside the
 * tracker acceptance, |cos theta| above ctmax.
 */
public class RemoveHighCosThetaNeutralHadrons extends Driver {

    String name;
    double ctmax=0.95;

    public RemoveHighCosThetaNeutralHadrons(String name) { this.name=name; }

    @Override
    protected void process(EventHeader event) {
	List<ReconstructedParticle> kept=new ArrayList<ReconstructedParticle>();
	for (ReconstructedParticle p : event.get(ReconstructedParticle.class,name)) {
	    boolean nh=p.getCharge()==0 && p.getType()!=22;
	    if (!(nh && Math.abs(VecOp.cosTheta(p.getMomentum()))>ctmax)) { kept.add(p); }
	}
	event.put(name,kept,ReconstructedParticle.class);
    }
}
