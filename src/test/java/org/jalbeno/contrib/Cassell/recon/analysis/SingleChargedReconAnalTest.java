/*
 * Runs SingleChargedReconAnal over two single-particle events and checks the calorimeter,
 * reconstruction and efficiency plots it leaves. Each event carries one MC particle plus fixed EM
 * and hadron barrel hits placed at the particle's end point. The pion event is expected to be
 * plotted under its PDG code and energy. The kaon event is expected to leave no PDG321 path. The
 * tree is also saved to a file and searched as text for the efficiency profiles.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hep.physics.vec.BasicHep3Vector;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.SimCalorimeterHit;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseMCParticle;
import org.jalbeno.event.base.BaseSimCalorimeterHit;
import org.jalbeno.util.aida.AIDA;
import org.jalbeno.util.loop.TestRunner;
import org.junit.Test;

public class SingleChargedReconAnalTest
{
    /**
     * The EM hits of 1.5 and 0.5 and the hadron hit of 6.5 add up to 8.5 GeV in every event this
     * builds.
     */
    static BaseEventHeader event(int n, int pdg, double e, BasicHep3Vector p, BasicHep3Vector end)
    {
        BaseEventHeader event = new BaseEventHeader(1, n);
        // The one MC particle has status 1 and mass 0.1396 and ends at end.
        event.put("MCParticle", Collections.singletonList(new BaseMCParticle(pdg, 1, p, e, .1396, end, 0)), MCParticle.class);
        event.put("EcalBarrHits", Arrays.asList(new BaseSimCalorimeterHit(1.5, end.v()), new BaseSimCalorimeterHit(.5, end.v())),
                  SimCalorimeterHit.class);
        event.put("HcalBarrHits", Arrays.asList(new BaseSimCalorimeterHit(6.5, end.v())), SimCalorimeterHit.class);
        return event;
    }

    @Test
    public void plotsAParticleReachingTheCalorimeterAndSkipsOneEndingBefore() throws Exception
    {
        // A 10 GeV pi+ at cos theta 0.6 ending in the EM barrel, and a K+ ending in the tracker.
        List<EventHeader> events = Arrays.<EventHeader>asList(
            event(0, 211, 10, new BasicHep3Vector(8, 0, 6), new BasicHep3Vector(1300, 0, 975)),
            event(1, 321, 2, new BasicHep3Vector(1, 1, 1), new BasicHep3Vector(500, 500, 500)));
        SingleChargedReconAnal anal = new SingleChargedReconAnal();
        // Must be set before the run, since the run is what uses it.
        anal.setUseNewInitialMipFinding(true);
        TestRunner.run(anal, events);
        AIDA aida = AIDA.defaultInstance();
        // 1.5 + 0.5 + 6.5 = 8.5, the calorimeter sum.
        assertEquals(8.5, aida.cloud1D("PDG211/E=10/Total Cal energy from sf").mean(), 1e-9);
        // Momentum (8,0,6) has length 10, so cos theta is 6/10 = 0.6 and falls in the 0.0 to 0.8
        // bin.
        assertEquals(1.2 * 8.5, aida.cloud1D("PDG211/E=10/0.0<ct<0.8/Total Cal energy from calibration").mean(), 1e-9);
        // The track's pion, a photon from the EM and a neutral hadron from the hadron calorimeter.
        assertEquals(10 + 2 + 6.5, aida.cloud1D("PDG211/E=10/with Recon Track/Total recon E").mean(), 1e-3);
        assertEquals(1, aida.cloud1D("SPFinderSingleParticleTest/found").mean(), 0);
        // The tree is written out and read back so that the profile lines can be matched as text.
        aida.saveAs("single.aida");
        String tree = new String(Files.readAllBytes(Paths.get("single.aida")), "UTF-8");
        assertTrue(tree.contains("profile1D /0.0<ct<0.8/eff-tracking vs Ebin entries=1 mean=3.0"));
        assertTrue(tree.contains("profile1D /0.0<ct<0.8/eff-1ch only vs ct entries=1"));
        // Only the pion event adds to the generator cos theta cloud.
        assertEquals(1, aida.cloud1D("Gen cos theta").entries());
        // The kaon, ending at (500,500,500), gives no directory in the saved tree.
        assertFalse(tree.contains("PDG321"));
    }
}
