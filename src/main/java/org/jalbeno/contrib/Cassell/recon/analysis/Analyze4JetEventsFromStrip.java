/*
 * Collects, event by event, four reconstructed jets and the matching perfect jets as Lorentz
 * vectors, then at suspend compares them jet by jet. The comparison runs in five passes over the
 * same events: raw, energy-corrected, corrected for mean shifts in E, theta, phi and beta, and two
 * passes where each difference is divided by an energy-dependent sigma from an earlier pass. Each
 * pass fills AIDA clouds per jet and per 50-unit energy bin, reduces them to rms90 and mean90, and
 * plots these. Each pass also prints a covariance matrix. Later passes read the bin means and
 * mean90 or rms90 arrays of earlier passes, so the pass order in suspend matters.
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

/**
 *  Compares ReconstructedParticle List with Strip of the perfect 4-vectors to find raw momentum error.
 *  Plot and fit the results
 */

public class Analyze4JetEventsFromStrip extends Driver {

    /**
     * The AIDA default instance; its tree also receives the data point sets made through dpsf.
     */
    private AIDA aida = AIDA.defaultInstance();
    /**
     * Passed as the size argument of every cloud this class creates.
     */
    int mx = 10000000;
    String perfectJetListName;
    String reconJetListName;
    /**
     * Mean reconstructed energy of each of the 11 energy bins, one row per pass; analyze and
     * analyzeWithDependentErrors fill a row by summing and then dividing, so each row must start
     * at zero and be filled once.
     */
    double[][] ebinMean = new double[5][11];
    /**
     * Perfect jets of each accepted event; index k here and in rlvl refers to the same event, and
     * each inner list holds four vectors in jet order.
     */
    List<List<HepLorentzVector>> plvl;
    List<List<HepLorentzVector>> rlvl;
    /**
     * The 14 difference variables; the position of a name is the index used in getVals, in the
     * second index of every r90/m90 array, and in the variable numbers 0, 4, 11 and 12 picked for
     * the covariance and correction steps.
     */
    String[] vname = {"dE", "dEoE", "dEorootE", "d|P|", "d|B|", "dPx", "dPy", "dPz", "dBx", "dBy", "dBz", "dTheta", "dPhi", "dPhi*SinTheta"};
    /**
     * Shared by every rms90 step; getMEAN90 is read right after each calculateRMS90, so it returns
     * the mean of the cloud just processed.
     */
    RMS90Calculator calc;
    IAnalysisFactory analysisFactory;
    ITreeFactory treeFactory;
    ITree tree;
    IDataPointSetFactory dpsf;
    /**
     * outp and outr are written per event in process; outc and outcp are written once in suspend.
     */
    PrintStream outp;
    PrintStream outr;
    PrintStream outc;
    PrintStream outcp;
    /**
     * nei counts every event seen; ner counts only those kept with exactly four reconstructed
     * jets.
     */
    int nei;
    int ner;
    
    
    
    
    public Analyze4JetEventsFromStrip() {
        // Default collection names; the setters may replace them before events arrive, since
        // process reads them per event.
        perfectJetListName = "PerfectJets";
        reconJetListName = "PandoraPFOCollectionFullE4Jet";
        calc = new RMS90Calculator();
        plvl = new ArrayList<List<HepLorentzVector>>();
        rlvl = new ArrayList<List<HepLorentzVector>>();

        analysisFactory = IAnalysisFactory.create();

        tree = aida.tree();
        // The factory is bound to the AIDA tree, so rms90 and mean90 plots are stored next to the
        // clouds.
        dpsf = analysisFactory.createDataPointSetFactory(tree);
        
        // Each output file gets 16 columns per line: px, py, pz and E for jets 0 to 3 in turn.
        File f = new File("Perfect4Vectors.dat");
        // Output files are opened in the working directory. If opening fails, the construction
        // stops with the error.
        try { outp = new PrintStream(f); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        
        File g = new File("Reconstructed4Vectors.dat");
        try { outr = new PrintStream(g); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        
        File h = new File("EcorrRecon4Vectors.dat");
        try { outc = new PrintStream(h); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        
        File i = new File("PedCorrRecon4Vectors.dat");
        try { outcp = new PrintStream(i); }
        catch (IOException e) { throw new UncheckedIOException(e); }

        nei = 0; ner = 0;
    }

    //  Setter for the name of the Perfect jet list
    public void setPerfectJetListName(String perfectJetListName) {
	this.perfectJetListName = perfectJetListName;
    }
    //  Setter for the name of the Recon jet list
    public void setReconJetListName(String reconJetListName) {
	this.reconJetListName = reconJetListName;
    }

    @Override
    protected void process(EventHeader event) {
        // Get the ReconstructedParticle collections
        List<List<ReconstructedParticle>> all = event.get(ReconstructedParticle.class);
        // Start empty so that, if no collection matches a name, the size test below drops the
        // event instead of reading a missing list.
        List<ReconstructedParticle> pl = new ArrayList<ReconstructedParticle>();
        List<ReconstructedParticle> rl = new ArrayList<ReconstructedParticle>();
        String pln = perfectJetListName;
        String rln = reconJetListName;
        // Picks the two collections by their metadata name; if several collections carry the same
        // name, the last one in the event wins.
        for (List<ReconstructedParticle> l : all) {
            if (event.getMetaData(l).getName().compareTo(rln)==0) rl = l;
            if (event.getMetaData(l).getName().compareTo(pln)==0) pl = l;
        }
        // The input count goes up before the size test, so nei includes events that are dropped.
        nei++;
        // Only events with exactly four reconstructed jets are kept; the perfect list is read at
        // indices 0 to 3 with no size check, so it needs at least four entries.
        if (rl.size() != 4) return;
        ner++;
        
        List<HepLorentzVector> pll = new ArrayList<HepLorentzVector>();
        List<HepLorentzVector> rll = new ArrayList<HepLorentzVector>();
        double[] vp = new double[16];
        double[] vr = new double[16];
        
        for (int i=0; i<4; i++) {
            // Jet i of the perfect list is paired with jet i of the reconstructed list; the
            // comparisons later rely on both collections using the same order.
            pll.add(new BasicHepLorentzVector(pl.get(i).getEnergy(), pl.get(i).getMomentum()));
            rll.add(new BasicHepLorentzVector(rl.get(i).getEnergy(), rl.get(i).getMomentum()));
            vp[4*i] = pl.get(i).getMomentum().x();
            vp[4*i+1] = pl.get(i).getMomentum().y();
            vp[4*i+2] = pl.get(i).getMomentum().z();
            vp[4*i+3] = pl.get(i).getEnergy();
            vr[4*i] = rl.get(i).getMomentum().x();
            vr[4*i+1] = rl.get(i).getMomentum().y();
            vr[4*i+2] = rl.get(i).getMomentum().z();
            vr[4*i+3] = rl.get(i).getEnergy();
        }
        // The first 15 values are written without a line end, and the last one ends the line,
        // giving one event per line.
        for (int i=0; i<15; i++) {
            outp.printf("%15.6g", vp[i]);
            outr.printf("%15.6g", vr[i]);
        }
        outp.printf("%15.6g\n", vp[15]);
        outr.printf("%15.6g\n", vr[15]);
        
        // Both lists are appended together, keeping plvl and rlvl the same length and aligned by
        // event.
        plvl.add(pll);
        rlvl.add(rll);
    } 

    @Override
    protected void suspend() {
        int j;
        // The raw 4-vector files are complete once event processing stops, so they are closed
        // before the analysis passes run.
        outp.close();
        outr.close();

        System.out.println(nei + " events input: " + ner + " events reconstructed");

        // The first index of every array below is the pass: 0 raw, 1 energy-corrected, 2
        // shift-corrected, 3 and 4 the two passes with energy-dependent errors.
        ICloud1D[][][] clouds = new ICloud1D[5][vname.length][4];
        double[][][] r90c = new double[5][vname.length][4];
        double[][][] m90c = new double[5][vname.length][4];
        int[][] nc = new int[5][4];
        ICloud1D[][][] Edclouds = new ICloud1D[5][vname.length][11];
        double[][][] r90e = new double[5][vname.length][11];
        double[][][] m90e = new double[5][vname.length][11];
        int[][] ne = new int[5][11];
        // One slot per pass, event, jet and variable; analyze and analyzeWithDependentErrors
        // replace each innermost row with a fresh array from getVals or getDepVals.
        double[][][][] vals = new double[5][plvl.size()][4][vname.length];
        
        // Pass 0 must come first: it fills ebinMean[0] and m90e[0], which the two corrections
        // below interpolate in.
        analyze(plvl, rlvl, vals[0], clouds[0], r90c[0], m90c[0], nc[0], Edclouds[0], r90e[0], m90e[0], ne[0], ebinMean[0], "OrRecon");
        analyzeDijet(plvl, rlvl, "OrRecon/");
        
        // Uses the mean90 of dE (variable 0) per energy bin, at the pass-0 bin mean energies, to
        // shift each jet's energy.
        List<List<HepLorentzVector>> clvl = correctEnergy(rlvl, m90e[0][0], ebinMean[0]);
        // Writes the corrected vectors in the same 16-column layout as the raw files, one line per
        // event.
        for (List<HepLorentzVector> clv : clvl) {
            double[] vc = new double[16];
            for (j=0; j<4; j++) {
                vc[4*j] = clv.get(j).v3().x();
                vc[4*j+1] = clv.get(j).v3().y();
                vc[4*j+2] = clv.get(j).v3().z();
                vc[4*j+3] = clv.get(j).t();
            }
            for (j=0; j<15; j++) outc.printf("%15.6g", vc[j]);
            outc.printf("%15.6g\n", vc[15]);
        }
        outc.close();
        // Pass 1 compares the energy-corrected jets with the perfect jets and supplies r90e[1] and
        // ebinMean[1] to the pass below.
        analyze(plvl, clvl, vals[1], clouds[1], r90c[1], m90c[1], nc[1], Edclouds[1], r90e[1], m90e[1], ne[1], ebinMean[1], "EcorrRecon");
        analyzeDijet(plvl, clvl, "EcorrRecon/");

        // Divides by the resolutions r90e[1] of the energy-corrected pass, so it must follow that
        // analyze call. The PedEdepErrors call below likewise follows pass 2.
        analyzeWithDependentErrors(plvl, clvl, vals[3], clouds[3], r90c[3], m90c[3], nc[3], Edclouds[3], r90e[3], m90e[3], ne[3], ebinMean[3], r90e[1], m90e[1], ne[1], ebinMean[1], "EdepErrors");
        
        // Passes the pass-0 mean90 rows of dE, dTheta, dPhi and d|B| (variables 0, 11, 12 and 4),
        // in the order correctPeds expects.
        List<List<HepLorentzVector>> cplvl = correctPeds(rlvl, m90e[0][0], m90e[0][11], m90e[0][12], m90e[0][4], ebinMean[0]);
        for (List<HepLorentzVector> clv : cplvl) {
            double[] vc = new double[16];
            for (j=0; j<4; j++) {
                vc[4*j] = clv.get(j).v3().x();
                vc[4*j+1] = clv.get(j).v3().y();
                vc[4*j+2] = clv.get(j).v3().z();
                vc[4*j+3] = clv.get(j).t();
            }
            for (j=0; j<15; j++) outcp.printf("%15.6g", vc[j]);
            outcp.printf("%15.6g\n", vc[15]);
        }
        outcp.close();
        // Pass 2 gives r90e[2] and ebinMean[2], which the last pass uses as its sigma table.
        analyze(plvl, cplvl, vals[2], clouds[2], r90c[2], m90c[2], nc[2], Edclouds[2], r90e[2], m90e[2], ne[2], ebinMean[2], "PedCorrRecon");
        analyzeDijet(plvl, cplvl, "PedCorrRecon/");
        
        analyzeWithDependentErrors(plvl, cplvl, vals[4], clouds[4], r90c[4], m90c[4], nc[4], Edclouds[4], r90e[4], m90e[4], ne[4], ebinMean[4], r90e[2], m90e[2], ne[2], ebinMean[2], "PedEdepErrors");
        
        // The parent suspend is called only after all passes and file writes are done.
        super.suspend();
    }
    
    public void analyze(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, double[][][] vals, ICloud1D[][] clouds, double[][] r90c, double[][] m90c, int[] nc, ICloud1D[][] Edclouds, double[][] r90e, double[][] m90e, int[] ne, double[] ebinm, String pre) {
        int i, j, k, ebin;
        
        // First pass over the jets: sums reconstructed energies per bin so that ebinm ends up
        // holding the mean energy of each bin.
        for (k=0; k<rlv.size(); k++) {
            for (j=0; j<4; j++) {
                // Bins are 50 energy units wide and the last one takes everything above. For
                // example, E = 237 gives bin 4, and E = 620 gives 12, which is capped to 10.
                ebin = (int)(rlv.get(k).get(j).t()/50.);
                if (ebin > 10) ebin = 10;
                ebinm[ebin] += rlv.get(k).get(j).t();
                ne[ebin]++;
            }
        }
        // A bin with no jets divides zero by zero, so its mean becomes NaN.
        for (i=0; i<11; i++) {
            ebinm[i] /= ne[i];
        }
        
        // Clouds are looked up by path and reset, so a path already used holds only this call's
        // entries.
        for (i=0; i<vname.length; i++) {
            for (j=0; j<4; j++) {
                clouds[i][j] = aida.cloud1D(pre + "/Jet "+ j + " " + vname[i], mx);
                clouds[i][j].reset();
            }
            for (j=0; j<11; j++) {
                Edclouds[i][j] = aida.cloud1D(pre + "/Ebin "+ j + "/" + vname[i], mx);
                Edclouds[i][j].reset();
            }
        }
        for (j=0; j<4; j++) {
            for (k=0; k<plv.size(); k++) {
                // Fills each variable into both the per-jet cloud and the cloud of the jet's
                // energy bin.
                vals[k][j] = getVals(j, k, plv, rlv);
                for (i=0; i<vals[k][j].length; i++) {
                    clouds[i][j].fill(vals[k][j][i]);
                    ebin = (int)(rlv.get(k).get(j).t()/50.);
                    if (ebin > 10) ebin = 10;
                    Edclouds[i][ebin].fill(vals[k][j][i]);
                }
            }
        }
        // rms90 and mean90 come in pairs from the shared calculator, so the getMEAN90 read must
        // stay right after its calculateRMS90 call.
        for (i=0; i<vname.length; i++) {
            for (j=0; j<4; j++) {
                r90c[i][j] = calc.calculateRMS90(clouds[i][j]);
                m90c[i][j] = calc.getMEAN90();
                // Entry counts are the same for every variable, so they are read from variable 0
                // only; ne is overwritten here with the cloud counts, which equal the counts found
                // by the binning loop.
                if (i==0) {
                    nc[j] = clouds[i][j].entries();
                }
            }
            for (j=0; j<11; j++) {
                r90e[i][j] = calc.calculateRMS90(Edclouds[i][j]);
                m90e[i][j] = calc.getMEAN90();
                if (i==0) {
                    ne[j] = Edclouds[i][j].entries();
                }
            }
        }

        // Mode 0 plots against jet number; mode 1 plots against the bin mean energies in ebinm.
        makeR90Plots(nc, r90c, m90c, 0, ebinm, pre);
        makeR90Plots(ne, r90e, m90e, 1, ebinm, pre);
        // Slashes in the prefix are replaced so it can form part of a file name.
        String ppre = pre.replace("/", "-");
        // Builds the covariance of dE, dTheta, dPhi and d|B| across the four jets, a 16 by 16
        // matrix.
        double[][] cvm = makeCV(vals, r90c, m90c, 0, 11, 12, 4);
        printA(ppre + "CMETPhB.dat", cvm);
        plotCorrelations(vals, cvm, pre);
    }
    
    //  Calculate dependent errors for a set of List<HepLorentzVector>
    //  Uses error parameters defined by the pr90e and pebinm inputs (errors on 4-vectors)
    public void analyzeWithDependentErrors(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, double[][][] vals, ICloud1D[][] clouds, double[][] r90c, double[][] m90c, int[] nc, ICloud1D[][] Edclouds, double[][] r90e, double[][] m90e, int[] ne, double[] ebinm, double[][] pr90e, double[][] pm90e, int[] pne, double[] pebinm, String pre) {
        // Same steps as analyze, except that each difference is divided by a sigma taken from
        // pr90e at the jet's energy, and printB writes that sigma table alongside the covariance.
        int i, j, k, ebin;
        
        for (k=0; k<rlv.size(); k++) {
            for (j=0; j<4; j++) {
                ebin = (int)(rlv.get(k).get(j).t()/50.);
                if (ebin > 10) ebin = 10;
                ebinm[ebin] += rlv.get(k).get(j).t();
                ne[ebin]++;
            }
        }
        for (i=0; i<11; i++) {
            ebinm[i] /= ne[i];
        }
        
        for (i=0; i<vname.length; i++) {
            for (j=0; j<4; j++) {
                clouds[i][j] = aida.cloud1D(pre + "/Jet "+ j + " " + vname[i], mx);
                clouds[i][j].reset();
            }
            for (j=0; j<11; j++) {
                Edclouds[i][j] = aida.cloud1D(pre + "/Ebin "+ j + "/" + vname[i], mx);
                Edclouds[i][j].reset();
            }
        }
        for (j=0; j<4; j++) {
            for (k=0; k<plv.size(); k++) {
                // pebinm, the bin means of the earlier pass, serves as the interpolation grid for
                // pr90e.
                vals[k][j] = getDepVals(j, k, plv, rlv, pr90e, pebinm);
                for (i=0; i<vals[k][j].length; i++) {
                    clouds[i][j].fill(vals[k][j][i]);
                    ebin = (int)(rlv.get(k).get(j).t()/50.);
                    if (ebin > 10) ebin = 10;
                    Edclouds[i][ebin].fill(vals[k][j][i]);
                }
            }
        }
        for (i=0; i<vname.length; i++) {
            for (j=0; j<4; j++) {
                r90c[i][j] = calc.calculateRMS90(clouds[i][j]);
                m90c[i][j] = calc.getMEAN90();
                if (i==0) {
                    nc[j] = clouds[i][j].entries();
                }
            }
            for (j=0; j<11; j++) {
                r90e[i][j] = calc.calculateRMS90(Edclouds[i][j]);
                m90e[i][j] = calc.getMEAN90();
                if (i==0) {
                    ne[j] = Edclouds[i][j].entries();
                }
            }
        }

        makeR90Plots(nc, r90c, m90c, 0, ebinm, pre);
        makeR90Plots(ne, r90e, m90e, 1, ebinm, pre);
        double[][] cvm = makeCV(vals, r90c, m90c, 0, 11, 12, 4);
        String ppre = pre.replace("/", "-");
        printA(ppre + "CMETPhB.dat", cvm);
        // Writes the bin means and the earlier pass's rms90 rows for dE, dTheta, dPhi and d|B|.
        printB(ppre + "ResDat.dat", pr90e, pebinm, 0, 11, 12, 4);
    }
    
    //  For jet j of event k of inputs plv and rlv, set values for deltaE, deltaE/rootE, etc.
    public double[] getVals(int j, int k, List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv) {
        // Each value is reconstructed minus perfect, for jet j of event k.
        double[] vals = new double[vname.length];
        
        vals[0] = rlv.get(k).get(j).t() - plv.get(k).get(j).t();
        // dEoE divides by the reconstructed energy, and dEorootE divides by its square root.
        vals[1] = vals[0]/rlv.get(k).get(j).t();
        vals[2] = vals[0]/Math.sqrt(rlv.get(k).get(j).t());
        vals[3] = rlv.get(k).get(j).v3().magnitude() - plv.get(k).get(j).v3().magnitude();
        // d|B| is the difference in beta, |p|/E.
        vals[4] = rlv.get(k).get(j).v3().magnitude()/rlv.get(k).get(j).t() - plv.get(k).get(j).v3().magnitude()/plv.get(k).get(j).t();
        vals[5] = rlv.get(k).get(j).v3().x() - plv.get(k).get(j).v3().x();
        vals[6] = rlv.get(k).get(j).v3().y() - plv.get(k).get(j).v3().y();
        vals[7] = rlv.get(k).get(j).v3().z() - plv.get(k).get(j).v3().z();
        vals[8] = rlv.get(k).get(j).v3().x()/rlv.get(k).get(j).t() - plv.get(k).get(j).v3().x()/plv.get(k).get(j).t();
        vals[9] = rlv.get(k).get(j).v3().y()/rlv.get(k).get(j).t() - plv.get(k).get(j).v3().y()/plv.get(k).get(j).t();
        vals[10] = rlv.get(k).get(j).v3().z()/rlv.get(k).get(j).t() - plv.get(k).get(j).v3().z()/plv.get(k).get(j).t();
        // Polar angles come from acos(z/|p|), and azimuths come from atan2(y, x), in radians.
        double rth = Math.acos(rlv.get(k).get(j).v3().z()/rlv.get(k).get(j).v3().magnitude());
        double pth = Math.acos(plv.get(k).get(j).v3().z()/plv.get(k).get(j).v3().magnitude());
        double rphi = Math.atan2(rlv.get(k).get(j).v3().y(), rlv.get(k).get(j).v3().x());
        double pphi = Math.atan2(plv.get(k).get(j).v3().y(), plv.get(k).get(j).v3().x());
        vals[11] = rth - pth;
        vals[12] = rphi - pphi;
        // Brings dPhi into the range closest to zero. For example, rphi = 3.1 and pphi = -3.1 give
        // 6.2; subtracting 2 pi gives about -0.083, which is smaller in magnitude, so that value
        // is kept.
        if (Math.abs(vals[12] + 2.*Math.PI) < Math.abs(vals[12])) vals[12] += 2.*Math.PI;
        if (Math.abs(vals[12] - 2.*Math.PI) < Math.abs(vals[12])) vals[12] -= 2.*Math.PI;
        // The azimuth difference is scaled by the sine of the reconstructed polar angle.
        vals[13] = vals[12]*Math.sin(rth);
        
        return vals;
    }
    
    //  Calculate dependent errors for jet j of event k of inputs plv and rlv
    //  Uses error parameters defined by the r90e and ebm inputs (errors on 4-vectors)
    public double[] getDepVals(int j, int k, List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, double[][] r90e, double[] ebm) {
        // Starts from the plain differences and divides each one in place.
        double[] vals = getVals(j, k, plv, rlv);
        
        // The sigma for variable i is its rms90 interpolated at this jet's energy, divided by
        // 0.79. For example, an interpolated rms90 of 2.37 gives a sigma of 3.0, and a dE of 6
        // becomes 2.
        for (int i=0; i<vname.length; i++) vals[i] /= (xtrap(rlv.get(k).get(j).t(), r90e[i], ebm)/0.79);
        
        return vals;
    }
    
    //  Make the R90 and M90 vs jet# or E plots
    public void makeR90Plots(int[] n, double[][] r90, double[][] m90, int mode, double[] ebinm, String pre) {
        // One rms90 set and one mean90 set per variable, each with one point per jet (mode 0) or
        // per energy bin (mode 1).
        IDataPointSet[] dpsR90 = new IDataPointSet[r90.length];
        IDataPointSet[] dpsM90 = new IDataPointSet[r90.length];
        String xlab = "Jet # ";
        if (mode == 1) xlab = "<E>";
        
        for (int i=0; i<r90.length; i++) {
            dpsR90[i] = dpsf.create(pre + "/" + vname[i] + " rms90 " + xlab + "dependence", pre + " "+vname[i]+" rms90 vs "+xlab, 2);
            dpsM90[i] = dpsf.create(pre + "/" + vname[i] + " mean90 " + xlab + "dependence", pre + " "+vname[i]+" mean90 vs "+xlab, 2);
            for (int j=0; j<r90[i].length; j++) {
                dpsR90[i].addPoint();
                IDataPoint rp = dpsR90[i].point(j);
                double x = j;
                if (mode == 1) x = ebinm[j];
                double y = 0.;
                double e = y;
                // Points with one entry or none are plotted as zero with zero error.
                if (n[j] > 1) {
                    y = r90[i][j];
                    // For example, n = 200 and rms90 = 2 give 1.1*2/sqrt(360), about 0.116.
                    e = 1.1*y/Math.sqrt(1.8*n[j]); // Approximate error on rms90
                }
                rp.coordinate(0).setValue(x);
                rp.coordinate(1).setValue(y);
                rp.coordinate(1).setErrorPlus(e);
                rp.coordinate(1).setErrorMinus(e);
                dpsM90[i].addPoint();
                IDataPoint mp = dpsM90[i].point(j);
                double yy = 0.;
                e = yy;
                if (n[j] > 1) {
                    yy = m90[i][j];
                    // This error uses y, the rms90 of the same point, not the mean90.
                    e = 1.1*y/Math.sqrt(0.9*n[j]); // Approximate error on mean90, taken from rms90
                }
                mp.coordinate(0).setValue(x);
                mp.coordinate(1).setValue(yy);
                mp.coordinate(1).setErrorPlus(e);
                mp.coordinate(1).setErrorMinus(e);
            }
        }
    }
    
    //  Plot correlations of all possible pairs of event-by-event variables
    public void plotCorrelations(double[][][] vals, double[][] cvm, String pre) {
        // Fills 120 two-dimensional clouds, one per pair of the 16 jet-variable slots, and prints
        // the correlation coefficients of cvm.
        int i, j, k;
        int vj, jj, vk, jk;
        double cc;
        int cci;
        // The four variables that analyze passes to makeCV: dE, dTheta, dPhi and d|B|.
        int[] vn = {0, 11, 12, 4};
        
        // vals.length is the number of events, and every event is filled, including events that
        // makeCV excluded.
        for (i=0; i<vals.length; i++) {
            for (j=0; j<16; j++) {
                // The 16 variables are four values for each of four jets, ordered as the rows of
                // cvm: variable vn[j/4] of jet j%4.
                vj = vn[j/4];
                jj = j%4;
                // Only pairs with k > j are filled, so each pair gets one cloud.
                for (k=j+1; k<16; k++) {
                    vk = vn[k/4];
                    jk = k%4;
                    aida.cloud2D(pre + "var "+k+" vs var "+j, mx).fill(vals[i][jj][vj], vals[i][jk][vk]);
                }
            }
        }
        for (i=0; i<16; i++) {
            String outs = "Row "+i+": sigma = "+Math.sqrt(cvm[i][i])+": Correlations in %: "; 
            for (j=i+1; j<16; j++) {
                // Correlation coefficient from the covariance. The value is truncated to basis
                // points and printed as a percentage: 0.123456 gives 1234, printed as 12.34.
                cc = cvm[i][j]/Math.sqrt(cvm[i][i]*cvm[j][j]);
                cci = (int)(cc*10000.);
                double ccp = cci/100.;
                outs += ccp+", ";
            }
            System.out.println(outs);
        }
    }
    
    //  Calculate covariance matrix of the variables for the event set
    //  Event set excludes any events which have any of the chosen variables more than nsigcut*sigma from the mean shift
    //  for any jet, and the rows of the output matrix are ordered by variable, then by jet
    public double[][] makeCV(double[][][] vals, double[][] r90, double[][] m90, int v0, int v1, int v2, int v3) {
        // An event is dropped if any of its 16 values falls outside mean90 plus or minus 4 sigma.
        int nsigcut = 4;
        System.out.println("makeCV: using variables "+ vname[v0] + ", "+vname[v1] + ", " + vname[v2] + ", " + vname[v3]);
        double[][] cv = new double[16][16];
        int[] ok = new int[vals.length];
        // Cut slot l pairs variable vn[l%4] with jet l/4, and the test loop below reads the same
        // pairing, so each value is compared with its own cut.
        double[] lcut = new double[16];
        double[] hcut = new double[16];
        int l,m,n,vi,ji;
        int[] vn = new int[4];
        vn[0] = v0; vn[1] = v1; vn[2] = v2; vn[3] = v3;
        for (l=0; l<16; l++) {
            vi = vn[l%4];
            ji = l/4;
            double mean = m90[vi][ji];
            // For example, mean90 = 1 and rms90 = 2 give a sigma of 2.5, so the cuts run from -9
            // to 11.
            double sig = r90[vi][ji]*1.25; // Empirically rms90 is an underestimate of 1.25
            lcut[l] = mean - nsigcut*sig; // Set cuts at 4 standard deviations
            hcut[l] = mean + nsigcut*sig;
        }

        int nu = 0;
        // ok[l] is 0 for a kept event and 1 for a dropped one; the test stops at the first value
        // that fails.
        for (l=0; l<vals.length; l++) {
            ok[l] = 0;
            for (n=0; n<16; n++) {
                vi = vn[n%4];
                ji = n/4;
                if (vals[l][ji][vi] < lcut[n] || vals[l][ji][vi] > hcut[n]) {
                    ok[l] = 1;
                    break;
                }
            }
            if (ok[l] == 0) nu++;
        }
        System.out.println("makeCV: using " + nu + " events out of " + vals.length);
        // Only the upper triangle is summed. The products are of the raw values, not of their
        // deviations from a mean.
        for (l=0; l<vals.length; l++) {
            if (ok[l] == 0) {
                for (m=0; m<16; m++) {
                    // Covariance row m is variable vn[m/4] of jet m%4, so rows are grouped by
                    // variable and then by jet.
                    int vi0 = vn[m/4];
                    int ji0 = m%4;
                    for (n=m; n<16; n++) {
                        int vi1 = vn[n/4];
                        int ji1 = n%4;
                        cv[m][n] += vals[l][ji0][vi0]*vals[l][ji1][vi1];
                    }
                }
            }
        }
        // Normalizes by the number of kept events; if none pass the cuts, every entry is divided
        // by zero.
        for (m=0; m<16; m++) {
            System.out.println("Row "+m+":");
            String out = " ";
            for (n=m; n<16; n++) {
                cv[m][n] /= nu;
                // Mirrors the upper triangle so the returned matrix is symmetric.
                cv[n][m] = cv[m][n];
                out += cv[m][n]+", ";
            }
            System.out.println(out);
        }
        
        return cv;
    }
    
    //  Analyze dijet masses
    public void analyzeDijet(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, String pre) {
        
        for (int i=0; i<rlvl.size(); i++) {
            List<HepLorentzVector> pl = plv.get(i);
            List<HepLorentzVector> rl = rlv.get(i);
            HepLorentzVector[] pL = new HepLorentzVector[2];
            HepLorentzVector[] rL = new HepLorentzVector[2];
            HepLorentzVector[] cL = new HepLorentzVector[2];
            HepLorentzVector[] fL = new HepLorentzVector[2];
            // Jets 0 and 1 form the first dijet, and jets 2 and 3 the second; the pairing follows
            // list order only.
            pL[0] = VecOp.add(pl.get(0), pl.get(1));
            pL[1] = VecOp.add(pl.get(2), pl.get(3));
            rL[0] = VecOp.add(rl.get(0), rl.get(1));
            rL[1] = VecOp.add(rl.get(2), rl.get(3));
            for (int j=0; j<2; j++) {
                // Fills E (t), momentum magnitude and invariant mass (Lorentz magnitude) for
                // perfect and reconstructed dijets, and their differences.
                aida.cloud1D(pre + "Perfect/Dijet E", mx).fill(pL[j].t());
                aida.cloud1D(pre + "Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
                aida.cloud1D(pre + "Perfect/Dijet M", mx).fill(pL[j].magnitude());
                aida.cloud1D(pre + "Recon/Dijet E", mx).fill(rL[j].t());
                aida.cloud1D(pre + "Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
                aida.cloud1D(pre + "Recon/Dijet M", mx).fill(rL[j].magnitude());
                aida.cloud1D(pre + "Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
                aida.cloud1D(pre + "Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
                aida.cloud1D(pre + "Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
                // The cut folders take only events whose two perfect dijet energies sum to more
                // than 995.
                if (pL[0].t() + pL[1].t() > 995) {
                    aida.cloud1D(pre + "cut/Perfect/Dijet E", mx).fill(pL[j].t());
                    aida.cloud1D(pre + "cut/Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
                    aida.cloud1D(pre + "cut/Perfect/Dijet M", mx).fill(pL[j].magnitude());
                    aida.cloud1D(pre + "cut/Recon/Dijet E", mx).fill(rL[j].t());
                    aida.cloud1D(pre + "cut/Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
                    aida.cloud1D(pre + "cut/Recon/Dijet M", mx).fill(rL[j].magnitude());
                    aida.cloud1D(pre + "cut/Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
                    aida.cloud1D(pre + "cut/Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
                    aida.cloud1D(pre + "cut/Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
                }
            }
        }
    }
     
    //  Correct a List<List<rlv>> input for the energy error
    public List<List<HepLorentzVector>> correctEnergy(List<List<HepLorentzVector>> rlv, double[] m90e, double[] ebinMean) {
        // Returns new lists; the input vectors are not changed.
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        
        for (List<HepLorentzVector> inl : rlv) {
            List<HepLorentzVector> outl = new ArrayList<HepLorentzVector>();
            
            for (HepLorentzVector inv : inl) {
                // dE is the mean90 of reconstructed minus perfect energy, interpolated at this
                // jet's energy.
                double dE = xtrap(inv.t(), m90e, ebinMean);
                // Lowers |p| by the same dE as the energy while keeping its direction. For
                // example, E = 200, |p| = 195 and dE = 4 give E = 196 and |p| = 191.
                Hep3Vector P = VecOp.mult((inv.v3().magnitude() - dE)/inv.v3().magnitude(), inv.v3());
                HepLorentzVector outv = new BasicHepLorentzVector(inv.t() - dE, P);
                outl.add(outv);
            }
            rl.add(outl);
        }
        
        return rl;
    }
     
    //  Correct a List<List<rlv>> input for the mean shifts of E, theta, phi and beta
    public List<List<HepLorentzVector>> correctPeds(List<List<HepLorentzVector>> rlv, double[] m90eE, double[] m90eT, double[] m90ePh, double[] m90eB, double[] ebinMean) {
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        
        // Rows of m, in order: mean shifts of E, theta, phi and beta, each over the same energy
        // bins.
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
                // Each jet is turned into E, theta, phi and beta = |p|/E, the same quantities the
                // shifts describe.
                v[1] = Math.acos(inv.v3().z()/inv.v3().magnitude());
                v[2] = Math.atan2(inv.v3().y(), inv.v3().x());
                v[3] = inv.v3().magnitude()/inv.t();
                // All four shifts are interpolated at the jet's energy v[0].
                double[] dv = xtrap(v, m, ebinMean);
                double E = v[0] - dv[0];
                double theta = v[1] - dv[1];
                double phi = v[2] - dv[2];
                double beta = v[3] - dv[3];
                // Beta is capped below 1, so the rebuilt |p| = beta*E stays below E.
                if (beta > 0.9999) beta = 0.9999;
                double pmag = beta*E;
                // Rebuilds the momentum from the corrected magnitude, polar angle and azimuth.
                Hep3Vector P = new BasicHep3Vector(pmag*Math.sin(theta)*Math.cos(phi), pmag*Math.sin(theta)*Math.sin(phi), pmag*Math.cos(theta));

                HepLorentzVector outv = new BasicHepLorentzVector(E, P);
                outl.add(outv);
            }
            rl.add(outl);
        }
        
        return rl;
    }
 
    //  Given an array y[] corresponding to given points xv[], interpolates linearly to get the value at x
    //  Assumes xv is sorted
    public double xtrap(double x, double[] y, double[] xv) {
        // The grid xv holds the 11 bin mean energies. The method interpolates between the two grid
        // points around x and extrapolates from the first two points below xv[0].
        int ib;
        // At or above the second-to-last grid point, the value is held flat at y[length-2], so the
        // last entry is never used.
        if (x >= xv[xv.length-2]) return y[y.length-2];
        // Finds the first grid index with xv[ib] >= x. A NaN grid point stops the search there.
        for (ib=0; x > xv[ib]; ib++) {}
        if (ib == 0) ib = 1;
        // For example, xv = {25, 75, 125, ...} and x = 100 give ib = 2, halfway between y[1] and
        // y[2].
        return (y[ib-1] + (y[ib] - y[ib-1])*(x - xv[ib-1])/(xv[ib] - xv[ib-1]));
    }
    
    //  Given an array y[][] corresponding to given points xv[], interpolates each row of y at the position x[0]
    public double[] xtrap(double[] x, double[][] y, double[] xv) {
        // Same interpolation as the scalar version; the bin is chosen once from x[0] and applied
        // to every row of y. Elements x[1..] set only the length of the result.
        int ib;
        int i;
        double[] vals = new double[x.length];
        if (x[0] >= xv[xv.length-2]) for (i=0; i<x.length; i++) vals[i] = y[i][y[i].length-2];
        else {
            for (ib=0; x[0] > xv[ib]; ib++) {}
            if (ib == 0) ib = 1;
            for (i=0; i<x.length; i++) vals[i] = y[i][ib-1] + (y[i][ib] - y[i][ib-1])*(x[0] - xv[ib-1])/(xv[ib] - xv[ib-1]);
        }
        return vals;
    }
    
    //Fit the set of events given by clv to the proper value according to the resolution functions for E, Px, Py, and Pz
    List<List<HepLorentzVector>> fitLinInd(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean) {
        // Fits each event's E, px, py and pz using the rms90 rows of variables 0, 5, 6 and 7 as
        // sigma tables.
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        
        for (List<HepLorentzVector> inl : clv) {
            List<HepLorentzVector> outl = fit4JetEvent(inl, r90e[0], r90e[5], r90e[6], r90e[7], ebinMean);
            rl.add(outl);
        }
      
        return rl;
    }
    
    //  Fit a single 4-jet event; Es, etc., are arrays of the XXX90's for the 4 components;
    //  Returns a List of fitted 4-vectors
    //  Each component is fitted with singleVfit, constrained to sum to 1000 for E and 0 for Px, Py, Pz
    List<HepLorentzVector> fit4JetEvent(List<HepLorentzVector> inl, double[] Es, double[] Pxs, double[] Pys, double[] Pzs, double[] ebm) {
        double[][] vars = new double[4][4];
        double[][] sigs = new double[4][4];
        
        for (int i=0; i<4; i++) // Load variables array and sigmas array
        {
            HepLorentzVector v = inl.get(i);
            vars[0][i] = v.t();
            vars[1][i] = v.v3().x();
            vars[2][i] = v.v3().y();
            vars[3][i] = v.v3().z();
            // Sigmas come from each rms90 row interpolated at the jet's energy and divided by
            // 0.79, the same scaling as in getDepVals.
            sigs[0][i] = xtrap(v.t(), Es, ebm)/0.79;
            sigs[1][i] = xtrap(v.t(), Pxs, ebm)/0.79;
            sigs[2][i] = xtrap(v.t(), Pys, ebm)/0.79;
            sigs[3][i] = xtrap(v.t(), Pzs, ebm)/0.79;
        }
        
        double[][] fv = new double[4][4];
        double[] cc = new double[4];
        // Targets: the energies sum to 1000 and each momentum component sums to 0.
        cc[0] = 1000; cc[1] = cc[2] = cc[3] = 0.;
        for (int i=0; i<4; i++) {
            // Each component is fitted on its own, so the four constraints do not interact.
            fv[i] = singleVfit(vars[i], sigs[i], cc[i]);
        }
        
        List<HepLorentzVector> rl = new ArrayList<HepLorentzVector>();
        for (int i=0; i<4; i++) {
            rl.add(new BasicHepLorentzVector(fv[0][i], new BasicHep3Vector(fv[1][i], fv[2][i], fv[3][i])));
        }
        return rl;
    }
    
    //Fit the set of events given by clv to the proper value according to the resolution functions for E
    List<List<HepLorentzVector>> fitEOnly(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean) {
        // Energy-only fit of every event to a total of 1000, using the dE rms90 row.
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        
        for (List<HepLorentzVector> inl : clv) {
            List<HepLorentzVector> outl = eventEFit(inl, r90e[0], ebinMean);
            rl.add(outl);
        }
      
        return rl;
    }
    
    //Fit the set of events given by clv to the proper value according to the resolution functions for E; simple pairwise version
    List<List<HepLorentzVector>> fitEOnly2(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean) {
        // Energy-only fit of every event that constrains jets 0+1 and jets 2+3 separately.
        List<List<HepLorentzVector>> rl = new ArrayList<List<HepLorentzVector>>();
        
        for (List<HepLorentzVector> inl : clv) {
            List<HepLorentzVector> outl = eventEFit2(inl, r90e[0], ebinMean);
            rl.add(outl);
        }
      
        return rl;
    }   
    
    //  Fit the energies of a single 4-jet event; Es is the array of the E rms90's;
    //  Returns a List of fitted 4-vectors
    //  The fitted energies are constrained to sum to 1000
    List<HepLorentzVector> eventEFit(List<HepLorentzVector> inl, double[] Es, double[] ebm) {
        double[] vars = new double[4];
        double[] sigs = new double[4];
        
        for (int i=0; i<4; i++) // Load variables array and sigmas array
        {
            HepLorentzVector v = inl.get(i);
            vars[i] = v.t();
            // Sigma is the interpolated dE rms90 divided by 0.79.
            sigs[i] = xtrap(v.t(), Es, ebm)/0.79;
        }
        
        double cc = 1000.;
        double[] fv = singleVfit(vars, sigs, cc);
        
        List<HepLorentzVector> rl = new ArrayList<HepLorentzVector>();
        for (int i=0; i<4; i++) {
            // The momentum magnitude moves by the same amount as the energy, and its direction is
            // kept.
            rl.add(new BasicHepLorentzVector(fv[i], VecOp.mult((inl.get(i).v3().magnitude()+ fv[i] - vars[i])/inl.get(i).v3().magnitude(), inl.get(i).v3())));
        }
        return rl;
    }
    
    //  Fit the energies of a single 4-jet event; Es is the array of the E rms90's;
    //  Returns a List of fitted 4-vectors
    //  Jets 0+1 and jets 2+3 are each constrained to sum to 500
    List<HepLorentzVector> eventEFit2(List<HepLorentzVector> inl, double[] Es, double[] ebm) {
        double[] vars = new double[4];
        double[] sigs = new double[4];
        
        for (int i=0; i<4; i++) // Load variables array and sigmas array
        {
            HepLorentzVector v = inl.get(i);
            vars[i] = v.t();
            sigs[i] = xtrap(v.t(), Es, ebm)/0.79;
        }
        
        // Each jet pair is fitted to 500.
        double cc = 500.;
        double fv[] = new double[4];
        // Spreads the pair's shortfall in proportion to the sigmas. For example, v0 = 240, v1 =
        // 250, s0 = 10 and s1 = 30 give 242.5 and 257.5: shifts of 2.5 and 7.5.
        fv[0] = (vars[0]*sigs[1] + sigs[0]*(cc - vars[1]))/(sigs[0] + sigs[1]);
        fv[1] = cc - fv[0];
        fv[2] = (vars[2]*sigs[3] + sigs[2]*(cc - vars[3]))/(sigs[2] + sigs[3]);
        fv[3] = cc - fv[2];
        
        List<HepLorentzVector> rl = new ArrayList<HepLorentzVector>();
        for (int i=0; i<4; i++) {
            rl.add(new BasicHepLorentzVector(fv[i], VecOp.mult((inl.get(i).v3().magnitude()+ fv[i] - vars[i])/inl.get(i).v3().magnitude(), inl.get(i).v3())));
        }
        return rl;
    }
    
    //Fit the 4 values v to r with sum r = c, sharing the shift so that (r_i - v_i)/s_i is the same for all i,
    //where s_i are the input sigmas
    double[] singleVfit(double[] v, double[] s, double c) {
        // Solves three linear equations for r0 to r2, and r3 follows from the sum. The result is
        // r_i = v_i + s_i*(c - sum v)/(sum s).
        double[] r = new double[4];
        double[][] co = new double[3][3];
        double[][] m = new double[3][1];
        for (int i=0; i<3; i++) {
            // Row i comes from s3*(r_i - v_i) = s_i*(r_3 - v_3) with r_3 = c - r0 - r1 - r2.
            m[i][0] = s[i]*(c-v[3]) + s[3]*v[i];
            for (int j=0; j<3; j++) {
                co[i][j] = s[i];
                if (i==j) co[i][j] += s[3];
            }
        }
        
        Matrix mA = new Matrix(co);
        Matrix mB = new Matrix(m);
        // Jama's solve uses LU decomposition for this square matrix and throws if it is singular.
        Matrix x = mA.solve(mB);
        for (int i=0; i<3; i++) r[i] = x.get(i, 0);
        // For example, v = {240, 260, 250, 230}, all s = 10 and c = 1000 give each jet +5: {245,
        // 265, 255, 235}.
        r[3] = c - r[0] - r[1] - r[2];
        return r;
    }
    
    //  For making n-tuples: a is assumed to be double[n][m], access as a[x][y]; prints a[0][y], ..., a[n-1][y] in a line, for y=0,m-1
    public void printA(String s, double[][] a) {
    // The file is created in the working directory; an open failure is printed and nothing is
    // written.
    File file = new File (s);
    try { PrintStream out = new PrintStream(file);
    
        // The column count comes from the first row, so every row must be at least that long.
        int l0 = a.length;
        int l1 = a[0].length;
        // Output is transposed: line j lists a[0][j] to a[l0-1][j]. For the symmetric covariance,
        // this matches the rows.
        for (int j=0; j<l1; j++) {
            for (int i=0; i<l0-1; i++) {
                out.printf("%15.6g", a[i][j]);
            }
            out.printf("%15.6g\n", a[l0-1][j]);  
        }
        out.close();
    }
    catch (IOException e) { System.out.println("IOException = " + e); }
    }
    
    //  For making n-tuples: r90 is assumed to be double[n][m], bm is double[m]
    //  Prints bm, r90[v0], r90[v1], r90[v2], r90[v3], one per line
    public void printB(String s, double[][] r90, double[] bm, int v0, int v1, int v2, int v3) {
    // Writes five lines: the bin means, then the rows of variables v0 to v3 of r90.
    File file = new File (s);
    try { PrintStream out = new PrintStream(file);
    
        // The line length comes from bm, so each r90 row read must have at least that many
        // entries.
        int l0 = bm.length;
        for (int i=0; i<l0-1; i++) {
            out.printf("%15.6g", bm[i]);
        }
        out.printf("%15.6g\n", bm[l0-1]);  
        for (int i=0; i<l0-1; i++) {
            out.printf("%15.6g", r90[v0][i]);
        }
        out.printf("%15.6g\n", r90[v0][l0-1]);  
        for (int i=0; i<l0-1; i++) {
            out.printf("%15.6g", r90[v1][i]);
        }
        out.printf("%15.6g\n", r90[v1][l0-1]);  
        for (int i=0; i<l0-1; i++) {
            out.printf("%15.6g", r90[v2][i]);
        }
        out.printf("%15.6g\n", r90[v2][l0-1]);  
        for (int i=0; i<l0-1; i++) {
            out.printf("%15.6g", r90[v3][i]);
        }
        out.printf("%15.6g\n", r90[v3][l0-1]);  
        out.close();
    }
    catch (IOException e) { System.out.println("IOException = " + e); }
    }
}
