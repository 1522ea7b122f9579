/*
 * Runs four reconstruction chains over one hand-built event and checks what they produce. Three of
 * the chains write a file that is read back, and the test compares the ordered collection names
 * and their sizes. The fourth is checked in the event itself, along with what it prints. Each test
 * builds a fresh event through events(), so collections added by one test never reach another.
 */
package org.jalbeno.contrib.Cassell.recon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hep.physics.vec.BasicHep3Vector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jalbeno.contrib.Cassell.recon.Steve.OutputSteveRecon;
import org.jalbeno.contrib.Cassell.recon.UI.OutputUIRecon;
import org.jalbeno.contrib.Cassell.recon.UI.OutputUIReconTrack;
import org.jalbeno.contrib.Cassell.recon.UI.PostTrackingReconDriver;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.LCRelation;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.SimCalorimeterHit;
import org.jalbeno.event.Track;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseMCParticle;
import org.jalbeno.event.base.BaseSimCalorimeterHit;
import org.jalbeno.event.base.BaseTrack;
import org.jalbeno.util.loop.TestRunner;
import org.junit.Test;

public class ReconChainsTest
{
    /**
     * A Z0 with a W+ (charged, not final state), a pi+ and a photon, two hits in the EM barrel and
     * one in the hadron barrel.
     */
    static List<EventHeader> events()
    {
        BaseEventHeader e = new BaseEventHeader(1, 7);
        BasicHep3Vector origin = new BasicHep3Vector();
        // The W gets the Z's second argument, 2, while the pi+ and the photon get 1. With the Z as
        // parent of all three, the tests expect a track only for the pi+.
        BaseMCParticle z = new BaseMCParticle(23, 2, origin, 91.2, 91.2, origin, 0);
        BaseMCParticle w = new BaseMCParticle(24, 2, new BasicHep3Vector(1, 0, 0), 80.4, 80.4, origin, 0);
        BaseMCParticle pi = new BaseMCParticle(211, 1, new BasicHep3Vector(3, 4, 1), 5.1, .1396, new BasicHep3Vector(1300, 1700, 300), 0);
        BaseMCParticle gamma = new BaseMCParticle(22, 1, new BasicHep3Vector(-2, 0, .5), 2.06, 0, new BasicHep3Vector(-1300, 0, 320), 0);
        for (BaseMCParticle p : Arrays.asList(w, pi, gamma)) p.addParent(z);
        e.put("MCParticle", Arrays.asList(z, w, pi, gamma), MCParticle.class);
        // The two EM hits, 1.5 and 0.5, sit sqrt(300) ≈ 17.3 apart at the photon's end point, and
        // their sum is the 2.0 cluster energy checked in the UI test.
        e.put("EcalBarrHits", Arrays.asList(new BaseSimCalorimeterHit(1.5, new double[] {-1300, 0, 320}),
                                            new BaseSimCalorimeterHit(.5, new double[] {-1310, 10, 330})), SimCalorimeterHit.class);
        // The single hadron hit lies near the pi+'s end point (1300, 1700, 300), not near the
        // photon's.
        e.put("HcalBarrHits", Arrays.asList(new BaseSimCalorimeterHit(2, new double[] {1500, 2000, 350})), SimCalorimeterHit.class);
        // The list is fixed-size, so tests may add collections to its event but cannot add events.
        return Collections.<EventHeader>singletonList(e);
    }

    @Test
    public void steveReconWritesTheOutputCollectionsTheEventHas() throws Exception
    {
        TestRunner.run(new OutputSteveRecon(new File("steve.txt")), events());
        BaseEventHeader e = TestRunner.read(new File("steve.txt")).get(0);
        // The names are compared as an ordered list, so the written order counts, and the raw hit
        // collections appear only in their digitised forms.
        assertEquals(Arrays.asList("MCParticle", "AllRecoParticles", "NeutralHadronClusters", "TrackCALClusters", "PhotonClusters",
                                   "ReconTracks", "EcalBarrDigiHits", "EcalEndcapDigiHits", "HcalBarrDigiHits",
                                   "HcalEndcapDigiHits", "MuonBarrDigiHits", "MuonEndcapDigiHits"), e.getCollectionNames());
        assertEquals(3, e.get("AllRecoParticles").size());
        assertEquals(1, e.get("ReconTracks").size());
        assertEquals(1, e.get("PhotonClusters").size());
    }

    @Test
    public void uiReconRelatesEachCheatTrackToItsParticle() throws Exception
    {
        TestRunner.run(new OutputUIRecon(".", "ui.txt"), events());
        BaseEventHeader e = TestRunner.read(new File("ui.txt")).get(0);
        assertEquals(Arrays.asList("MCParticle", "FlushedDTreeReclusteredParticles", "FlushedDTreeReclusteredClusters",
                                   "ReconTracks", "ReconTracksToMCP", "EcalBarrHits", "HcalBarrHits"), e.getCollectionNames());
        // Only the final-state pi+ gets a track, and the particle flow holds that same track, then
        // a neutral particle with its cluster for each calorimeter with hits.
        Track t = e.get(Track.class, "ReconTracks").get(0);
        LCRelation r = e.get(LCRelation.class, "ReconTracksToMCP").get(0);
        // assertSame after the read-back means the relation must point at the very objects of
        // ReconTracks and MCParticle, where index 2 is the pi+.
        assertSame(t, r.getFrom());
        List<MCParticle> mc = e.get(MCParticle.class, "MCParticle");
        assertSame(mc.get(2), r.getTo());
        assertSame(mc.get(0), mc.get(2).getParents().get(0));
        List<ReconstructedParticle> rp = e.get(ReconstructedParticle.class, "FlushedDTreeReclusteredParticles");
        assertEquals(3, rp.size());
        assertSame(t, rp.get(0).getTracks().get(0));
        assertEquals(22, rp.get(1).getType());
        assertEquals(2.0, rp.get(1).getClusters().get(0).getEnergy(), 1e-9);
        // 130 is the type expected for the neutral particle made from the hadron-barrel hit.
        assertEquals(130, rp.get(2).getType());
        assertEquals(2, e.get("FlushedDTreeReclusteredClusters").size());
    }

    @Test
    public void uiReconTrackWritesParticlesClustersTracksAndHits() throws Exception
    {
        TestRunner.run(new OutputUIReconTrack(new File("uitrack.txt")), events());
        BaseEventHeader e = TestRunner.read(new File("uitrack.txt")).get(0);
        assertEquals(Arrays.asList("MCParticle", "ReconstructedParticles", "Clusters", "Tracks", "EcalBarrHits", "HcalBarrHits"),
                     e.getCollectionNames());
        assertEquals(3, e.get("ReconstructedParticles").size());
        assertEquals(2, e.get("Clusters").size());
    }

    @Test
    public void postTrackingReconUsesTheEventsTracksAndHandsOnTheMipFlag()
    {
        List<EventHeader> events = events();
        // The same track listed twice counts as two entries. That gives four particles here,
        // against three in the file-writing chains, with the same two clusters.
        BaseTrack t = new BaseTrack(new double[] {0, 1, -3e-4, 0, .5}, new double[5]);
        events.get(0).put("Tracks", Arrays.asList(t, t), Track.class);
        PostTrackingReconDriver d = new PostTrackingReconDriver();
        d.setUseNewInitialMipFinding(true);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured to check the printed flag and is restored in finally, so a
        // failing run cannot leave later tests printing into the buffer.
        System.setOut(new PrintStream(printed));
        try {
            TestRunner.run(d, events);
        } finally {
            System.setOut(out);
        }
        // The captured text serves as the failure message, so a miss shows what was printed.
        assertTrue(printed.toString(), printed.toString().contains("new initial MIP finding true"));
        List<ReconstructedParticle> rp = events.get(0).get(ReconstructedParticle.class, "ReconstructedParticles");
        assertEquals(4, rp.size());
        assertEquals(-1, rp.get(0).getCharge(), 0);
        assertEquals(2, events.get(0).get("Clusters").size());
    }
}
