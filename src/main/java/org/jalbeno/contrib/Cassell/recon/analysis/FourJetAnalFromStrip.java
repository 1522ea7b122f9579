/*
 * Reads two named jet collections per event: a reconstructed one, whose events must hold exactly
 * four jets, and a perfect one paired with it by jet index. From these it builds three
 * index-aligned sets of jet four-vectors: perfect, reconstructed, and one rebuilt from each
 * reconstructed jet's constituents. Each event's vectors are written as one line to text files and
 * kept in memory. When suspend runs, each set is compared with the perfect jets through per-jet
 * and per-energy-bin difference clouds, rms90/mean90 plots, a 16×16 product matrix and dijet
 * plots. The mean90 offsets from the rebuilt set are then interpolated in energy to shift it, and
 * the shifted set is analyzed as a third pass. The constructor opens the output streams, process
 * runs per event, and suspend closes them and does all the analysis.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import Jama.Matrix;

import hep.aida.IAnalysisFactory;
import hep.aida.ICloud1D;
import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.ITree;
import hep.aida.ITreeFactory;
import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.BasicHepLorentzVector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.recon.analysis.RMS90Calculator;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

public class FourJetAnalFromStrip extends Driver {

    private AIDA aida = AIDA.defaultInstance();
    /**
     * Capacity passed to every cloud1D call made by this driver.
     */
    int mx = 10000000;
    String perfectJetListName = "PerfectJets";
    String reconJetListName = "PandoraPFOCollectionFullE4Jet";
    /**
     * Mean reconstructed jet energy per 50-wide energy bin, one row per analysis pass; analyze
     * accumulates into the row it is given, and suspend fills rows 0 to 2.
     */
    double[][] ebinMean = new double[5][11];
    /**
     * Per accepted event, the four perfect jet vectors; plvl, rlvl and clvl always grow together,
     * so index k names the same event in all three.
     */
    List<List<HepLorentzVector>> plvl;
    List<List<HepLorentzVector>> rlvl;
    List<List<HepLorentzVector>> clvl;
    /**
     * Fourteen names whose order matches the array returned by getVals; elsewhere the code picks
     * variables by position, for example 0, 11, 12 and 4 for dE, dTheta, dPhi and d|B|.
     */
    String[] vname = {"dE", "dEoE", "dEorootE", "d|P|","d|B|","dPx","dPy","dPz","dBx","dBy","dBz","dTheta","dPhi","dPhi*SinTheta"};
    RMS90Calculator calc;
    IAnalysisFactory analysisFactory;
    ITreeFactory treeFactory;
    ITree tree;
    IDataPointSetFactory dpsf;
    PrintStream outp;
    PrintStream outr;
    PrintStream outc;
    PrintStream outcp;
    /**
     * nei counts every event seen by process; ner counts events with exactly four reconstructed
     * jets, including ones later dropped by the angle cut.
     */
    int nei;
    int ner;
    /**
     * Used as a mass when a neutral constituent's momentum magnitude is recomputed from its
     * energy.
     */
    double klm = 0.497671;

    /**
     * pre is a path prefix for the four output files. PrintStream(File) creates or truncates each
     * file, and every file receives one line of 16 numbers per accepted event.
     */
    public FourJetAnalFromStrip(String pre) {
        calc = new RMS90Calculator();
        plvl = new ArrayList<List<HepLorentzVector>>();
        rlvl = new ArrayList<List<HepLorentzVector>>();
        clvl = new ArrayList<List<HepLorentzVector>>();

        analysisFactory = IAnalysisFactory.create();
        tree = aida.tree();
        // The factory is bound to the same tree that aida uses, so the data point sets made in
        // makeR90Plots sit beside the clouds.
        dpsf = analysisFactory.createDataPointSetFactory(tree);
        // Each file is opened separately. If one fails, the construction stops with the error.
        File file = new File(pre + "Perfect4Vectors.dat");
        try {
            outp = new PrintStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = new File(pre + "Reconstructed4Vectors.dat");
        try {
            outr = new PrintStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = new File(pre + "NHcorr4Vectors.dat");
        try {
            outc = new PrintStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = new File(pre + "NHPedcorr4Vectors.dat");
        try {
            outcp = new PrintStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        nei = 0;
        ner = 0;
    }

    public void setPerfectJetListName(String perfectJetListName) {
        this.perfectJetListName = perfectJetListName;
    }

    public void setReconJetListName(String reconJetListName) {
        this.reconJetListName = reconJetListName;
    }

    @Override
    protected void process(EventHeader event) {
        // Collections are matched by metadata name, and if a name occurs twice the last match
        // wins. A missing reconstructed collection leaves rl empty, so the event is counted in nei
        // and then skipped.
        List<List<ReconstructedParticle>> all = event.get(ReconstructedParticle.class);
        List<ReconstructedParticle> pl = new ArrayList<ReconstructedParticle>();
        List<ReconstructedParticle> rl = new ArrayList<ReconstructedParticle>();
        String pln = perfectJetListName;
        String rln = reconJetListName;
        for (List<ReconstructedParticle> l : all) {
            if (event.getMetaData(l).getName().compareTo(rln) == 0) {
                rl = l;
            }
            if (event.getMetaData(l).getName().compareTo(pln) == 0) {
                pl = l;
            }
        }
        // Counted before the four-jet check, so nei includes rejected events.
        nei++;
        if (rl.size() != 4) {
            return;
        }
        ner++;
        List<HepLorentzVector> pll = new ArrayList<HepLorentzVector>();
        List<HepLorentzVector> rll = new ArrayList<HepLorentzVector>();
        List<HepLorentzVector> cll = new ArrayList<HepLorentzVector>();
        double[] vp = new double[4 * 4];
        double[] vr = new double[4 * 4];
        double[] vc = new double[4 * 4];
        // Jets are paired purely by list position: perfect jet i is compared with reconstructed
        // jet i.
        for (int i = 0; i < 4; i++) {
            // skip events with any perfect jet at |cos(theta)| > 0.9
            if ((Math.abs(pl.get(i).getMomentum().z()) / pl.get(i).getMomentum().magnitude()) > 0.9) {
                // The early return happens before the per-event lists are stored or anything is
                // printed, so a rejected event leaves no trace except in ner.
                return;
            }
            pll.add(new BasicHepLorentzVector(pl.get(i).getEnergy(), pl.get(i).getMomentum()));
            rll.add(new BasicHepLorentzVector(rl.get(i).getEnergy(), rl.get(i).getMomentum()));
            // The rebuilt jet keeps charged constituents and type-22 constituents unchanged. Other
            // neutrals count only above 3.0 in energy, and their momentum is rescaled to
            // sqrt(E²−klm²) along the original direction; for E=5 that gives |p|≈4.975. Neutrals
            // at or below 3.0 are dropped.
            double E = 0;
            Hep3Vector P = new BasicHep3Vector();
            for (ReconstructedParticle p : rl.get(i).getParticles()) {
                if (p.getCharge() != 0 || p.getType() == 22) {
                    E += p.getEnergy();
                    P = VecOp.add(P, p.getMomentum());
                } else if (p.getEnergy() > 3.0) {
                    E += p.getEnergy();
                    double pmag = Math.sqrt(p.getEnergy() * p.getEnergy() - klm * klm);
                    P = VecOp.add(P, VecOp.mult(pmag / p.getMomentum().magnitude(), p.getMomentum()));
                }
            }
            cll.add(new BasicHepLorentzVector(E, P));
            // Layout per jet: px, py, pz, E, so jet i occupies offsets 4i to 4i+3 of the 16
            // values.
            vp[4 * i] = pl.get(i).getMomentum().x();
            vp[4 * i + 1] = pl.get(i).getMomentum().y();
            vp[4 * i + 2] = pl.get(i).getMomentum().z();
            vp[4 * i + 3] = pl.get(i).getEnergy();
            vr[4 * i] = rl.get(i).getMomentum().x();
            vr[4 * i + 1] = rl.get(i).getMomentum().y();
            vr[4 * i + 2] = rl.get(i).getMomentum().z();
            vr[4 * i + 3] = rl.get(i).getEnergy();
            vc[4 * i] = P.x();
            vc[4 * i + 1] = P.y();
            vc[4 * i + 2] = P.z();
            vc[4 * i + 3] = E;
        }
        // The first 15 values are written without a newline and the 16th with one, so each event
        // becomes a single line of 15-wide fields; outcp is written later in suspend.
        for (int i = 0; i < 15; i++) {
            outp.printf("%15.6g", vp[i]);
            outr.printf("%15.6g", vr[i]);
            outc.printf("%15.6g", vc[i]);
        }
        outp.printf("%15.6g\n", vp[15]);
        outr.printf("%15.6g\n", vr[15]);
        outc.printf("%15.6g\n", vc[15]);
        // Added only after all four jets pass the cut, which keeps the three lists the same length
        // and index-aligned.
        plvl.add(pll);
        rlvl.add(rll);
        clvl.add(cll);
    }

    @Override
    protected void suspend() {
        // These three streams are complete at this point; outcp stays open until the
        // pedestal-corrected vectors exist.
        outp.close();
        outr.close();
        outc.close();
        System.out.println(nei + " events input: " + ner + " events reconstructed");
        // Arrays are indexed [pass][variable][jet or energy bin]; passes 0, 1 and 2 are the
        // original, rebuilt and pedestal-corrected sets.
        ICloud1D[][][] clouds = new ICloud1D[5][vname.length][4];
        double[][][] r90c = new double[5][vname.length][4];
        double[][][] m90c = new double[5][vname.length][4];
        int[][] nc = new int[5][4];
        ICloud1D[][][] Edclouds = new ICloud1D[5][vname.length][11];
        double[][][] r90e = new double[5][vname.length][11];
        double[][][] m90e = new double[5][vname.length][11];
        int[][] ne = new int[5][11];
        // vals holds [pass][event][jet][variable], the raw inputs that makeCV uses.
        double[][][][] vals = new double[5][plvl.size()][4][vname.length];
        analyze(plvl, rlvl, vals[0], clouds[0], r90c[0], m90c[0], nc[0], Edclouds[0], r90e[0], m90e[0], ne[0], ebinMean[0], "OrRecon");
        analyzeDijet(plvl, rlvl, "OrRecon/");
        // This pass must run before correctPeds, which reads its energy-bin mean90 values for
        // variables 0, 11, 12 and 4 and its bin means.
        analyze(plvl, clvl, vals[1], clouds[1], r90c[1], m90c[1], nc[1], Edclouds[1], r90e[1], m90e[1], ne[1], ebinMean[1], "NHcorrRecon");
        analyzeDijet(plvl, clvl, "NHcorrRecon/");
        // make a first pass at correcting pedestals and then analyze again
        List<List<HepLorentzVector>> cplvl = correctPeds(clvl, m90e[1][0], m90e[1][11], m90e[1][12], m90e[1][4], ebinMean[1]);
        // Writes the corrected vectors one line per event in the same px, py, pz, E layout as the
        // other files.
        for (List<HepLorentzVector> clv : cplvl) {
            double[] vc = new double[4 * 4];
            for (int i = 0; i < 4; i++) {
                vc[4 * i] = clv.get(i).v3().x();
                vc[4 * i + 1] = clv.get(i).v3().y();
                vc[4 * i + 2] = clv.get(i).v3().z();
                vc[4 * i + 3] = clv.get(i).t();
            }
            for (int i = 0; i < 15; i++) {
                outcp.printf("%15.6g", vc[i]);
            }
            outcp.printf("%15.6g\n", vc[15]);
        }
        outcp.close();
        analyze(plvl, cplvl, vals[2], clouds[2], r90c[2], m90c[2], nc[2], Edclouds[2], r90e[2], m90e[2], ne[2], ebinMean[2], "NHPedCorrRecon");
        analyzeDijet(plvl, cplvl, "NHPedCorrRecon/");
        super.suspend();
    }

    /**
     * First bins each reconstructed jet by energy in 50-wide bins, with everything at or above 500
     * in bin 10, and accumulates the mean energy per bin. It then creates and resets 14 clouds per
     * jet and per bin, fills them with getVals differences, and takes rms90 and mean90 of each
     * cloud. Finally it plots both views and writes the product matrix for dE, dTheta, dPhi and
     * d|B|.
     */
    public void analyze(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, double[][][] vals, ICloud1D[][] clouds, double[][] r90c, double[][] m90c, int[] nc, ICloud1D[][] Edclouds, double[][] r90e, double[][] m90e, int[] ne, double[] ebinm, String pre) {
        for (int k = 0; k < rlv.size(); k++) {
            for (int j = 0; j < 4; j++) {
                // For example, a jet of energy 137 goes to bin 2, and one of 620 is capped to bin
                // 10.
                int ebin = (int) (rlv.get(k).get(j).t() / 50);
                if (ebin > 10) {
                    ebin = 10;
                }
                ebinm[ebin] += rlv.get(k).get(j).t();
                ne[ebin]++;
            }
        }
        for (int ib = 0; ib < 11; ib++) {
            // After division, ebinm holds the mean jet energy in each bin; these serve as x
            // positions in the energy plots and as interpolation nodes for xtrap.
            ebinm[ib] /= ne[ib];
        }
        for (int i = 0; i < vname.length; i++) {
            for (int j = 0; j < 4; j++) {
                clouds[i][j] = aida.cloud1D(pre + "/Jet " + j + " " + vname[i], mx);
                // Reset makes each cloud start empty, even if an earlier call already filled a
                // cloud with the same path.
                clouds[i][j].reset();
            }
            for (int j = 0; j < 11; j++) {
                Edclouds[i][j] = aida.cloud1D(pre + "/Ebin " + j + "/" + vname[i], mx);
                Edclouds[i][j].reset();
            }
        }
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < plv.size(); k++) {
                vals[k][j] = getVals(j, k, plv, rlv);
                for (int i = 0; i < vals[k][j].length; i++) {
                    clouds[i][j].fill(vals[k][j][i]);
                    // Uses the same 50-wide binning as above, so each jet lands in exactly one
                    // energy-bin cloud per variable.
                    int ebin = (int) (rlv.get(k).get(j).t() / 50);
                    if (ebin > 10) {
                        ebin = 10;
                    }
                    Edclouds[i][ebin].fill(vals[k][j][i]);
                }
            }
        }
        for (int i = 0; i < vname.length; i++) {
            for (int j = 0; j < 4; j++) {
                // getMEAN90 takes no argument and is read right after calculateRMS90, so it
                // reports the cloud just processed; reordering these calls would mix up clouds.
                r90c[i][j] = calc.calculateRMS90(clouds[i][j]);
                m90c[i][j] = calc.getMEAN90();
                if (i == 0) {
                    nc[j] = clouds[i][j].entries();
                }
            }
            for (int j = 0; j < 11; j++) {
                r90e[i][j] = calc.calculateRMS90(Edclouds[i][j]);
                m90e[i][j] = calc.getMEAN90();
                if (i == 0) {
                    // Overwrites the earlier count with the cloud's entry count, which is the same
                    // number of jets per bin.
                    ne[j] = Edclouds[i][j].entries();
                }
            }
        }
        // Mode 0 plots against jet index and mode 1 against mean bin energy.
        makeR90Plots(nc, r90c, m90c, 0, ebinm, pre);
        makeR90Plots(ne, r90e, m90e, 1, ebinm, pre);
        // Slashes become dashes so that the prefix can be used as a file name for the matrix
        // output.
        pre = pre.replace("/", "-");
        double[][] cvm = makeCV(vals, r90c, m90c, 0, 11, 12, 4);
        printA(pre + "CMETPhB2.dat", cvm);
    }

    /**
     * Follows the same steps as analyze, except that each difference is divided by an
     * energy-dependent width taken from an earlier pass's energy-bin rms90 (pr90e at nodes
     * pebinm). It also writes those earlier widths for variables 0, 11, 12 and 4 to a ResDat2
     * file.
     */
    public void analyzeWithDependentErrors(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, double[][][] vals, ICloud1D[][] clouds, double[][] r90c, double[][] m90c, int[] nc, ICloud1D[][] Edclouds, double[][] r90e, double[][] m90e, int[] ne, double[] ebinm, double[][] pr90e, double[][] pm90e, int[] pne, double[] pebinm, String pre) {
        for (int k = 0; k < rlv.size(); k++) {
            for (int j = 0; j < 4; j++) {
                int ebin = (int) (rlv.get(k).get(j).t() / 50);
                if (ebin > 10) {
                    ebin = 10;
                }
                ebinm[ebin] += rlv.get(k).get(j).t();
                ne[ebin]++;
            }
        }
        for (int ib = 0; ib < 11; ib++) {
            ebinm[ib] /= ne[ib];
        }
        for (int i = 0; i < vname.length; i++) {
            for (int j = 0; j < 4; j++) {
                clouds[i][j] = aida.cloud1D(pre + "/Jet " + j + " " + vname[i], mx);
                clouds[i][j].reset();
            }
            for (int j = 0; j < 11; j++) {
                Edclouds[i][j] = aida.cloud1D(pre + "/Ebin " + j + "/" + vname[i], mx);
                Edclouds[i][j].reset();
            }
        }
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < plv.size(); k++) {
                // Values are in units of the earlier pass's width, so their rms90 near 1 would
                // indicate the same spread.
                vals[k][j] = getDepVals(j, k, plv, rlv, pr90e, pebinm);
                for (int i = 0; i < vals[k][j].length; i++) {
                    clouds[i][j].fill(vals[k][j][i]);
                    int ebin = (int) (rlv.get(k).get(j).t() / 50);
                    if (ebin > 10) {
                        ebin = 10;
                    }
                    Edclouds[i][ebin].fill(vals[k][j][i]);
                }
            }
        }
        for (int i = 0; i < vname.length; i++) {
            for (int j = 0; j < 4; j++) {
                r90c[i][j] = calc.calculateRMS90(clouds[i][j]);
                m90c[i][j] = calc.getMEAN90();
                if (i == 0) {
                    nc[j] = clouds[i][j].entries();
                }
            }
            for (int j = 0; j < 11; j++) {
                r90e[i][j] = calc.calculateRMS90(Edclouds[i][j]);
                m90e[i][j] = calc.getMEAN90();
                if (i == 0) {
                    ne[j] = Edclouds[i][j].entries();
                }
            }
        }
        makeR90Plots(nc, r90c, m90c, 0, ebinm, pre);
        makeR90Plots(ne, r90e, m90e, 1, ebinm, pre);
        double[][] cvm = makeCV(vals, r90c, m90c, 0, 11, 12, 4);
        pre = pre.replace("/", "-");
        printA(pre + "CMETPhB2.dat", cvm);
        // Writes the input widths pr90e, not the ones computed in this call.
        printB(pre + "ResDat2.dat", pr90e, pebinm, 0, 11, 12, 4);
    }

    /**
     * Every entry is reconstructed minus perfect for jet j of event k. The B entries use momentum
     * divided by energy, theta is acos(pz/|p|) and phi is atan2(py,px). The phi difference is
     * folded by ±2π when that shrinks it: with rphi=3.0 and pphi=−3.0 the raw 6.0 becomes about
     * −0.283. dPhi*SinTheta scales that by the sine of the reconstructed theta.
     */
    public double[] getVals(int j, int k, List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv) {
        double[] vals = new double[vname.length];
        vals[0] = rlv.get(k).get(j).t() - plv.get(k).get(j).t();
        // Relative differences divide by the reconstructed energy, not the perfect one.
        vals[1] = vals[0] / rlv.get(k).get(j).t();
        vals[2] = vals[0] / Math.sqrt(rlv.get(k).get(j).t());
        vals[3] = rlv.get(k).get(j).v3().magnitude() - plv.get(k).get(j).v3().magnitude();
        vals[4] = (rlv.get(k).get(j).v3().magnitude() / rlv.get(k).get(j).t()) - (plv.get(k).get(j).v3().magnitude() / plv.get(k).get(j).t());
        vals[5] = rlv.get(k).get(j).v3().x() - plv.get(k).get(j).v3().x();
        vals[6] = rlv.get(k).get(j).v3().y() - plv.get(k).get(j).v3().y();
        vals[7] = rlv.get(k).get(j).v3().z() - plv.get(k).get(j).v3().z();
        vals[8] = (rlv.get(k).get(j).v3().x() / rlv.get(k).get(j).t()) - (plv.get(k).get(j).v3().x() / plv.get(k).get(j).t());
        vals[9] = (rlv.get(k).get(j).v3().y() / rlv.get(k).get(j).t()) - (plv.get(k).get(j).v3().y() / plv.get(k).get(j).t());
        vals[10] = (rlv.get(k).get(j).v3().z() / rlv.get(k).get(j).t()) - (plv.get(k).get(j).v3().z() / plv.get(k).get(j).t());
        double rth = Math.acos(rlv.get(k).get(j).v3().z()/rlv.get(k).get(j).v3().magnitude());
        double pth = Math.acos(plv.get(k).get(j).v3().z()/plv.get(k).get(j).v3().magnitude());
        double rphi = Math.atan2(rlv.get(k).get(j).v3().y(),rlv.get(k).get(j).v3().x());
        double pphi = Math.atan2(plv.get(k).get(j).v3().y(),plv.get(k).get(j).v3().x());
        vals[11] = rth - pth;
        vals[12] = rphi - pphi;
        if(Math.abs(vals[12]+2*Math.PI) < Math.abs(vals[12])) vals[12] += 2*Math.PI;
        if(Math.abs(vals[12]-2*Math.PI) < Math.abs(vals[12])) vals[12] -= 2*Math.PI;
        vals[13] = vals[12] * Math.sin(rth);
        return vals;
    }

    /**
     * Divides each difference by the rms90 interpolated at this jet's reconstructed energy and
     * then divided by 0.79. For example, an rms90 of 10 gives a width of about 12.66, so a dE of 5
     * becomes about 0.395.
     */
    public double[] getDepVals(int j, int k, List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, double[][] r90e, double[] ebm) {
        double[] vals = getVals(j, k, plv, rlv);
        for (int i = 0; i < vname.length; i++) {
            vals[i] /= (xtrap(rlv.get(k).get(j).t(), r90e[i], ebm) / 0.79);
        }
        return vals;
    }

    /**
     * Builds one rms90 set and one mean90 set per variable, with one point per column of r90 (jet
     * or energy bin). The rms90 error is 1.1·y/sqrt(1.8n), so y=10 with n=50 gives about 1.16.
     * Columns with one entry or none are plotted as zero with zero error.
     */
    public void makeR90Plots(int[] n, double[][] r90, double[][] m90, int mode, double[] ebinm, String pre) {
        IDataPointSet[] dpsR90 = new IDataPointSet[r90.length];
        IDataPointSet[] dpsM90 = new IDataPointSet[r90.length];
        String xlab = "Jet # ";
        if (mode == 1) {
            xlab = "<E>";
        }
        for (int i = 0; i < r90.length; i++) {
            dpsR90[i] = dpsf.create(pre + "/" + vname[i] + " rms90 " + xlab + "dependence", pre + " " + vname[i] + " rms90 vs " + xlab, 2);
            dpsM90[i] = dpsf.create(pre + "/" + vname[i] + " mean90 " + xlab + "dependence", pre + " " + vname[i] + " mean90 vs " + xlab, 2);
            for (int j = 0; j < r90[i].length; j++) {
                dpsR90[i].addPoint();
                IDataPoint rp = dpsR90[i].point(j);
                double x = j;
                if (mode == 1) {
                    x = ebinm[j];
                }
                double y = 0.;
                double e = 0.;
                if (n[j] > 1) {
                    y = r90[i][j];
                    e = 1.1 * y / Math.sqrt(1.8 * n[j]);
                }
                rp.coordinate(0).setValue(x);
                rp.coordinate(1).setValue(y);
                rp.coordinate(1).setErrorPlus(e);
                rp.coordinate(1).setErrorMinus(e);
                dpsM90[i].addPoint();
                IDataPoint mp = dpsM90[i].point(j);
                double yy = 0.;
                e = 0.;
                if (n[j] > 1) {
                    yy = m90[i][j];
                    // error on the mean is taken from the rms90 value
                    e = 1.1 * y / Math.sqrt(0.9 * n[j]);
                }
                mp.coordinate(0).setValue(x);
                mp.coordinate(1).setValue(yy);
                mp.coordinate(1).setErrorPlus(e);
                mp.coordinate(1).setErrorMinus(e);
            }
        }
    }

    /**
     * Builds a 16×16 matrix of products of four chosen variables over four jets, averaged over
     * events without mean subtraction. Only events whose 16 values all fall inside mean90 ±
     * 4·1.25·rms90 contribute. In the cut arrays slot i means jet i/4 and variable vn[i%4]. In the
     * matrix row or column j means variable vn[j/4] and jet j%4, so rows 0 to 3 are v0 for jets 0
     * to 3.
     */
    public double[][] makeCV(double[][][] vals, double[][] r90, double[][] m90, int v0, int v1, int v2, int v3) {
        int nsigcut = 4;
        System.out.println("makeCV: using variables " + vname[v0] + ", " + vname[v1] + ", " + vname[v2] + ", " + vname[v3]);
        double[][] cv = new double[16][16];
        int[] ok = new int[vals.length];
        double[] lcut = new double[16];
        double[] hcut = new double[16];
        int[] vn = new int[4];
        vn[0] = v0;
        vn[1] = v1;
        vn[2] = v2;
        vn[3] = v3;
        for (int i = 0; i < 16; i++) {
            int vi = vn[(i % 4)];
            int ji = i / 4;
            double mean = m90[vi][ji];
            // For example, mean90 0.1 and rms90 2 give sig 2.5 and a window of −9.9 to 10.1.
            double sig = r90[vi][ji] * 1.25;
            lcut[i] = mean - nsigcut * sig;
            hcut[i] = mean + nsigcut * sig;
        }
        int nu = 0;
        for (int i = 0; i < vals.length; i++) {
            ok[i] = 0;
            for (int j = 0; j < 16; j++) {
                int vi = vn[(j % 4)];
                int ji = j / 4;
                // ok[i]=1 marks the event as rejected, and the scan stops at the first value
                // outside its window.
                if (vals[i][ji][vi] < lcut[j] || vals[i][ji][vi] > hcut[j]) {
                    ok[i] = 1;
                    break;
                }
            }
            if (ok[i] == 0) {
                nu++;
            }
        }
        System.out.println("makeCV: using " + nu + " events out of " + vals.length);
        for (int i = 0; i < vals.length; i++) {
            if (ok[i] == 0) {
                for (int j = 0; j < 16; j++) {
                    int vi0 = vn[j / 4];
                    int ji0 = j % 4;
                    // Only the upper triangle (k ≥ j) is summed here; the loop below divides it by
                    // the accepted count and mirrors it.
                    for (int k = j; k < 16; k++) {
                        int vi1 = vn[k / 4];
                        int ji1 = k % 4;
                        cv[j][k] += (vals[i][ji0][vi0] * vals[i][ji1][vi1]);
                    }
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            System.out.println("Row " + i + ":");
            String out = " ";
            for (int j = i; j < 16; j++) {
                cv[i][j] /= nu;
                cv[j][i] = cv[i][j];
                out = out + cv[i][j] + ", ";
            }
            System.out.println(out);
        }
        return cv;
    }

    /**
     * Sums jets 0+1 and 2+3 into two dijets per event and fills clouds of energy, |p|, beta and
     * invariant mass (the magnitude of a Lorentz vector) for perfect, reconstructed and their
     * differences. A cut folder repeats these only for events whose two perfect dijet energies add
     * up to more than 999.
     */
    public void analyzeDijet(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, String pre) {
        for (int i = 0; i < rlvl.size(); i++) {
            List<HepLorentzVector> pl = plv.get(i);
            List<HepLorentzVector> rl = rlv.get(i);
            HepLorentzVector[] pL = new HepLorentzVector[2];
            HepLorentzVector[] rL = new HepLorentzVector[2];
            HepLorentzVector[] cL = new HepLorentzVector[2];
            HepLorentzVector[] fL = new HepLorentzVector[2];
            pL[0] = VecOp.add(pl.get(0), pl.get(1));
            pL[1] = VecOp.add(pl.get(2), pl.get(3));
            rL[0] = VecOp.add(rl.get(0), rl.get(1));
            rL[1] = VecOp.add(rl.get(2), rl.get(3));
            for (int j = 0; j < 2; j++) {
                aida.cloud1D(pre + "Perfect/Dijet E", mx).fill(pL[j].t());
                aida.cloud1D(pre + "Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
                aida.cloud1D(pre + "Perfect/Dijet Beta", mx).fill(pL[j].v3().magnitude() / pL[j].t());
                aida.cloud1D(pre + "Perfect/Dijet M", mx).fill(pL[j].magnitude());
                aida.cloud1D(pre + "Recon/Dijet E", mx).fill(rL[j].t());
                aida.cloud1D(pre + "Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
                aida.cloud1D(pre + "Recon/Dijet Beta", mx).fill(rL[j].v3().magnitude() / rL[j].t());
                aida.cloud1D(pre + "Recon/Dijet M", mx).fill(rL[j].magnitude());
                aida.cloud1D(pre + "Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
                aida.cloud1D(pre + "Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
                aida.cloud1D(pre + "Recon-Perfect/dDijet Beta", mx).fill((rL[j].v3().magnitude() / rL[j].t()) - (pL[j].v3().magnitude() / pL[j].t()));
                aida.cloud1D(pre + "Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
                if (pL[0].t() + pL[1].t() > 999.) {
                    aida.cloud1D(pre + "cut/Perfect/Dijet E", mx).fill(pL[j].t());
                    aida.cloud1D(pre + "cut/Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
                    aida.cloud1D(pre + "cut/Perfect/Dijet Beta", mx).fill(pL[j].v3().magnitude() / pL[j].t());
                    aida.cloud1D(pre + "cut/Perfect/Dijet M", mx).fill(pL[j].magnitude());
                    aida.cloud1D(pre + "cut/Recon/Dijet E", mx).fill(rL[j].t());
                    aida.cloud1D(pre + "cut/Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
                    aida.cloud1D(pre + "cut/Recon/Dijet Beta", mx).fill(rL[j].v3().magnitude() / rL[j].t());
                    aida.cloud1D(pre + "cut/Recon/Dijet M", mx).fill(rL[j].magnitude());
                    aida.cloud1D(pre + "cut/Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
                    aida.cloud1D(pre + "cut/Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
                    aida.cloud1D(pre + "cut/Recon-Perfect/dDijet Beta", mx).fill((rL[j].v3().magnitude() / rL[j].t()) - (pL[j].v3().magnitude() / pL[j].t()));
                    aida.cloud1D(pre + "cut/Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
                }
            }
        }
    }

    /**
     * Subtracts the energy offset interpolated at each jet's energy from both E and |p|, keeping
     * the direction. For example, E=100, |p|=98 and an offset of 3 give E=97, |p|=95.
     */
    public List<List<HepLorentzVector>> correctEnergy(List<List<HepLorentzVector>> rlv, double[] m90e, double[] ebinMean) {
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        for (List<HepLorentzVector> inl : rlv) {
            List<HepLorentzVector> outl = new ArrayList<HepLorentzVector>();
            for (HepLorentzVector inv : inl) {
                double dE = xtrap(inv.t(), m90e, ebinMean);
                Hep3Vector P = VecOp.mult((inv.v3().magnitude() - dE) / inv.v3().magnitude(), inv.v3());
                HepLorentzVector outv = new BasicHepLorentzVector(inv.t() - dE, P);
                outl.add(outv);
            }
            rl.add(outl);
        }
        return rl;
    }

    /**
     * Each jet is converted to energy, theta, phi and beta. Offsets for all four are interpolated
     * at the jet's energy and subtracted, and the jet is rebuilt from spherical coordinates. Beta
     * is capped at sqrt(1−4/E²), which keeps E²(1−β²) ≥ 4 and so the rebuilt mass at least 2; at
     * E=100 the cap is about 0.9998.
     */
    public List<List<HepLorentzVector>> correctPeds(List<List<HepLorentzVector>> rlv, double[] m90eE, double[] m90eT, double[] m90ePh, double[] m90eB, double[] ebinMean) {
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        double[][] m = new double[4][m90eE.length];
        m[0] = m90eE;
        m[1] = m90eT;
        m[2] = m90ePh;
        m[3] = m90eB;
        for (List<HepLorentzVector> inl : rlv) {
            List<HepLorentzVector> outl = new ArrayList<HepLorentzVector>();
            for (HepLorentzVector inv : inl) {
                double[] v = new double[4];
                v[0] = inv.t();
                v[1] = Math.acos(inv.v3().z()/inv.v3().magnitude());
                v[2] = Math.atan2(inv.v3().y(),inv.v3().x());
                v[3] = inv.v3().magnitude()/inv.t();
                double[] dv = xtrap(v, m, ebinMean);
                double E = v[0]-dv[0];
                double theta = v[1]-dv[1];
                double phi = v[2]-dv[2];
                double beta = v[3]-dv[3];
                double bmax = Math.sqrt(1-4./E/E);
                if(beta > bmax) beta = bmax;
                double pmag = beta*E;
                Hep3Vector P = new BasicHep3Vector(pmag*Math.sin(theta)*Math.cos(phi),pmag*Math.sin(theta)*Math.sin(phi),pmag*Math.cos(theta));
                HepLorentzVector outv = new BasicHepLorentzVector(E, P);
                outl.add(outv);
            }
            rl.add(outl);
        }
        return rl;
    }
    
    /**
     * Piecewise-linear interpolation of y over nodes xv. Any x at or above the second-to-last node
     * returns y at that index, so the last entry is never read. Otherwise the first node not below
     * x picks the segment, and x under the first node extrapolates along segment 0–1. With
     * xv={25,75,125,…} and y={1,2,3,…}, x=100 gives 2.5 and x=10 gives 0.7.
     */
    public double xtrap(double x, double[] y, double[] xv) {
        if (x >= xv[xv.length - 2]) {
            return y[y.length - 2];
        }
        int ib = 0;
        while (x > xv[ib]) {
            ib++;
        }
        if (ib == 0) {
            ib = 1;
        }
        return y[ib - 1] + (y[ib] - y[ib - 1]) * (x - xv[ib - 1]) / (xv[ib] - xv[ib - 1]);
    }

    /**
     * Same interpolation for several quantities at once, but the segment is always chosen by x[0]
     * alone, so every row is interpolated at the energy position.
     */
    public double[] xtrap(double[] x, double[][] y, double[] xv) {
        double[] vals = new double[x.length];
        if (x[0] >= xv[xv.length - 2]) {
            for (int i = 0; i < x.length; i++) {
                vals[i] = y[i][y[i].length - 2];
            }
            return vals;
        }
        int ib = 0;
        while (x[0] > xv[ib]) {
            ib++;
        }
        if (ib == 0) {
            ib = 1;
        }
        for (int i = 0; i < x.length; i++) {
            vals[i] = y[i][ib - 1] + (y[i][ib] - y[i][ib - 1]) * (x[0] - xv[ib - 1]) / (xv[ib] - xv[ib - 1]);
        }
        return vals;
    }

    /**
     * Fits each event's jets separately for E, px, py and pz, with widths from the rms90 rows of
     * variables 0, 5, 6 and 7.
     */
    List<List<HepLorentzVector>> fitLinInd(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean) {
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        for (List<HepLorentzVector> inl : clv) {
            List<HepLorentzVector> outl = fit4JetEvent(inl, r90e[0], r90e[5], r90e[6], r90e[7], ebinMean);
            rl.add(outl);
        }
        return rl;
    }

    /**
     * vars and sigs are indexed [quantity][jet], so each row passed to singleVfit holds one
     * quantity for all four jets.
     */
    List<HepLorentzVector> fit4JetEvent(List<HepLorentzVector> inl, double[] Es, double[] Pxs, double[] Pys, double[] Pzs, double[] ebm) {
        double[][] vars = new double[4][4];
        double[][] sigs = new double[4][4];
        for (int i = 0; i < 4; i++) {
            HepLorentzVector v = inl.get(i);
            vars[0][i] = v.t();
            vars[1][i] = v.v3().x();
            vars[2][i] = v.v3().y();
            vars[3][i] = v.v3().z();
            sigs[0][i] = xtrap(v.t(), Es, ebm) / 0.79;
            sigs[1][i] = xtrap(v.t(), Pxs, ebm) / 0.79;
            sigs[2][i] = xtrap(v.t(), Pys, ebm) / 0.79;
            sigs[3][i] = xtrap(v.t(), Pzs, ebm) / 0.79;
        }
        double[][] fv = new double[4][4];
        // Constraint targets: the four energies must sum to 1000 and each momentum component to 0.
        double[] cc = {1000., 0., 0., 0.};
        for (int i = 0; i < 4; i++) {
            fv[i] = singleVfit(vars[i], sigs[i], cc[i]);
        }
        List<HepLorentzVector> rl = new ArrayList<HepLorentzVector>();
        for (int i = 0; i < 4; i++) {
            rl.add(new BasicHepLorentzVector(fv[0][i], new BasicHep3Vector(fv[1][i], fv[2][i], fv[3][i])));
        }
        return rl;
    }
    
    List<List<HepLorentzVector>> fitEOnly(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean) {
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        for (List<HepLorentzVector> inl : clv) {
            List<HepLorentzVector> outl = eventEFit(inl, r90e[0], ebinMean);
            rl.add(outl);
        }
        return rl;
    }

    List<List<HepLorentzVector>> fitEOnly2(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean) {
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        for (List<HepLorentzVector> inl : clv) {
            List<HepLorentzVector> outl = eventEFit2(inl, r90e[0], ebinMean);
            rl.add(outl);
        }
        return rl;
    }

    /**
     * Constrains the four energies to sum to 1000 and shifts each jet's |p| by the same amount as
     * its energy, keeping its direction.
     */
    List<HepLorentzVector> eventEFit(List<HepLorentzVector> inl, double[] Es, double[] ebm) {
        double[] vars = new double[4];
        double[] sigs = new double[4];
        for (int i = 0; i < 4; i++) {
            HepLorentzVector v = inl.get(i);
            vars[i] = v.t();
            sigs[i] = xtrap(v.t(), Es, ebm) / 0.79;
        }
        double cc = 1000.;
        double[] fv = singleVfit(vars, sigs, cc);
        List<HepLorentzVector> rl = new ArrayList<HepLorentzVector>();
        for (int i = 0; i < 4; i++) {
            rl.add(new BasicHepLorentzVector(fv[i], VecOp.mult((inl.get(i).v3().magnitude() + fv[i] - vars[i]) / inl.get(i).v3().magnitude(), inl.get(i).v3())));
        }
        return rl;
    }
    
    /**
     * Constrains jets 0+1 and jets 2+3 separately to 500 each. Jet 0 moves by s0/(s0+s1) of the
     * excess, so the jet with the larger width moves more. For example, 260 and 250 with equal
     * widths become 255 and 245.
     */
    List<HepLorentzVector> eventEFit2(List<HepLorentzVector> inl, double[] Es, double[] ebm) {
        double[] vars = new double[4];
        double[] sigs = new double[4];
        for (int i = 0; i < 4; i++) {
            HepLorentzVector v = inl.get(i);
            vars[i] = v.t();
            sigs[i] = xtrap(v.t(), Es, ebm) / 0.79;
        }
        double cc = 500.;
        double[] fv = new double[4];

        fv[0] = (vars[0]*sigs[1] + sigs[0]*(cc-vars[1]))/(sigs[0]+sigs[1]);
        fv[1] = cc-fv[0];
        
        fv[2] = (vars[2]*sigs[3] + sigs[2]*(cc-vars[3]))/(sigs[2]+sigs[3]);
        fv[3] = cc-fv[2];
        List<HepLorentzVector> rl = new ArrayList<HepLorentzVector>();
        for (int i = 0; i < 4; i++) {
            rl.add(new BasicHepLorentzVector(fv[i], VecOp.mult((inl.get(i).v3().magnitude() + fv[i] - vars[i]) / inl.get(i).v3().magnitude(), inl.get(i).v3())));
        }
        return rl;
    }

    /**
     * Solves co·x = m for the first three fitted values and sets the fourth from the constraint c.
     * The equations reduce to (r_i−v_i)/s_i being equal for all four entries, so each shift is
     * proportional to its s. With equal s and values summing to 1040, c=1000 moves each value by
     * −10.
     */
    double[] singleVfit(double[] v, double[] s, double c) {
        double[] r = new double[4];
        double[][] co = new double[3][3];
        double[][] m = new double[3][1];
        for (int i = 0; i < 3; i++) {
            m[i][0] = s[i] * (c - v[3]) + s[3] * v[i];
            for (int j = 0; j < 3; j++) {
                co[i][j] = s[i];
                if (i == j) {
                    co[i][j] += s[3];
                }
            }
        }
        Matrix mA = new Matrix(co);
        Matrix mB = new Matrix(m);
        Matrix x = mA.solve(mB);
        for (int i = 0; i < 3; i++) {
            r[i] = x.get(i, 0);
        }
        // The fourth value comes from the constraint rather than the solve, so the four results
        // always sum exactly to c.
        r[3] = c - r[0] - r[1] - r[2];
        return r;
    }

    /**
     * The outer loop runs over the second index, so line j of the file holds a[0][j] to
     * a[l0−1][j], the transpose of a. All rows are assumed to be as long as a[0]. Failure to open
     * the file is printed and the method returns without writing.
     */
    public void printA(String s, double[][] a) {
        File file = new File(s);
        try {
            PrintStream out = new PrintStream(file);
            int l0 = a.length;
            int l1 = a[0].length;
            for (int j = 0; j < l1; j++) {
                for (int i = 0; i < (l0 - 1); i++) {
                    out.printf("%15.6g", a[i][j]);
                }
                out.printf("%15.6g\n", a[l0 - 1][j]);
            }
            out.close();
        } catch (IOException e) {
            System.out.println("IOException = " + e);
        }
    }

    /**
     * Writes five lines with bm.length columns each: the bin means, then the per-bin rms90 for
     * variables v0, v1, v2 and v3 in that order.
     */
    public void printB(String s, double[][] r90, double[] bm, int v0, int v1, int v2, int v3) {
        File file = new File(s);
        try {
            PrintStream out = new PrintStream(file);
            int l0 = bm.length;
            for (int i = 0; i < (l0 - 1); i++) {
                out.printf("%15.6g", bm[i]);
            }
            out.printf("%15.6g\n", bm[l0 - 1]);
            for (int i = 0; i < (l0 - 1); i++) {
                out.printf("%15.6g", r90[v0][i]);
            }
            out.printf("%15.6g\n", r90[v0][l0 - 1]);
            for (int i = 0; i < (l0 - 1); i++) {
                out.printf("%15.6g", r90[v1][i]);
            }
            out.printf("%15.6g\n", r90[v1][l0 - 1]);
            for (int i = 0; i < (l0 - 1); i++) {
                out.printf("%15.6g", r90[v2][i]);
            }
            out.printf("%15.6g\n", r90[v2][l0 - 1]);
            for (int i = 0; i < (l0 - 1); i++) {
                out.printf("%15.6g", r90[v3][i]);
            }
            out.printf("%15.6g\n", r90[v3][l0 - 1]);
            out.close();
        } catch (IOException e) {
            System.out.println("IOException = " + e);
        }
    }
}
