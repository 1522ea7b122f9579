/*
 * Calls PlotEventProperties.makePlots directly with small lists of particles and two-particle
 * jets, then reads histogram means from the default AIDA instance under a directory prefix. One
 * test builds a mixed event with a pion track of set impact parameters and checks particle,
 * lepton, impact parameter and jet counts. The other places four collinear photons on one axis and
 * checks that oblateness comes out zero.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import static org.jalbeno.contrib.Cassell.recon.TestParticles.particle;
import static org.jalbeno.contrib.Cassell.recon.TestParticles.track;
import static org.junit.Assert.assertEquals;

import hep.physics.vec.VecOp;

import java.util.List;

import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.util.aida.AIDA;
import org.jalbeno.util.aida.AidaObject;
import org.junit.Test;

public class PlotEventPropertiesTest {

    /**
     * The jet's energy and momentum are the sums of the two particles', and both particles are
     * added as its constituents.
     */
    private static ReconstructedParticle jet(ReconstructedParticle a, ReconstructedParticle b) {
	BaseReconstructedParticle j=new BaseReconstructedParticle(a.getEnergy()+b.getEnergy(),VecOp.add(a.getMomentum(),b.getMomentum()));
	j.addParticle(a);
	j.addParticle(b);
	return j;
    }

    private static double h(String path) {
	// Every plot of the first test lies under "PEP/", and each is filled once, so its mean is the
	// single value filled.
	return ((AidaObject) AIDA.defaultInstance().histogram1D("PEP/"+path,1,0,1)).mean();
    }

    @Test
    public void eventJetAndImpactParameterPlots() {
	// d0/ed0=5, z0/ez0=2: significance 3.81 passes, 1.97 after the error corrections does not
	BaseReconstructedParticle pip=particle(211,1,0.14,20,0,5);
	// Replacing track 0 gives the pion the track whose impact parameters and errors the
	// significance cut is tested on.
	pip.getTracks().set(0,track(0.05,0.02));
	BaseReconstructedParticle pim=particle(-211,-1,0.14,-3,1,-1), e=particle(11,-1,0.000511,-20,-2,-2), g=particle(22,0,0,5,0,0);
	List<ReconstructedParticle> jets=List.of(jet(pip,g),jet(pim,e));
	new PlotEventProperties().makePlots("PEP",List.of(pip,pim,e,g),jets,new double[] {0.01},new int[] {2},new int[] {3},
					    new int[] {4},new int[] {5},jets);
	// pi+, pi- and the electron carry charge; the photon does not.
	assertEquals(3,h("Total # charged particles"),0);
	assertEquals(1,h("Total # leptons"),0);
	assertEquals(1,h("Total # isoHE leptons"),0);   // 20.2 GeV of a 23.5 GeV jet
	assertEquals(1,h("Total # HimpT"),0);
	assertEquals(0,h("Total # HimpT2"),0);
	assertEquals(1,h("# hiP HimpT"),0);
	// Two jets are passed in.
	assertEquals(2,h("njets"),0);
	assertEquals(3,h("CMDurham 0.01 njets"),0);
	assertEquals(5,h("Perfect CMDurham 0.01 njets"),0);
	// The 2D cloud takes one point per call.
	assertEquals(1,((AidaObject) AIDA.defaultInstance().cloud2D("PEP/jet E1 vs E0")).entries());
	// the thrust axis lies near x: the ctthr<.95 plots are made, but visE=49 fails the energy cut
	assertEquals(1,((AidaObject) AIDA.defaultInstance().histogram1D("PEP/ctthr<.95/njets",1,0,1)).entries());
	// The first plot shows that the thrust direction cut was passed; an empty plot in the
	// energy-cut directory shows that the later cut stopped the event.
	assertEquals(0,((AidaObject) AIDA.defaultInstance().histogram1D("PEP/ctthr<.95/pass visE cuts/njets",1,0,1)).entries());
    }

    @Test
    public void backToBackParticlesHaveNoOblateness() {
	// collinear along +-(0.6,0,0.8): the plane normal to the thrust axis holds only rounding residue
	BaseReconstructedParticle a=particle(22,0,0,30,0,40), b=particle(22,0,0,15,0,20), c=particle(22,0,0,-30,0,-40), d=particle(22,0,0,-15,0,-20);
	// Each jet pairs the two photons on the same side, so the jets are back to back as well.
	List<ReconstructedParticle> jets=List.of(jet(a,b),jet(c,d));
	new PlotEventProperties().makePlots("PEP2",List.of(a,b,c,d),jets,new double[] {0.01},new int[] {2},new int[] {2},
					    new int[] {2},new int[] {2},jets);
	// A tolerance is given because only the rounding residue remains, not an exact zero.
	assertEquals(0,((AidaObject) AIDA.defaultInstance().histogram1D("PEP2/Oblateness",1,0,1)).mean(),1e-9);
    }
}
