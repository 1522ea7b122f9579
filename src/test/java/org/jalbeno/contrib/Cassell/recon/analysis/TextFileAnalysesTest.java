/*
 * Writes small text files of whitespace-separated numbers and runs the analyses that read them,
 * either through EventLoop.main with a class name and file arguments or by calling constructors
 * directly. A record holds four jets of four numbers each, followed by per-event values such as
 * types, energies, masses or fit chisq. Because the default AIDA tree is shared, most checks read
 * a cloud's entry count before the run and assert how many entries it gained. AnalyzeMFits reads
 * fixed file names from the working directory, so that test writes its files there rather than in
 * the temporary folder.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.InputMismatchException;
import java.util.Random;

import org.jalbeno.util.aida.AIDA;
import org.jalbeno.util.loop.EventLoop;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The five analyses that read records of numbers from text files, run as the runner runs them. */
public class TextFileAnalysesTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The fixed seed makes the jet numbers repeat from run to run; each jets() call draws 12
     * gaussians.
     */
    private final Random random = new Random(7);
    private final AIDA aida = AIDA.defaultInstance();

    /** Four jets of (px, py, pz, E), each with E above |p|. */
    private String jets()
    {
        StringBuilder s = new StringBuilder();
        for (int j = 0; j < 4; j++) {
            double px = 100 * random.nextGaussian(), py = 100 * random.nextGaussian(), pz = 100 * random.nextGaussian();
            s.append(px).append(' ').append(py).append(' ').append(pz).append(' ')
             .append(Math.sqrt(px * px + py * py + pz * pz) + 20).append(' ');
        }
        return s.toString();
    }

    private String write(File f, String text) throws IOException
    {
        Files.writeString(f.toPath(), text);
        return f.getPath();
    }

    private int entries(String path)
    {
        return aida.cloud1D(path).entries();
    }

    /** 16 MC jet values, the MC variables (type, E, oblateness, cos thrust, M1, M2), recon jets and variables (E, ..., M1, M2). */
    private String record(int type, double recE, double m)
    {
        return jets() + type + " 1000 0.1 0.5 " + m + " 90 " + jets() + recE + " 0.1 0.5 " + m + " 90\n";
    }

    @Test
    public void analyze4QReconCutsOnRecEnergy() throws Exception
    {
        String f = write(dir.newFile(), record(2, 900, 80) + record(2, 600, 80) + record(1, 1200, 80));
        // Clouds may already hold entries from other tests, so counts are taken before the run and
        // compared as differences.
        int all = entries("No cut/Rec/All/Event Energy"), cut = entries("Rec evtEcut/Rec/WW/Event Energy");
        // Three records with rec energies 900, 600 and 1200 go in; all three reach the uncut
        // cloud, and only one of them reaches the cut WW cloud.
        EventLoop.main(new String[] {"org.jalbeno.contrib.Cassell.recon.analysis.Analyze4QRecon", f});
        assertEquals(all + 3, entries("No cut/Rec/All/Event Energy"));
        assertEquals(cut + 1, entries("Rec evtEcut/Rec/WW/Event Energy"));
    }

    @Test
    public void analyze4QReconFSkipsFitsWithNaNAndEventsWithoutMass() throws Exception
    {
        // A fit is 16 jet values and a chisq of 3.5; nanFit turns the first jet value into NaN.
        String fit = jets() + "3.5 ", nanFit = jets().replaceFirst("^\\S+", "NaN") + "3.5 ";
        // Each record line is followed by two fits: first both good, then a NaN first fit, then
        // both good on an event whose masses are -1.
        String text = record(0, 900, 80).trim() + " " + fit + fit + "\n"
                    + record(0, 900, 80).trim() + " " + nanFit + fit + "\n"
                    + record(0, 900, -1).trim() + " " + fit + fit + "\n";
        int gen = entries("No cut/Gen/nonres/Event Energy");
        int f4c = entries("Rec evtEcut/Fit/nonres/chisq"), fp = entries("Rec evtEcut/Fitp/nonres/chisq");
        new Analyze4QReconF(write(dir.newFile(), text));
        // The event with mass -1 adds nothing, so only two of the three events count.
        assertEquals(gen + 2, entries("No cut/Gen/nonres/Event Energy"));
        // The first event's first fit counts and the second event's NaN fit does not, giving one
        // entry.
        assertEquals(f4c + 1, entries("Rec evtEcut/Fit/nonres/chisq"));
        // Both second fits are good, in the two events that have a mass.
        assertEquals(fp + 2, entries("Rec evtEcut/Fitp/nonres/chisq"));
    }

    /** A 16x16 matrix, row by row, with v on the diagonal. */
    private static String matrix(double v)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) s.append(i == j ? v : 0).append(' ');
            s.append('\n');
        }
        return s.toString();
    }

    @Test
    public void analyzeFitsTakesCommaListsAndCutsOnChisq() throws Exception
    {
        // p and r each hold two events of four jets; f holds two fits with chisq 10 and 30.
        String p = write(dir.newFile(), jets() + jets()), r = write(dir.newFile(), jets() + jets());
        String f = write(dir.newFile(), jets() + " 10\n" + jets() + " 30\n");
        String cm = write(dir.newFile(), matrix(4));
        // Each file list is comma-joined twice, so four events are read: fit chisq 10, 30, 10, 30,
        // with a mean of 20.
        EventLoop.main(new String[] {"org.jalbeno.contrib.Cassell.recon.analysis.AnalyzeFits",
                                     p + "," + p, r + "," + r, f + "," + f, cm, "AF", "false", "true"});
        assertEquals(4, entries("AF Fit/Fit chisq"));
        assertEquals(20, aida.cloud1D("AF Fit/Fit chisq").mean(), 1e-9);
        // All four fits have chisq below 40, and each adds two dijets, so 8 entries; only the two
        // fits at 10 are below 15, so 4 entries.
        assertEquals(8, entries("AF Fit/Dijet/chisq<40/Perfect/Dijet E"));
        assertEquals(4, entries("AF Fit/Dijet/chisq<15/Perfect/Dijet E"));
        // Four events of four jets give 16 recon energies.
        assertEquals(16, entries("AF Recon/Energy"));
        assertEquals(0, entries("AF Perfect/Energy"));
        // A token that is not a number is an error, not the end of the perfect stream.
        String bad = write(dir.newFile(), jets() + "x " + jets());
        try {
            // bad breaks at its fifth token, inside the first event's jets.
            new AnalyzeFits(new String[] {bad}, new String[] {r}, new String[] {f}, cm, "AFbad", false, true);
            fail("a token that is not a number ended the perfect stream");
        } catch (InputMismatchException x) {
            // One fit was plotted before the bad token was read.
            assertEquals(1, entries("AFbad Fit/Fit chisq"));
        }
    }

    @Test
    public void analyzeMFitsReadsItsFilesInStep() throws Exception
    {
        String[] recon = {"Reconstructed4Vectors2.dat", "EcorrRecon4Vectors2.dat", "PedCorrRecon4Vectors2.dat"};
        String[] fits = {"OrFit4Vectors.dat", "EcorrFit4Vectors.dat", "PedCorrFit4Vectors.dat"};
        String[] cms = {"OrReconCMETPhB2.dat", "EcorrReconCMETPhB2.dat", "PedCorrReconCMETPhB2.dat"};
        write(new File("Perfect4Vectors2.dat"), jets() + jets());
        for (int i = 0; i < 3; i++) {
            write(new File(recon[i]), jets() + jets());
            write(new File(cms[i]), matrix(1));
            for (int k = 1; k <= 7; k++) {
                // Each of the two events in fit file k of type i has chisq 10i + k; the D files
                // give 100 + 10i + k for the first event and 0 for the second.
                write(new File(fits[i] + k), jets() + (10 * i + k) + "\n" + jets() + (10 * i + k) + "\n");
                write(new File(fits[i].replace(".dat", "D.dat") + k), jets() + (100 + 10 * i + k) + "\n" + jets() + "0\n");
            }
        }
        new AnalyzeMFits();
        assertEquals(2, entries("Ecorr Recon Fit2/Fit chisq"));
        // A mean of 13 = 10·1 + 3 shows that cloud Fit2 reads file suffix 3, one above its index.
        assertEquals(13, aida.cloud1D("Ecorr Recon Fit2/Fit chisq").mean(), 1e-9);
        // In the same way, FitD6 reads PedCorr suffix 7: (120 + 7 + 0) / 2.
        assertEquals(127 / 2., aida.cloud1D("PedCorr Recon FitD6/Fit chisq").mean(), 1e-9);
        assertEquals(4, entries("LinFit/Dijet/Perfect/Dijet E"));
    }

    @Test
    public void fitLinearWithAndWithoutFitFile() throws Exception
    {
        File d = dir.getRoot();
        write(new File(d, "p.dat"), jets() + jets() + jets());
        write(new File(d, "r.dat"), jets() + jets() + jets());
        write(new File(d, "f.dat"), jets() + "1\n" + jets() + "2\n" + jets() + "3\n");
        // The names are passed without the ".dat" the files were written with.
        String base = d.getPath() + "/";
        // "null" in the fit file place runs without fit records; each file holds three events.
        EventLoop.main(new String[] {"org.jalbeno.contrib.Cassell.recon.analysis.FitLinear",
                                     base + "p", base + "r", "null", "-8", "-8.5", "43", "0.8"});
        String rn = base + "r";
        assertEquals(6, entries(rn + "/Cheat0/dijet Mass"));
        assertEquals(3, entries(rn + "/Cheat1/dijet Mass"));
        assertEquals(3, entries(rn + "/Cheat2/dijet Mass"));
        assertEquals(6, entries(rn + "/LinFit/Dijet/Perfect/Dijet E"));
        // No fit file was read, so its energy cloud is empty.
        assertEquals(0, entries(base + "f/Energy"));
        EventLoop.main(new String[] {"org.jalbeno.contrib.Cassell.recon.analysis.FitLinear",
                                     "500", base + "p", base + "r", base + "f", "-8", "-8.5", "43", "0.8"});
        // Three events of four jets give 12 energies.
        assertEquals(12, entries(base + "f/Energy"));
        // The same r name directs into the same clouds, so Cheat0 doubles from 6 to 12.
        assertEquals(12, entries(rn + "/Cheat0/dijet Mass"));
    }
}
