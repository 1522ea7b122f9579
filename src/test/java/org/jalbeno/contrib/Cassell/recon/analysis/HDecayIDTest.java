package org.jalbeno.contrib.Cassell.recon.analysis;

import static org.junit.Assert.assertEquals;

import hep.physics.vec.BasicHep3Vector;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.MCParticle;
import org.jalbeno.event.base.BaseMCParticle;
import org.junit.Test;

public class HDecayIDTest {

    private final List<MCParticle> mcl=new ArrayList<MCParticle>();

    /** Adds a particle with this PDG code whose parent is the particle at index parent (none when negative). */
    private BaseMCParticle add(int pdg, int parent) {
	BaseMCParticle p=new BaseMCParticle(pdg,1,new BasicHep3Vector(),0,0,new BasicHep3Vector(),0);
	if (parent>=0) { p.addParent((BaseMCParticle) mcl.get(parent)); }
	mcl.add(p);
	return p;
    }

    private int decay(int... daughters) {
	mcl.clear();
	add(25,-1);
	add(25,0); // a copy of the Higgs, which decays
	for (int d : daughters) { add(d,1); }
	return new HDecayID().decayID(mcl);
    }

    @Test
    public void decayCodes() {
	assertEquals(5,decay(5,-5));
	assertEquals(0,decay(23,22));
	assertEquals(23,decay(23,23));
	// W+ (2) through a copy (4) to quarks, W- (3) to quarks
	decay(24,-24);
	add(24,2);
	add(2,4); add(-1,4);
	add(3,3); add(-4,3);
	assertEquals(24,new HDecayID().decayID(mcl));
	// the W- to a lepton instead
	decay(24,-24);
	add(2,2); add(-1,2);
	add(11,3); add(-12,3);
	assertEquals(25,new HDecayID().decayID(mcl));
	mcl.clear();
	add(11,-1);
	add(22,0);
	assertEquals(-1,new HDecayID().decayID(mcl));
    }
}
