/*
 * Feeds synthetic four-jet events to the strip analysis jobs and checks the text files and AIDA
 * clouds they leave behind. The checks cover row counts, chosen values against the events, and the
 * energy corrections pulling the 2%-low jets back to zero. The fits test builds its own fit files
 * from a first pass's output before the fit job reads them. It then shows that reordered events
 * make that job throw.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hep.aida.ICloud1D;
import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.VecOp;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.recon.analysis.RMS90Calculator;
import org.jalbeno.util.aida.AIDA;
import org.jalbeno.util.aida.AidaObject;
import org.jalbeno.util.loop.TestRunner;
import org.junit.Test;

/** The four "FromStrip" 4-jet jobs, on perfect and reconstructed jets made here. */
public class FourJetStripTest
{
    /**
     * The jobs fill this same default instance, so their clouds are read back here by path after
     * each run.
     */
    private static final AIDA aida = AIDA.defaultInstance();

    private static BaseReconstructedParticle particle(double e, Hep3Vector p, int type, double charge)
    {
        BaseReconstructedParticle r = new BaseReconstructedParticle(e, p);
        r.setType(type);
        r.setCharge(charge);
        return r;
    }

    /** A jet of energy e and |p| = 0.995 e. */
    private static BaseReconstructedParticle jet(double e, double cosTheta, double phi)
    {
        // With |p| = 0.995 E, the jet mass is E sqrt(1 - 0.990025) ≈ 0.0999 E, about 10 for a jet
        // of 100.
        double p = 0.995 * e, s = Math.sqrt(1 - cosTheta * cosTheta);
        return particle(e, new BasicHep3Vector(p * s * Math.cos(phi), p * s * Math.sin(phi), p * cosTheta), 0, 0);
    }

    /**
     * n events of four perfect jets with energies in every 50-wide bin and |cos theta| up to maxCos, and
     * their recon jets: 2% low, smeared, each made of a charged part (50%), a photon (30%) and a neutral
     * hadron (20%) along the jet, with a 2 GeV neutral hadron besides.
     */
    static List<EventHeader> events(int n, double maxCos)
    {
        // The fixed seed gives the same events, and so the same files, on every run.
        Random r = new Random(3);
        List<EventHeader> events = new ArrayList<EventHeader>();
        for (int k = 0; k < n; k++) {
            // 2k % 11 steps through all eleven bins in 11 events (0, 2, ..., 10, 1, 3, ..., 9), so
            // k = 3 gives 325 ± 15; b runs five bins further on.
            double a = 25 + 50 * (2 * k % 11) + 30 * (r.nextDouble() - 0.5);
            double b = 25 + 50 * ((2 * k + 5) % 11) + 30 * (r.nextDouble() - 0.5);
            double c = 100 + 100 * r.nextDouble();
            // The fourth jet takes what is left of 1000, with at least 20: a = 25, b = 275 and c =
            // 150 leave 550.
            double[] es = {a, b, c, Math.max(20, 1000 - a - b - c)};
            List<ReconstructedParticle> perfect = new ArrayList<ReconstructedParticle>();
            List<ReconstructedParticle> recon = new ArrayList<ReconstructedParticle>();
            for (double e : es) {
                double ct = maxCos * (2 * r.nextDouble() - 1), phi = Math.PI * (2 * r.nextDouble() - 1);
                perfect.add(jet(e, ct, phi));
                // The recon energy is 2% low with a spread of 0.3 sqrt(e) and a floor of 16, so e
                // = 100 gives 98 ± 3.
                double er = Math.max(16, 0.98 * e + 0.3 * Math.sqrt(e) * r.nextGaussian());
                double ctr = Math.max(-0.999, Math.min(0.999, ct + 0.01 * r.nextGaussian()));
                BaseReconstructedParticle j = jet(er, ctr, phi + 0.01 * r.nextGaussian());
                Hep3Vector p = j.getMomentum();
                j.addParticle(particle(0.5 * er, VecOp.mult(0.5, p), 211, 1));
                j.addParticle(particle(0.3 * er, VecOp.mult(0.3, p), 22, 0));
                j.addParticle(particle(0.2 * er, VecOp.mult(0.2, p), 2112, 0));
                // The three parts above carry all of er and p, and this one comes on top, so the
                // constituents add up to er + 2 while the jet itself stays at er.
                j.addParticle(particle(2, VecOp.mult(1.9 / p.magnitude(), p), 2112, 0));
                recon.add(j);
            }
            BaseEventHeader event = new BaseEventHeader(1, k);
            event.put("PerfectJets", perfect, ReconstructedParticle.class);
            event.put("PandoraPFOCollectionFullE4Jet", recon, ReconstructedParticle.class);
            events.add(event);
        }
        return events;
    }

    /** The rows of numbers of a file the jobs write. */
    static double[][] rows(String file) throws IOException
    {
        // Every line must hold only numbers separated by blanks, and rows may differ in length.
        List<String> lines = Files.readAllLines(new File(file).toPath());
        double[][] rows = new double[lines.size()][];
        for (int i = 0; i < rows.length; i++) {
            String[] w = lines.get(i).trim().split("\\s+");
            rows[i] = new double[w.length];
            for (int j = 0; j < w.length; j++) rows[i][j] = Double.parseDouble(w[j]);
        }
        return rows;
    }

    private static double mean90(String path)
    {
        RMS90Calculator calc = new RMS90Calculator();
        // getMEAN90 is read only after calculateRMS90 has worked through the cloud.
        calc.calculateRMS90(aida.cloud1D(path));
        return calc.getMEAN90();
    }

    private static double energy(List<EventHeader> events, int k, String collection, int jet)
    {
        return events.get(k).get(ReconstructedParticle.class, collection).get(jet).getEnergy();
    }

    @Test
    public void analyze4JetEventsFromStrip() throws IOException
    {
        // 66 events run the 11-bin energy cycle six times.
        List<EventHeader> events = events(66, 0.95);
        TestRunner.run(new Analyze4JetEventsFromStrip(), events);

        double[][] perfect = rows("Perfect4Vectors.dat"), recon = rows("Reconstructed4Vectors.dat");
        assertEquals(66, perfect.length);
        // Each row holds four values for each of four jets, and column 4j + 3 is jet j's energy,
        // so column 11 is jet 2's.
        assertEquals(16, perfect[0].length);
        assertEquals(energy(events, 5, "PerfectJets", 2), perfect[5][11], 1e-3);
        assertEquals(energy(events, 5, "PandoraPFOCollectionFullE4Jet", 2), recon[5][11], 1e-3);
        // The recon jets are 2% low; the energy and pedestal corrections take that off.
        assertTrue(mean90("OrRecon/Jet 0 dE") < -2);
        assertEquals(0, mean90("EcorrRecon/Jet 0 dE"), 1);
        assertEquals(0, mean90("PedCorrRecon/Jet 0 dE"), 1);
        // dEorootE divides by the energy of its own pass.
        double[][] ecorr = rows("EcorrRecon4Vectors.dat");
        ICloud1D dE = aida.cloud1D("EcorrRecon/Jet 1 dE"), dEorootE = aida.cloud1D("EcorrRecon/Jet 1 dEorootE");
        // Column 7 is jet 1's corrected energy, and the tolerance scales with dE.
        for (int k = 0; k < 66; k++)
            assertEquals(dE.value(k) / Math.sqrt(ecorr[k][7]), dEorootE.value(k), 1e-5 * Math.abs(dE.value(k)));
        assertEquals(66, rows("PedCorrRecon4Vectors.dat").length);
        // Divided by their rms90 / 0.79, the differences have an rms90 near 0.79.
        assertEquals(0.79, new RMS90Calculator().calculateRMS90(aida.cloud1D("EdepErrors/Jet 0 dE")), 0.2);
        double[][] cv = rows("OrReconCMETPhB.dat");
        // The matrix has 16 rows and is checked for symmetry at one pair.
        assertEquals(16, cv.length);
        assertEquals(cv[3][9], cv[9][3], 0);
        // The correlation plots number the variables as the matrix rows: var 4 is jet 0's dTheta.
        assertEquals(aida.cloud1D("OrRecon/Jet 0 dTheta").mean(), ((AidaObject) aida.cloud2D("OrReconvar 8 vs var 4")).mean(), 1e-12);
        double[][] res = rows("PedEdepErrorsResDat.dat");
        assertEquals(5, res.length);
        // The first eleven values of the first row must rise strictly.
        for (int i = 1; i < 11; i++) assertTrue(res[0][i] > res[0][i - 1]);
    }

    @Test
    public void analyze4JetEventsFromStrip2DropsJetsNearTheBeam() throws IOException
    {
        List<EventHeader> events = events(44, 0.95);
        int kept = 0;
        for (EventHeader e : events) {
            boolean in = true;
            // Counts the events whose perfect jets all have |cos theta| ≤ 0.9, which are the ones
            // the second job should keep. kept < 40 shows the cut removes some of the 44.
            for (ReconstructedParticle j : e.get(ReconstructedParticle.class, "PerfectJets"))
                in &= Math.abs(j.getMomentum().z()) / j.getMomentum().magnitude() <= 0.9;
            if (in) kept++;
        }
        assertTrue(kept < 40);
        TestRunner.run(new Analyze4JetEventsFromStrip2(), events);
        assertEquals(kept, rows("Perfect4Vectors2.dat").length);
        assertEquals(kept, rows("PedCorrRecon4Vectors2.dat").length);
        // There is one dPhi entry per kept event.
        assertEquals(kept, aida.cloud1D("PedCorrRecon/Jet 3 dPhi").entries());
        assertEquals(16, rows("EcorrReconCMETPhB2.dat").length);
        assertEquals(5, rows("EdepErrorsResDat2.dat").length);
    }

    @Test
    public void fourJetAnalFromStripCorrectsNeutralHadrons() throws IOException
    {
        List<EventHeader> events = events(44, 0.9);
        TestRunner.run(new FourJetAnalFromStrip("nh-"), events);
        double[][] recon = rows("nh-Reconstructed4Vectors.dat"), nh = rows("nh-NHcorr4Vectors.dat");
        assertEquals(44, nh.length);
        assertEquals(44, rows("nh-NHPedcorr4Vectors.dat").length);
        assertEquals(44, rows("nh-Perfect4Vectors.dat").length);
        for (int j = 0; j < 4; j++) {
            // The 2 GeV neutral is left out; the neutral hadron keeps its energy and gets |p| = sqrt(E^2 - mK^2).
            double e = recon[0][4 * j + 3], p = 0.995 * e;
            assertEquals(e, nh[0][4 * j + 3], 1e-5 * e);
            // For e = 100: 0.8 × 99.5 + sqrt(400 - 0.2477) ≈ 79.6 + 19.994 = 99.594, so the first
            // column grows by 99.594 / 99.5.
            double pnh = 0.8 * p + Math.sqrt(0.04 * e * e - 0.497671 * 0.497671);
            assertEquals(recon[0][4 * j] * pnh / p, nh[0][4 * j], 1e-5 * e);
        }
        // The neutral-hadron correction alone leaves the 2% deficit in place, and the pedestal
        // step removes it.
        assertTrue(mean90("NHcorrRecon/Jet 0 dE") < -2);
        assertEquals(0, mean90("NHPedCorrRecon/Jet 0 dE"), 1);
    }

    /** Writes the fit files of one pass: the recon rows, with chi-square k (4CF) and 100 + k (4CFD). */
    private static void writeFits(String recon, String fit) throws IOException
    {
        double[][] rows = rows(recon);
        // Both files get each recon row unchanged, at six significant digits, followed by a
        // chi-square: k in one file and 100 + k in the D file.
        try (PrintStream f = new PrintStream(fit + ".dat"); PrintStream d = new PrintStream(fit + "D.dat")) {
            for (int k = 0; k < rows.length; k++) {
                for (double x : rows[k]) {
                    f.printf("%15.6g", x);
                    d.printf("%15.6g", x);
                }
                f.printf("%15.6g\n", (double) k);
                d.printf("%15.6g\n", 100. + k);
            }
        }
    }

    @Test
    public void analyze4JetEventsFromStripWithFits() throws IOException
    {
        List<EventHeader> events = events(33, 0.9);
        // This first pass writes the 2-suffixed files that the fits are built from and that the
        // job below reads.
        TestRunner.run(new Analyze4JetEventsFromStrip2(), events);
        writeFits("Reconstructed4Vectors2.dat", "OrFit4Vectors");
        writeFits("EcorrRecon4Vectors2.dat", "EcorrFit4Vectors");
        writeFits("PedCorrRecon4Vectors2.dat", "PedCorrFit4Vectors");
        TestRunner.run(new Analyze4JetEventsFromStripWithFits(), events);

        ICloud1D cf = aida.cloud1D("PedCorr 4CF Recon/Fit chisq"), cfd = aida.cloud1D("PedCorr 4CFD Recon/Fit chisq");
        assertEquals(33, cfd.entries());
        // Entry 7 holding 7 and 107 shows that row k was paired with event k and that each file
        // fed its own cloud.
        assertEquals(7, cf.value(7), 0);
        assertEquals(107, cfd.value(7), 0);
        double[][] cm = rows("OrReconCMETPhB2.dat"), recon = rows("Reconstructed4Vectors2.dat");
        double dE = recon[0][7] - energy(events, 0, "PerfectJets", 1);
        // Jet 1's residual, taken from column 7 of the first recon row and scaled by
        // sqrt(cm[1][1]), must match the first plotted value.
        assertEquals(dE / Math.sqrt(cm[1][1]), aida.cloud1D("Original Recon/Resid to Perfect/Jet 1 Energy Residuals").value(0), 1e-3);

        // A file record that does not match its event ends the run.
        events.add(0, events.remove(1));
        try {
            TestRunner.run(new Analyze4JetEventsFromStripWithFits(), events);
            fail("events out of order were not noticed");
        } catch (RuntimeException x) {
            assertEquals("Out of sync", x.getMessage());
        }
    }
}
