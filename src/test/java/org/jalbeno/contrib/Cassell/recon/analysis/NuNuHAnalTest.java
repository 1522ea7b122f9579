/*
 * Runs NuNuHAnal over three hand-built events through TestRunner and checks the plots it fills in
 * the shared AIDA tree. The first event is background with no Higgs, the second is H to two muons
 * with three reconstructed particles, and the third is H to b bbar with twenty particles in four
 * jet directions. Each event carries an MC list and a PFO list under the collection names the
 * analysis reads. Histogram means, cloud means and entry counts then show which event reached
 * which category and cut stage.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import static org.jalbeno.contrib.Cassell.recon.TestParticles.particle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hep.physics.vec.BasicHep3Vector;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseMCParticle;
import org.jalbeno.util.aida.AIDA;
import org.jalbeno.util.aida.AidaObject;
import org.jalbeno.util.loop.TestRunner;
import org.junit.Test;

public class NuNuHAnalTest {

    /**
     * Assertions look plots up by path in this default instance, which the analysis fills while it
     * runs.
     */
    private final AIDA aida=AIDA.defaultInstance();

    /**
     * The parent is an index into the same list, so a parent must be added before its daughters; a
     * negative index leaves the particle without a parent.
     */
    private static BaseMCParticle mc(List<MCParticle> l, int pdg, int status, double e, double m, double px, double py, double pz, int parent) {
	BaseMCParticle p=new BaseMCParticle(pdg,status,new BasicHep3Vector(px,py,pz),e,m,new BasicHep3Vector(),0);
	if (parent>=0) { p.addParent((BaseMCParticle) l.get(parent)); }
	l.add(p);
	return p;
    }

    /**
     * Run 1, event number n; the two lists go in under the names "MCParticle" and
     * "PandoraPFOCollection".
     */
    private static EventHeader event(int n, List<MCParticle> mcl, List<ReconstructedParticle> rpl) {
	EventHeader e=new BaseEventHeader(1,n);
	e.put("MCParticle",mcl,MCParticle.class);
	e.put("PandoraPFOCollection",rpl,ReconstructedParticle.class);
	return e;
    }

    @Test
    public void cutFlowFourJetAndBackgroundPlots() {
	// background: the neutrino first, the W as a PDG 94 cluster, an electron from the beam, an ISR photon
	List<MCParticle> bg=new ArrayList<MCParticle>();
	mc(bg,12,1,108.2,0,10,40,-100,-1);
	// The status 3 electron at index 1 is the beam particle that the final-state electron at index
	// 3 names as its parent.
	mc(bg,11,3,250,0,0,0,250,-1);
	// Its mass of 78 is the W mass that the "background/All/W Mass" cloud is expected to average.
	mc(bg,94,3,105,78,-20,-30,60,-1);
	mc(bg,11,1,90.5,0,5,-8,90,1);
	// The status 2 photon at index 4 is the parent of the status 1 copy added next.
	mc(bg,22,2,40,0,2,1,40,-1);
	mc(bg,22,1,40,0,2,1,40,4);
	// Two opposite charged pions with opposite momenta; these are the two charged tracks counted
	// for this event.
	EventHeader e1=event(1,bg,new ArrayList<ReconstructedParticle>(List.of(particle(211,1,0.14,5,0,3),particle(-211,-1,0.14,-5,0,-3))));
	// H -> mu mu, a code without a name, and three particles: no four jets
	List<MCParticle> mm=new ArrayList<MCParticle>();
	mc(mm,25,2,125,125,0,0,0,-1);
	mc(mm,13,1,62.5,0,0,0,62.5,0);
	mc(mm,-13,1,62.5,0,0,0,-62.5,0);
	EventHeader e2=event(2,mm,new ArrayList<ReconstructedParticle>(List.of(particle(13,-1,0.106,0,40,48),particle(-13,1,0.106,0,-40,-48),particle(22,0,0,3,0,0))));
	// H -> b bbar, four jets of 30 GeV: three charged pions, a photon and a neutral hadron each
	List<MCParticle> bb=new ArrayList<MCParticle>();
	mc(bb,25,2,125,120,0,0,0,-1);
	mc(bb,5,1,60,4.8,40,20,10,0);
	mc(bb,-5,1,60,4.8,-40,-20,-10,0);
	List<ReconstructedParticle> rpl=new ArrayList<ReconstructedParticle>();
	double[][] dirs={{1,0.3,0.2},{-1,-0.3,-0.2},{0.2,1,-0.3},{-0.2,-1,0.3}};
	int[] types={211,-211,211,22,2112};
	double[] fracs={0.4,0.25,0.15,0.12,0.08};
	for (double[] d : dirs) {
	    // s scales each direction to a 30 GeV momentum, and the fractions sum to
	    // 0.4+0.25+0.15+0.12+0.08 = 1, so the five particles of a jet share those 30 GeV.
	    double s=30/Math.sqrt(d[0]*d[0]+d[1]*d[1]+d[2]*d[2]);
	    for (int k=0; k<5; ++k) {
		// dz runs -0.6, -0.3, 0, 0.3, 0.6 and sums to zero, which spreads the particles around the
		// axis without changing the jet's total z momentum.
		double f=s*fracs[k], dz=0.3*(k-2);
		// Charges are +1, -1, +1 for the three pions and 0 for the photon and the neutral hadron,
		// with masses 0.14, 0 and 0.94.
		rpl.add(particle(types[k],k<3 ? (k==1 ? -1 : 1) : 0,k<3 ? 0.14 : (k==3 ? 0 : 0.94),f*d[0],f*d[1],f*d[2]+dz));
	    }
	}
	NuNuHAnal anal=new NuNuHAnal();
	TestRunner.run(anal,List.of(e1,e2,event(3,bb,rpl)));

	assertTrue(anal.passedCuts());
	// One entry for each of the three events, whatever cuts they pass.
	assertEquals(3,((AidaObject) aida.histogram1D("ALL/All events/# jets",1,0,1)).entries());
	assertEquals(4,((AidaObject) aida.histogram1D("Pass all cuts/bbbar/# jets",1,0,1)).mean(),0);
	// Three charged pions in each of four jets give 12.
	assertEquals(12,((AidaObject) aida.histogram1D("Pass all cuts/bbbar/# charged tracks",1,0,1)).mean(),0);
	assertEquals(121.1,aida.cloud1D("Pass all cuts/All events/visible Mass").mean(),0.1);
	assertEquals(1,aida.cloud1D("Pass all cuts/4jets/bbbar/nW dijet mass").entries());
	// Four jets pair up in 4·3/2 = 6 ways, one entry for each combination.
	assertEquals(6,aida.cloud1D("Pass all cuts/4jets/All events/All dj Mass comb").entries());
	// The background event falls in the "null" category, and its two charged pions give the mean
	// of 2.
	assertEquals(2,((AidaObject) aida.histogram1D("ALL/null/# charged tracks",1,0,1)).mean(),0);
	assertEquals(2,((AidaObject) aida.histogram1D("ALL/null/# isolated leptons",1,0,1)).mean(),0);
	assertEquals(78,aida.cloud1D("background/All/W Mass").mean(),0);
	// The W mass of 78 is below 90, so the electron's 90.5 GeV goes into this cloud.
	assertEquals(90.5,aida.cloud1D("background/All/WM<90/electron Energy").mean(),0);
	assertEquals(0.9503,((AidaObject) aida.histogram1D("background/All/Gen evt thrust cos theta",1,0,1)).mean(),1e-4);
    }
}
