/*
 * Reads events from sets of three aligned number files (perfect, reconstructed and fitted jets)
 * and fills AIDA clouds that compare them. The constructor opens the three scanners for each set
 * and loads a 16x16 matrix from one file, then calls analyze itself, so building the object runs
 * the whole job. For each event, analyze reads 16 numbers per stream plus a chi-square from the
 * fitted stream. It turns them into four Lorentz vectors per stream and hands the lists to the
 * jet, residual and dijet fillers. Those fillers share the aida instance, the histogram prefix
 * pre, the entry argument mx and the matrix CM1.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import hep.physics.vec.BasicHepLorentzVector;
import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

public class AnalyzeFits extends Driver {
    /**
     * Runs set by set in order: set n is read until its perfect-jet stream runs out, its three
     * scanners are closed, and only then does set n+1 start.
     */
    protected void analyze() {
        for (int n=0; n<nf; n++)  {  // for each set of input files
            
            boolean done=false;
            while (!done) {
              // Each event holds four jets of four numbers each, stored as (x, y, z, energy); for
              // example, jet 1 sits at indices 4 to 7, and vp[7] is its energy.
              double[] vp = new double[16];
              double[] vr = new double[16];
              double[] vf = new double[16];
              // Reads one value from each of the three streams per step, so the three files must
              // stay in step token for token; only the perfect stream is checked for its end.
              for (int i=0; i<16; i++) {
                  try {
                       vp[i] = inp[n].nextDouble();
                  } catch (NoSuchElementException e)   {   
                        // nextDouble throws both at end of input and on a non-numeric token;
                        // hasNext tells the two apart, so only a true end finishes the file. If
                        // the perfect file ends partway through an event, the values already read
                        // for that event are dropped.
                        if (inp[n].hasNext()) throw e; // a token that is not a number, not the end
                        done = true;
                        break;
                  }
                  vr[i] = inr[n].nextDouble();  
                  vf[i] = inf[n].nextDouble();  
              }   
              // Closing happens here, after the last full event, and the break leaves the event
              // loop for this set.
              if (done) { // finished file
                inp[n].close();
                inr[n].close();
                inf[n].close();
                break;
              }
              // The fitted stream carries one extra number per event after its 16 jet values, so a
              // fitted file holds 17 values per event against 16 in the other two.
              double chisq = inf[n].nextDouble();
              List<HepLorentzVector> ipl = new ArrayList<HepLorentzVector>();  // make lists of jets - fresh list for each event
              List<HepLorentzVector> irl = new ArrayList<HepLorentzVector>();
              List<HepLorentzVector> ifl = new ArrayList<HepLorentzVector>();
              double totEP=0;

              for (int i=0; i<4; i++)  {
                  totEP                         += vp[i*4+3];
                  // BasicHepLorentzVector takes the time (energy) part first, so index i*4+3 moves
                  // to the front and the three momentum parts follow.
                  HepLorentzVector pjet         = new BasicHepLorentzVector(vp[i*4+3],vp[i*4+0],vp[i*4+1],vp[i*4+2]);
                  ipl.add(pjet);
                  HepLorentzVector rjet         = new BasicHepLorentzVector(vr[i*4+3],vr[i*4+0],vr[i*4+1],vr[i*4+2]);
                  irl.add(rjet);
                  HepLorentzVector fjet         = new BasicHepLorentzVector(vf[i*4+3],vf[i*4+0],vf[i*4+1],vf[i*4+2]);
                  ifl.add(fjet);
              }
              // The perfect and recon plots are gated by anp and anr, while the fit plots are
              // always filled; the perfect list is the reference for every comparison.
              if (anp)  analyzeJet(ipl, pre+" Perfect/");
              if (anr)  analyzeJet(irl, pre+" Recon/");
              analyzeJet(ifl, pre+" Fit/");
              if (anr)  analyzeJet(ipl, irl, pre+" Recon/");
              analyzeJet(ipl, ifl, pre+" Fit/");
              aida.cloud1D(pre+" Fit/Fit chisq",mx).fill(chisq);
              // Both residual sets use the same matrix CM1, so the fit is normalised by the same
              // widths whether it is compared with recon or with perfect jets.
              plotResiduals(irl, ifl, CM1, pre+" Fit/Resid to Recon/");
              plotResiduals(ipl, ifl, CM1, pre+" Fit/Resid to Perfect/");
              if (anr)  analyzeDijet(ipl, irl, pre+" Recon/Dijet/");
              analyzeDijet(ipl, ifl, pre+" Fit/Dijet/");
              // The chi-square cuts nest: an event with chisq 10 fills the plain, <40 and <15
              // dijet folders, while one with chisq 20 fills only the first two.
              if (chisq<40)  analyzeDijet(ipl, ifl, pre+" Fit/Dijet/chisq<40/");
              if (chisq<15)  analyzeDijet(ipl, ifl, pre+" Fit/Dijet/chisq<15/");

            }
        }
    }
    /**
     * Fills pulls: each difference rl minus pl is divided by the square root of a diagonal element
     * of cm. The matrix layout is energy at 0-3, theta at 4-7, phi at 8-11 and beta at 12-15,
     * offset by jet index; for example, jet 2's theta pull uses sqrt(cm[6][6]). The loop runs over
     * rl.size(), so pl needs at least as many entries, and more than four jets would step past the
     * 16x16 matrix.
     */
    public void plotResiduals(List<HepLorentzVector> pl, List<HepLorentzVector> rl, double[][] cm, String pre)  {
        // jt[i%2] sends even indices to "HE jet" and odd ones to "LE jet", so jets 0 and 2 share
        // one set of clouds and jets 1 and 3 share the other.
        String[] jt = {"HE jet", "LE jet"};
        for (int i=0; i<rl.size(); i++) {
            HepLorentzVector v = rl.get(i);
            HepLorentzVector p = pl.get(i);
            aida.cloud1D(pre+"Energy Residuals",mx).fill((v.t()-p.t())/Math.sqrt(cm[0+i][0+i]));
            // Beta is |p|/E for each vector, and the pull is the difference of the two betas.
            aida.cloud1D(pre+"Beta Residuals",mx).fill((v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t())/Math.sqrt(cm[12+i][12+i]));
            aida.cloud1D(pre+"Theta Residuals",mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]));
            // Each atan2 lies in (-pi, pi], so the raw difference can reach almost 2pi. For
            // example, 3.0 minus -3.0 gives 6.0, and since |6.0-2pi| is about 0.28 and smaller
            // than 6.0, the shift gives about -0.28.
            double dphi = Math.atan2(v.v3().y(),v.v3().x()) -  Math.atan2(p.v3().y(),p.v3().x());
            //map -2pi to 2pi onto -pi to pi
            if (Math.abs(dphi+2*Math.PI)<Math.abs(dphi)) dphi+=2*Math.PI;
            if (Math.abs(dphi-2*Math.PI)<Math.abs(dphi)) dphi-=2*Math.PI;
            aida.cloud1D(pre+"Phi Residuals",mx).fill((dphi)/Math.sqrt(cm[8+i][8+i]));

            // The same four pulls are filed three times: pooled over all jets, per jet index, and
            // per HE/LE group.
            aida.cloud1D(pre+"Jet "+i+" Energy Residuals",mx).fill((v.t()-p.t())/Math.sqrt(cm[0+i][0+i]));
            aida.cloud1D(pre+"Jet "+i+" Beta Residuals",mx).fill((v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t())/Math.sqrt(cm[12+i][12+i]));
            aida.cloud1D(pre+"Jet "+i+" Theta Residuals",mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]));
            aida.cloud1D(pre+"Jet "+i+" Phi Residuals",mx).fill((dphi)/Math.sqrt(cm[8+i][8+i]));

            aida.cloud1D(pre+jt[i%2]+" Energy Residuals",mx).fill((v.t()-p.t())/Math.sqrt(cm[0+i][0+i]));
            aida.cloud1D(pre+jt[i%2]+" Beta Residuals",mx).fill((v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t())/Math.sqrt(cm[12+i][12+i]));
            aida.cloud1D(pre+jt[i%2]+" Theta Residuals",mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]));
            aida.cloud1D(pre+jt[i%2]+" Phi Residuals",mx).fill((dphi)/Math.sqrt(cm[8+i][8+i]));
        }
    }
    /**
     * Pairs jets 0+1 and 2+3 into two dijets, so both lists need at least four entries in that
     * fixed order. The folders named Perfect and Recon hold pl and rl whatever is passed, so when
     * the fit list comes in as rl its dijets land under Recon.
     */
    public void analyzeDijet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre)  {
        HepLorentzVector[] pL = new HepLorentzVector[2];  
        HepLorentzVector[] rL = new HepLorentzVector[2];  
        pL[0] = VecOp.add(pl.get(0),pl.get(1));
        pL[1] = VecOp.add(pl.get(2),pl.get(3));
        rL[0] = VecOp.add(rl.get(0),rl.get(1));
        rL[1] = VecOp.add(rl.get(2),rl.get(3));
        for (int j=0; j<2; j++) {
            aida.cloud1D(pre+"Perfect/Dijet E", mx).fill(pL[j].t());
            aida.cloud1D(pre+"Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
            aida.cloud1D(pre+"Perfect/Dijet Beta", mx).fill(pL[j].v3().magnitude()/pL[j].t());
            // For a Lorentz vector, magnitude() gives the four-vector length, which is filed here
            // as the dijet mass, while v3().magnitude() is the momentum.
            aida.cloud1D(pre+"Perfect/Dijet M", mx).fill(pL[j].magnitude());
            aida.cloud1D(pre+"Recon/Dijet E", mx).fill(rL[j].t());
            aida.cloud1D(pre+"Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
            aida.cloud1D(pre+"Recon/Dijet Beta", mx).fill(rL[j].v3().magnitude()/rL[j].t());
            aida.cloud1D(pre+"Recon/Dijet M", mx).fill(rL[j].magnitude());
            aida.cloud1D(pre+"Recon-Perfect/dDijet E", mx).fill(rL[j].t()-pL[j].t());
            aida.cloud1D(pre+"Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude()-pL[j].v3().magnitude());
            aida.cloud1D(pre+"Recon-Perfect/dDijet Beta", mx).fill(rL[j].v3().magnitude()/rL[j].t()-pL[j].v3().magnitude()/pL[j].t());
            aida.cloud1D(pre+"Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude()-pL[j].magnitude());
            aida.cloud1D(pre+"Perfect/Dijet"+j+" E", mx).fill(pL[j].t());
            aida.cloud1D(pre+"Perfect/Dijet"+j+" P", mx).fill(pL[j].v3().magnitude());
            aida.cloud1D(pre+"Perfect/Dijet"+j+" M", mx).fill(pL[j].magnitude());
            aida.cloud1D(pre+"Recon/Dijet"+j+" E", mx).fill(rL[j].t());
            aida.cloud1D(pre+"Recon/Dijet"+j+" P", mx).fill(rL[j].v3().magnitude());
            aida.cloud1D(pre+"Recon/Dijet"+j+" M", mx).fill(rL[j].magnitude());
            aida.cloud1D(pre+"Recon-Perfect/dDijet"+j+" E", mx).fill(rL[j].t()-pL[j].t());
            aida.cloud1D(pre+"Recon-Perfect/dDijet"+j+" P", mx).fill(rL[j].v3().magnitude()-pL[j].v3().magnitude());
            aida.cloud1D(pre+"Recon-Perfect/dDijet"+j+" M", mx).fill(rL[j].magnitude()-pL[j].magnitude());

            // The cut sums the energies of both perfect dijets, which is the total energy of all
            // four reference jets. It has the same outcome for j=0 and j=1, so an event either
            // passes for both dijets or for neither.
            if (pL[0].t()+pL[1].t() > 999) {
                aida.cloud1D(pre+"cut/Perfect/Dijet E", mx).fill(pL[j].t());
                aida.cloud1D(pre+"cut/Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
                aida.cloud1D(pre+"cut/Perfect/Dijet M", mx).fill(pL[j].magnitude());
                aida.cloud1D(pre+"cut/Recon/Dijet E", mx).fill(rL[j].t());
                aida.cloud1D(pre+"cut/Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
                aida.cloud1D(pre+"cut/Recon/Dijet M", mx).fill(rL[j].magnitude());
                aida.cloud1D(pre+"cut/Recon-Perfect/dDijet E", mx).fill(rL[j].t()-pL[j].t());
                aida.cloud1D(pre+"cut/Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude()-pL[j].v3().magnitude());
                aida.cloud1D(pre+"cut/Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude()-pL[j].magnitude());
                aida.cloud1D(pre+"cut/Perfect/Dijet"+j+" E", mx).fill(pL[j].t());
                aida.cloud1D(pre+"cut/Perfect/Dijet"+j+" P", mx).fill(pL[j].v3().magnitude());
                aida.cloud1D(pre+"cut/Perfect/Dijet"+j+" M", mx).fill(pL[j].magnitude());
                aida.cloud1D(pre+"cut/Recon/Dijet"+j+" E", mx).fill(rL[j].t());
                aida.cloud1D(pre+"cut/Recon/Dijet"+j+" P", mx).fill(rL[j].v3().magnitude());
                aida.cloud1D(pre+"cut/Recon/Dijet"+j+" M", mx).fill(rL[j].magnitude());
                aida.cloud1D(pre+"cut/Recon-Perfect/dDijet"+j+" E", mx).fill(rL[j].t()-pL[j].t());
                aida.cloud1D(pre+"cut/Recon-Perfect/dDijet"+j+" P", mx).fill(rL[j].v3().magnitude()-pL[j].v3().magnitude());
                aida.cloud1D(pre+"cut/Recon-Perfect/dDijet"+j+" M", mx).fill(rL[j].magnitude()-pL[j].magnitude());
            }
        }
        // These 2D clouds get one entry per event, pairing the mass of dijet 0 with that of dijet
        // 1, unlike the 1D clouds above, which get two entries.
        aida.cloud2D(pre+"Recon/Dijet M2 vs M1", mx).fill(rL[0].magnitude(),rL[1].magnitude());
        aida.cloud2D(pre+"Perfect/Dijet M2 vs M1", mx).fill(pL[0].magnitude(),pL[1].magnitude());
        if (pL[0].t()+pL[1].t() > 999) {
            aida.cloud2D(pre+"cut/Recon/Dijet M2 vs M1", mx).fill(rL[0].magnitude(),rL[1].magnitude());
            aida.cloud2D(pre+"cut/Perfect/Dijet M2 vs M1", mx).fill(pL[0].magnitude(),pL[1].magnitude());
        }
    }
    /**
     * Fills plain differences rl minus pl, with no matrix scaling, pooled, per jet and per HE/LE
     * group; as in the residual code, pl must be at least as long as rl.
     */
    public void analyzeJet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre)  {
        String[] jt = {"HE jet", "LE jet"};
        for (int i=0; i<rl.size(); i++) {
            HepLorentzVector v = rl.get(i);
            HepLorentzVector p = pl.get(i);
            aida.cloud1D(pre+"delta Energy",mx).fill(v.t()-p.t());
            aida.cloud1D(pre+"delta Momentum",mx).fill(v.v3().magnitude()-p.v3().magnitude());
            aida.cloud1D(pre+"delta Mass",mx).fill(v.magnitude()-p.magnitude());
            aida.cloud1D(pre+"delta Beta",mx).fill(v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t());
            // acos(z/|p|) gives a polar angle in [0, pi], so a vector with zero momentum gives NaN
            // here and in the beta entries.
            aida.cloud1D(pre+"delta Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
            double dphi = Math.atan2(v.v3().y(),v.v3().x()) -  Math.atan2(p.v3().y(),p.v3().x());
            //map -2pi to 2pi onto -pi to pi
            if (Math.abs(dphi+2*Math.PI)<Math.abs(dphi)) dphi+=2*Math.PI;
            if (Math.abs(dphi-2*Math.PI)<Math.abs(dphi)) dphi-=2*Math.PI;
            aida.cloud1D(pre+"delta Phi",mx).fill(dphi);
            // The E-P difference expands to (Ev - |pv|) - (Ep - |pp|); for example,
            // (50-48)-(52-51) gives 1.
            aida.cloud1D(pre+"delta E-P",mx).fill(v.t()-v.v3().magnitude()-p.t()+p.v3().magnitude());
            
            aida.cloud1D(pre+"Jet "+i+" delta Energy",mx).fill(v.t()-p.t());
            aida.cloud1D(pre+"Jet "+i+" delta Momentum",mx).fill(v.v3().magnitude()-p.v3().magnitude());
            aida.cloud1D(pre+"Jet "+i+" delta Mass",mx).fill(v.magnitude()-p.magnitude());
            aida.cloud1D(pre+"Jet "+i+" delta Beta",mx).fill(v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t());
            aida.cloud1D(pre+"Jet "+i+" delta Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
            aida.cloud1D(pre+"Jet "+i+" delta Phi",mx).fill(dphi);
            aida.cloud1D(pre+"Jet "+i+" delta E-P",mx).fill(v.t()-v.v3().magnitude()-p.t()+p.v3().magnitude());
            
            aida.cloud1D(pre+jt[i%2]+" delta Energy",mx).fill(v.t()-p.t());
            aida.cloud1D(pre+jt[i%2]+" delta Momentum",mx).fill(v.v3().magnitude()-p.v3().magnitude());
            aida.cloud1D(pre+jt[i%2]+" delta Mass",mx).fill(v.magnitude()-p.magnitude());
            aida.cloud1D(pre+jt[i%2]+" delta Beta",mx).fill(v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t());
            aida.cloud1D(pre+jt[i%2]+" delta Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
            aida.cloud1D(pre+jt[i%2]+" delta Phi",mx).fill(dphi);
            aida.cloud1D(pre+jt[i%2]+" delta E-P",mx).fill(v.t()-v.v3().magnitude()-p.t()+p.v3().magnitude());
        }
    }
    /**
     * Fills absolute values for one list, pooled, per jet index and per HE/LE group; phi is filed
     * raw in atan2's (-pi, pi] range.
     */
    public void analyzeJet(List<HepLorentzVector> rl, String pre)  {
        String[] jt = {"HE jet", "LE jet"};
        for (int i=0; i<rl.size(); i++) {
            HepLorentzVector v = rl.get(i);
            aida.cloud1D(pre+"Energy",mx).fill(v.t());
            aida.cloud1D(pre+"Momentum",mx).fill(v.v3().magnitude());
            aida.cloud1D(pre+"Mass",mx).fill(v.magnitude());
            aida.cloud1D(pre+"Beta",mx).fill(v.v3().magnitude()/v.t());
            aida.cloud1D(pre+"Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
            aida.cloud1D(pre+"Phi",mx).fill(Math.atan2(v.v3().y(),v.v3().x()));
            aida.cloud1D(pre+"E-P",mx).fill(v.t() - v.v3().magnitude());
            
            aida.cloud1D(pre+"Jet "+i+" Energy",mx).fill(v.t());
            aida.cloud1D(pre+"Jet "+i+" Momentum",mx).fill(v.v3().magnitude());
            aida.cloud1D(pre+"Jet "+i+" Mass",mx).fill(v.magnitude());
            aida.cloud1D(pre+"Jet "+i+" Beta",mx).fill(v.v3().magnitude()/v.t());
            aida.cloud1D(pre+"Jet "+i+" Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
            aida.cloud1D(pre+"Jet "+i+" Phi",mx).fill(Math.atan2(v.v3().y(),v.v3().x()));
            aida.cloud1D(pre+"Jet "+i+" E-P",mx).fill(v.t() - v.v3().magnitude());
            
            aida.cloud1D(pre+jt[i%2]+" Energy",mx).fill(v.t());
            aida.cloud1D(pre+jt[i%2]+" Momentum",mx).fill(v.v3().magnitude());
            aida.cloud1D(pre+jt[i%2]+" Mass",mx).fill(v.magnitude());
            aida.cloud1D(pre+jt[i%2]+" Beta",mx).fill(v.v3().magnitude()/v.t());
            aida.cloud1D(pre+jt[i%2]+" Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
            aida.cloud1D(pre+jt[i%2]+" Phi",mx).fill(Math.atan2(v.v3().y(),v.v3().x()));
            aida.cloud1D(pre+jt[i%2]+" E-P",mx).fill(v.t() - v.v3().magnitude());
        }
    }
    /**
     * The name arrays are parallel: set i uses pnames[i], rnames[i] and fnames[i], and nf comes
     * from pnames alone, so the other two arrays need at least that many entries. A file that
     * fails to open aborts construction with an UncheckedIOException.
     */
    public AnalyzeFits(String[] pnames, String[] rnames, String[] fnames, String cmname, String pr, boolean ap, boolean ar) {
        anp=ap;
        anr=ar;
        pre=pr;
        nf = pnames.length;

        inp = new Scanner[nf];
		inr = new Scanner[nf];
		inf = new Scanner[nf];
        for (int i=0; i<nf; i++) {

            File file           =   new File(pnames[i]);
            try       {  inp[i]  = new Scanner(new FileInputStream(file));  }
            catch (IOException e)       {     throw new UncheckedIOException(e);    }
            File file2          =   new File(rnames[i]);
            try       {  inr[i]  = new Scanner(new FileInputStream(file2));  }
            catch (IOException e)       {     throw new UncheckedIOException(e);    }
            File file3          =   new File(fnames[i]);
            try       {  inf[i]  = new Scanner(new FileInputStream(file3));        }
            catch (IOException e)       {     throw new UncheckedIOException(e);    }
            // The matrix file is read again on each pass into a fresh CM1; since cmname never
            // changes, every set ends up sharing the same values.
            CM1 = new double[16][16];
            File filecm1		=	new File(cmname);
            try       {  cm   	=   new Scanner(new FileInputStream(filecm1));      }
            catch (IOException e) 		{	  throw new UncheckedIOException(e);  }
            // The matrix is read in row-major order, as 256 numbers.
            for (int j=0; j<16; j++) for (int k=0; k<16; k++)     CM1[j][k]=cm.nextDouble();
            cm.close();
        }
        // analyze runs inside the constructor, so all reading and filling is done before the
        // constructor returns.
        analyze();
        
    }
    
    /**
     * This shared AIDA instance receives every cloud, keyed by its full path string, so repeated
     * names across events add to the same cloud.
     */
    private AIDA aida = AIDA.defaultInstance();
    /**
     * This value is passed as the size argument in every cloud1D and cloud2D call.
     */
    int     mx = 10000000;
    /**
     * One scanner per set in each array, indexed by set number n; each is closed once its set's
     * perfect stream ends.
     */
    Scanner[] inp,
            inr,
            inf;
    /**
     * Used only while the constructor reads the matrix, and closed right after.
     */
    Scanner cm;
    /**
     * Diagonal indexed by quantity block plus jet index, as used by plotResiduals.
     */
    double[][] CM1;
    int nf;

    /**
     * Put before each folder name with a space added, e.g. pre+" Fit/".
     */
    String pre;
    
	/**
	 * anp turns on the perfect-only jet plots; anr turns on every recon plot.
	 */
	boolean anp,
            anr;

}
