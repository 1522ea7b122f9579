/*
 * Generates pi+ events at beam energies 10 and 20 GeV whose deposit and Cerenkov hits have a fixed
 * ratio, then runs Resolution over them with named output files. The checks read back the text
 * file of fitted Gaussian means and widths for each energy, and the saved AIDA tree, as text. A
 * second run with a physics list that has no correction functions is expected to end with an
 * IllegalStateException naming that list.
 */
package org.jalbeno.contrib.HansWenzel.DualCorrection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hep.physics.vec.BasicHep3Vector;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.SimCalorimeterHit;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseMCParticle;
import org.jalbeno.event.base.BaseSimCalorimeterHit;
import org.jalbeno.util.aida.AIDA;
import org.jalbeno.util.loop.TestRunner;
import org.junit.Test;

public class ResolutionTest {

    /** A pi+ event of kinetic energy e whose deposit s and Cerenkov signal give a ratio of 0.6 after
     * the shipped corrections (Edep x1, Cerenkov x20), so that the dual readout energy is s / 0.8. */
    private static EventHeader event(int n, double e, double s) {
        BaseEventHeader event = new BaseEventHeader(1, n);
        // The energy is e + m, which makes e the kinetic energy.
        double m = 0.13957;
        event.put("MCParticle", Arrays.asList(new BaseMCParticle(211, 0, new BasicHep3Vector(0, 0, e), e + m, m,
                new BasicHep3Vector(0, 0, 0), 0)), MCParticle.class);
        double[] pos = {0, 0, 1500};
        // The two halves sum to the deposit s.
        event.put("Edep_ccal02DigiHits", Arrays.asList(new BaseSimCalorimeterHit(s / 2, pos),
                new BaseSimCalorimeterHit(s / 2, pos)), SimCalorimeterHit.class);
        event.put("Ceren_ccal02DigiHits", Arrays.asList(new BaseSimCalorimeterHit(s * 0.6 / 20, pos)), SimCalorimeterHit.class);
        // not a DigiHits collection: left out of the sums
        event.put("Edep_ccal02Hits", Arrays.asList(new BaseSimCalorimeterHit(100, pos)), SimCalorimeterHit.class);
        return event;
    }

    @Test
    public void fitsTheDualReadoutEnergyOfEachBeamEnergy() throws Exception {
        Random random = new Random(5);
        List<EventHeader> events = new ArrayList<EventHeader>();
        // 300 events at 10 GeV, then 300 at 20; the deposit is 0.8e with a 5% Gaussian spread, so
        // s / 0.8 centers on e with a width of 0.05e, for example 0.5 at 10 GeV.
        for (int e = 10; e <= 20; e += 10) {
            for (int i = 0; i < 300; i++) {
                events.add(event(events.size(), e, 0.8 * e * (1 + 0.05 * random.nextGaussian())));
            }
        }
        Resolution resolution = new Resolution();
        // Both output files go to the working directory, where the assertions read them back.
        resolution.setMyFilename("resolution-fits.txt");
        resolution.setMyAIDAFilename("resolution.aida");
        TestRunner.run(resolution, events);
        // Resolution leaves the shared tree in its last energy's directory.
        AIDA.defaultInstance().tree().cd("/");

        List<String> fits = Files.readAllLines(Paths.get("resolution-fits.txt"));
        // Four lines per energy: a header at 4k, then two comma-separated fit lines at 4k+2 and
        // 4k+3 with the mean in field 1 and the width in field 2.
        assertEquals(8, fits.size());
        for (int k = 0; k < 2; k++) {
            assertEquals("pi+  " + (10 + 10 * k) + " GeV", fits.get(4 * k));
            for (int fitter = 2; fitter < 4; fitter++) {
                String[] fit = fits.get(4 * k + fitter).split(",");
                // Tolerances double at 20 GeV, since the spread grows with energy.
                assertEquals(10 + 10 * k, Double.parseDouble(fit[1]), 0.15 * (1 + k));
                assertEquals(0.05 * (10 + 10 * k), Double.parseDouble(fit[2]), 0.1 * (1 + k));
            }
        }
        String aida = new String(Files.readAllBytes(Paths.get("resolution.aida")));
        assertTrue(aida.contains("cloud1D /pi+20/Edep_dcor entries=300"));
        assertTrue(aida.contains("function /pi+10/Corrected fitted gauss  leastsquares"));
        assertTrue(aida.contains("dataPointSet /dps_Correctede_Chi2 entries=2"));

        // checkdc is expected to be false for a configuration with the QGSP_BERT physics list.
        assertFalse(DRFunctionFactory.getInstance().checkdc(new DetectorConfiguration("ccal02", "BGO", 7.13, 1.65, "Digis", .020, .020, "QGSP_BERT")));
        // A configuration without correction functions stops the job with an error.
        Resolution other = new Resolution();
        other.setMyPhysicsList("QGSP_BERT");
        try {
            // The same events are reused; the job stops before fitting.
            TestRunner.run(other, events);
            fail("no correction functions, yet the job went on");
        } catch (IllegalStateException x) {
            assertTrue(x.getMessage().contains("QGSP_BERT"));
        }
    }
}
