/*
 * Runs MyDBDvvHAnalysis over three events and checks that it writes a single line of 36
 * space-separated values to TMVA-vars.txt. Every event carries the same skimmed MC tree, tracks,
 * PFOs, jets and jet-vertex relations. They differ only in the idrup parameter and in whether
 * RefinedJets is present. The columns are checked against values built in here: the Higgs decay
 * code, the refined jet b probabilities, the electron count, the jet energy sum, the header values
 * and the thrust.
 */
package org.jalbeno.contrib.homer.vvHratio.sid.java;

import static org.jalbeno.contrib.Cassell.recon.TestParticles.particle;
import static org.junit.Assert.assertEquals;

import hep.physics.vec.BasicHep3Vector;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.LCRelation;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.Track;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseLCRelation;
import org.jalbeno.event.base.BaseMCParticle;
import org.jalbeno.event.base.BaseParticleID;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.event.base.BaseTrack;
import org.jalbeno.event.base.BaseTrackState;
import org.jalbeno.event.base.BaseVertex;
import org.jalbeno.util.loop.TestRunner;
import org.junit.Test;

public class MyDBDvvHAnalysisTest {

    private static BaseMCParticle mc(int pdg, double px, double py, double pz, BaseMCParticle parent) {
	// A massless particle with status 1 whose energy is the length of its momentum.
	BaseMCParticle p=new BaseMCParticle(pdg,1,new BasicHep3Vector(px,py,pz),Math.sqrt(px*px+py*py+pz*pz),0,new BasicHep3Vector(),0);
	if (parent!=null) { p.addParent(parent); }
	return p;
    }

    private static ReconstructedParticle jet(double e, double px, double py, double pz, double bprob) {
	BaseReconstructedParticle j=new BaseReconstructedParticle(e,new BasicHep3Vector(px,py,pz));
	// The first parameter is the b probability that the analysis writes out for refined jets.
	j.addParticleID(new BaseParticleID(0,7,new double[] {bprob,0.05,0}));
	return j;
    }

    private static EventHeader event(int n, int idrup, boolean withRefinedJets) {
	// Run 3, event n and 0.5 come back as columns 13 and 14, with idrup in column 15.
	EventHeader e=new BaseEventHeader(3,n,0.5);
	e.getIntegerParameters().put("idrup",new int[] {idrup});
	BaseMCParticle h=mc(25,0,0,0,null), beam=mc(11,0,0,250,null);
	// The b and b-bar have the Higgs as parent, which gives decay code 5; the neutrino hangs from
	// the beam electron.
	e.put("MCParticlesSkimmed",List.of(beam,h,mc(5,40,10,0,h),mc(-5,-40,-10,0,h),mc(12,0,30,20,beam)),MCParticle.class);
	List<Track> tracks=new ArrayList<Track>();
	for (int i=0; i<2; ++i) {
	    BaseTrack t=new BaseTrack(new double[5],new double[5]);
	    t.addTrackState(new BaseTrackState(new double[] {i==0 ? 30 : -30,5,2},i==0 ? 1e-3 : -1e-3,0));
	    tracks.add(t);
	}
	e.put("Tracks",tracks,Track.class);
	// The electron is a PFO whose particle ID used is the one with type 11, so it is counted as an
	// electron.
	BaseReconstructedParticle el=particle(11,-1,0,-30,-5,-2);
	el.addParticleID(new BaseParticleID(11,1,new double[0]));
	el.setParticleIdUsed(el.getParticleIDs().get(0));
	List<ReconstructedParticle> pfos=List.of(particle(211,1,0.14,30,5,2),el,particle(22,0,0,10,0,0),particle(22,0,0,-10,0,0));
	e.put("PandoraPFOCollection",pfos,ReconstructedParticle.class);
	// The first two PFOs, the pion and the electron, also go in as jet constituents.
	e.put("JetParts2Jet",pfos.subList(0,2),ReconstructedParticle.class);
	// These jets carry b probability 0, so the 0.9 and 0.95 in the output can come only from
	// RefinedJets.
	e.put("JetOut",List.of(jet(40.5,40,5,2,0),jet(40.5,-40,-5,-2,0)),ReconstructedParticle.class);
	List<ReconstructedParticle> refined=List.of(jet(40.5,40,5,2,0.9),jet(40.5,-40,-5,-2,0.95));
	if (withRefinedJets) { e.put("RefinedJets",refined,ReconstructedParticle.class); }
	BaseVertex v0=new BaseVertex(0), v1=new BaseVertex(1.2);
	// The first refined jet relates to two vertices, the second to one.
	e.put("RefinedJets_rel",List.of(new BaseLCRelation(refined.get(0),v0),new BaseLCRelation(refined.get(0),v1),
					 new BaseLCRelation(refined.get(1),v1)),LCRelation.class);
	return e;
    }

    @Test
    public void oneLinePerKeptEvent() throws Exception {
	// Only the first event, with idrup 100 and RefinedJets present, is expected to leave a line;
	// the second differs only in idrup and the third only in lacking RefinedJets.
	TestRunner.run(new MyDBDvvHAnalysis(),List.of(event(1,100,true),event(2,35344,true),event(3,100,false)));
	List<String> lines=Files.readAllLines(Paths.get("TMVA-vars.txt"));
	assertEquals(1,lines.size());
	String[] c=lines.get(0).split(" ");
	assertEquals(36,c.length);
	assertEquals("5",c[0]);                 // H -> b bbar
	assertEquals("0.9",c[2]);               // b probabilities of the refined jets
	assertEquals("0.95",c[3]);
	assertEquals("1",c[6]);                 // electrons by the particle ID used
	// 40.5 + 40.5 = 81.0.
	assertEquals("81.0",c[12]);             // visible jet energy
	assertEquals("3 0.5 100",c[13]+" "+c[14]+" "+c[15]);
	assertEquals(1.0,Double.parseDouble(c[30]),1e-9);   // thrust of back-to-back parts
	assertEquals("2 1 1 1 1",String.join(" ",List.of(c).subList(31,36)));
    }
}
