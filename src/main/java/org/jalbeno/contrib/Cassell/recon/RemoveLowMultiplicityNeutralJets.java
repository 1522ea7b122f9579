/*
 * Drops the jets of collection jetName that have no charged constituent and at most n
 * constituents, gathers those constituents, and puts collection name back without them. Both
 * collections are replaced under their own names, and the survivors keep their first order.
 */
package org.jalbeno.contrib.Cassell.recon;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.util.Driver;

/**
 * Removes each jet of collection jetName that holds no charged particle and at most n particles,
 * and its particles from collection name.
 */
public class RemoveLowMultiplicityNeutralJets extends Driver {

    String jetName;
    String name;
    int n;

    public RemoveLowMultiplicityNeutralJets(String jetName, String name, int n) {
	this.jetName=jetName;
	this.name=name;
	this.n=n;
    }

    @Override
    protected void process(EventHeader event) {
	List<ReconstructedParticle> removed=new ArrayList<ReconstructedParticle>();
	List<ReconstructedParticle> jets=new ArrayList<ReconstructedParticle>();
	for (ReconstructedParticle jet : event.get(ReconstructedParticle.class,jetName)) {
	    boolean charged=false;
	    for (ReconstructedParticle p : jet.getParticles()) {
		if (p.getCharge()!=0) { charged=true; }
	    }
	    // A jet with no constituents counts as neutral and is removed for any n of zero or more.
	    // With n = 2, a jet of two photons goes, while three photons or a photon with a pion stay.
	    if (!charged && jet.getParticles().size()<=n) { removed.addAll(jet.getParticles()); }
	    else { jets.add(jet); }
	}
	event.put(jetName,jets,ReconstructedParticle.class);
	List<ReconstructedParticle> kept=new ArrayList<ReconstructedParticle>(event.get(ReconstructedParticle.class,name));
	kept.removeAll(removed);
	event.put(name,kept,ReconstructedParticle.class);
    }
}
