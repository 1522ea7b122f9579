/*
 * Runs each of the four particle drivers of this package once through TestRunner, on an event
 * holding a single input collection, and checks what the driver puts back. The four cover the
 * boost to the rest frame, the cos theta cut, jet pruning and the two-jet finder, including the
 * finder's failure on a single particle.
 */
package org.jalbeno.contrib.Cassell.recon;

import static org.jalbeno.contrib.Cassell.recon.TestParticles.particle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.util.loop.TestRunner;
import org.junit.Test;

public class ReconDriversTest {

    private static EventHeader event(String name, List<ReconstructedParticle> l) {
	EventHeader e=new BaseEventHeader(1,1);
	e.put(name,l,ReconstructedParticle.class);
	return e;
    }

    @Test
    public void cmParticlesAreBoostedToRestAndKeepTheLabParticle() {
	List<ReconstructedParticle> l=new ArrayList<ReconstructedParticle>();
	// The momenta sum to (10-4+2, 3+1-6, 20+30+5) = (8, -2, 55), the lab vector used for the
	// invariant mass below.
	l.add(particle(211,1,0.14,10,3,20));
	l.add(particle(22,0,0,-4,1,30));
	l.add(particle(2112,0,0.94,2,-6,5));
	EventHeader e=event("P",l);
	TestRunner.run(new MakeCMReconstructedParticles("P"),List.of(e));
	List<ReconstructedParticle> cm=e.get(ReconstructedParticle.class,"PCM");
	double E=0, px=0, py=0, pz=0;
	for (int i=0; i<3; ++i) {
	    ReconstructedParticle c=cm.get(i), p=l.get(i);
	    // The one constituent must be the same object as the lab particle, not a copy.
	    assertSame(p,c.getParticles().get(0));
	    assertEquals(p.getCharge(),c.getCharge(),0);
	    assertEquals(p.getType(),c.getType());
	    assertEquals(p.getMass(),c.getMass(),0);
	    E+=c.getEnergy(); px+=c.getMomentum().x(); py+=c.getMomentum().y(); pz+=c.getMomentum().z();
	}
	// The three boosted momenta must sum to zero, which tests both the direction and the size of
	// the boost.
	assertEquals(0,px,1e-9);
	assertEquals(0,py,1e-9);
	assertEquals(0,pz,1e-9);
	// the energy in the rest frame is the invariant mass: (E; 8,-2,55) in the lab
	double elab=l.get(0).getEnergy()+l.get(1).getEnergy()+l.get(2).getEnergy();
	assertEquals(Math.sqrt(elab*elab-8*8-2*2-55*55),E,1e-9);
    }

    @Test
    public void onlyNeutralHadronsOutsideTheTrackerAreRemoved() {
	// The cos theta values: nhFwd has 10/sqrt(100.25) ≈ 0.9988 > 0.95 and is removed; nhBarrel has
	// 0.707 and is kept; gammaFwd points the same way as nhFwd but is type 22; pionBwd has -0.9988
	// but is charged.
	BaseReconstructedParticle nhFwd=particle(2112,0,0.94,0.5,0,10), nhBarrel=particle(2112,0,0.94,5,0,5),
	    gammaFwd=particle(22,0,0,0.5,0,10), pionBwd=particle(211,-1,0.14,0.5,0,-10);
	List<ReconstructedParticle> l=new ArrayList<ReconstructedParticle>(List.of(nhFwd,nhBarrel,gammaFwd,pionBwd));
	EventHeader e=event("P",l);
	TestRunner.run(new RemoveHighCosThetaNeutralHadrons("P"),List.of(e));
	assertEquals(List.of(nhBarrel,gammaFwd,pionBwd),e.get(ReconstructedParticle.class,"P"));
    }

    private static ReconstructedParticle jet(ReconstructedParticle... parts) {
	// Only the constituent list matters to the removal driver, which never reads the jet's own
	// four-vector.
	BaseReconstructedParticle j=new BaseReconstructedParticle();
	for (ReconstructedParticle p : parts) { j.addParticle(p); }
	return j;
    }

    @Test
    public void smallNeutralJetsAndTheirParticlesAreRemoved() {
	List<ReconstructedParticle> l=new ArrayList<ReconstructedParticle>();
	// Eight particles, all photons except the pi+ at index 5; index 7 joins no jet.
	for (int i=0; i<8; ++i) { l.add(particle(i==5 ? 211 : 22,i==5 ? 1 : 0,0,1,i,0)); }
	EventHeader e=event("P",l);
	// two neutrals: removed; three neutrals: kept; two with a charged one: kept
	List<ReconstructedParticle> jets=List.of(jet(l.get(0),l.get(1)),jet(l.get(2),l.get(3),l.get(4)),jet(l.get(5),l.get(6)));
	e.put("J",jets,ReconstructedParticle.class);
	TestRunner.run(new RemoveLowMultiplicityNeutralJets("J","P",2),List.of(e));
	// Only particles 0 and 1 go, while 7, which is in no jet, stays and the order is kept.
	assertEquals(l.subList(2,8),e.get(ReconstructedParticle.class,"P"));
	assertEquals(jets.subList(1,3),e.get(ReconstructedParticle.class,"J"));
    }

    @Test
    public void twoJetFinderMergesTheClosestAndNeedsTwoParticles() {
	// The particles are massless, so E = |p|. a (10,0,0) and b (10,1,0) lie about 0.1 rad apart
	// and c points the other way, so a and b must form one jet.
	BaseReconstructedParticle a=particle(211,1,0,10,0,0), b=particle(211,1,0,10,1,0), c=particle(211,-1,0,-10,0,1);
	EventHeader e=event("P",List.of(a,b,c));
	TestRunner.run(new TwoJetFinder("P"),List.of(e));
	List<ReconstructedParticle> jets=e.get(ReconstructedParticle.class,"PTwoJet");
	assertEquals(2,jets.size());
	ReconstructedParticle ab=jets.get(0).getParticles().size()==2 ? jets.get(0) : jets.get(1);
	assertEquals(List.of(a,b),ab.getParticles());
	// The jet sums: charge 1 + 1, energy of a plus b, and y momentum 0 + 1.
	assertEquals(2,ab.getCharge(),0);
	assertEquals(a.getEnergy()+b.getEnergy(),ab.getEnergy(),1e-12);
	assertEquals(1,ab.getMomentum().y(),1e-12);
	try {
	    TestRunner.run(new TwoJetFinder("P"),List.of(event("P",List.of(a))));
	    fail("one particle cannot make two jets");
	} catch (IllegalArgumentException x) {
	    assertTrue(x.getMessage().contains("2 jets"));
	}
    }
}
