/*
 * Compares four-jet four-vectors, event by event, across one reference set, three reconstruction
 * sets and two fitted sets per reconstruction set. These are read as whitespace-separated numbers
 * from ten text files opened in the constructor, together with three 16×16 matrices. Each process
 * call consumes the next 16 numbers from every file and one extra value from each of the six fit
 * files, so all files must hold their records in the same event order as the event stream. The
 * event's own jet collections serve only to check that the reference file and the first
 * reconstruction file are still in step. The helper methods then fill AIDA clouds with per-jet
 * values, differences, dijet sums and differences scaled by matrix diagonals, and suspend closes
 * the per-event files.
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
import java.util.Scanner;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

/**
 *
 * Reads perfect, reconstructed and fitted 4 jet four-vectors from data files
 * and fills comparison and residual plots.
 *
 */
public class Analyze4JetEventsFromStripWithFits extends Driver
{
  /**
   * Clouds are looked up by their path string, so the same prefix plus name feeds the same cloud
   * on every event.
   */
  private AIDA aida = AIDA.defaultInstance();

  /**
   * Passed as the maximum-entries argument of every cloud1D call in this class.
   */
  int mx = 10000000;

  /**
   * Per-event readers that process advances together. Only inp and inr1 are checked against the
   * event; the others are not checked, so they stay aligned only if every file has the same record
   * layout.
   */
  Scanner inp;
  Scanner inr1;
  Scanner inr2;
  Scanner inr3;
  Scanner inf1;
  Scanner inf2;
  Scanner inf3;
  Scanner infd1;
  Scanner infd2;
  Scanner infd3;
  /**
   * Used only inside the constructor to fill CM1 to CM3, and closed there.
   */
  Scanner cm1;
  Scanner cm2;
  Scanner cm3;

  /**
   * plotResiduals reads only the diagonals of these matrices: index i for energy, 4+i for theta,
   * 8+i for phi and 12+i for beta of jet i. CM1 goes with the set 1 files, CM2 with set 2 and CM3
   * with set 3.
   */
  double[][] CM1;
  double[][] CM2;
  double[][] CM3;

  /**
   * Largest allowed absolute gap between a file energy and the event energy of the same jet. For
   * example, 100.0004 against 100.0 differs by 0.0004 and passes, while 100.002 against 100.0
   * fails.
   */
  double acc = .001;

  /**
   * Matched exactly, through compareTo returning 0, against each collection's metadata name in
   * process.
   */
  String perfectJetListName;
  String reconJetListName;

  public Analyze4JetEventsFromStripWithFits()
    {
      perfectJetListName = "PerfectJets";
      reconJetListName = "PandoraPFOCollectionFullE4Jet";

      // Files are opened relative to the working directory. A failed open stops the construction
      // with its error.
      File file = new File("Perfect4Vectors2.dat");
      try { inp = new Scanner(new FileInputStream(file)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file2 = new File("Reconstructed4Vectors2.dat");
      try { inr1 = new Scanner(new FileInputStream(file2)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file3 = new File("OrFit4Vectors.dat");
      try { inf1 = new Scanner(new FileInputStream(file3)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file3a = new File("OrFit4VectorsD.dat");
      try { infd1 = new Scanner(new FileInputStream(file3a)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file4 = new File("EcorrRecon4Vectors2.dat");
      try { inr2 = new Scanner(new FileInputStream(file4)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file5 = new File("EcorrFit4Vectors.dat");
      try { inf2 = new Scanner(new FileInputStream(file5)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file5a = new File("EcorrFit4VectorsD.dat");
      try { infd2 = new Scanner(new FileInputStream(file5a)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file6 = new File("PedCorrRecon4Vectors2.dat");
      try { inr3 = new Scanner(new FileInputStream(file6)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file7 = new File("PedCorrFit4Vectors.dat");
      try { inf3 = new Scanner(new FileInputStream(file7)); }
      catch (IOException e) { throw new UncheckedIOException(e); }

      File file8 = new File("PedCorrFit4VectorsD.dat");
      try { infd3 = new Scanner(new FileInputStream(file8)); }
      catch (IOException e) { throw new UncheckedIOException(e); }


      // Each matrix is read row by row as 256 numbers before any event is seen. A short file makes
      // nextDouble throw NoSuchElementException and stops construction.
      CM1 = new double[16][16];
      File filecm1 = new File("OrReconCMETPhB2.dat");
      try { cm1 = new Scanner(new FileInputStream(filecm1)); }
      catch (IOException e) { throw new UncheckedIOException(e); }
      for (int i=0; i<16; i++)
	{
	  for (int j=0; j<16; j++)
	    {
	      CM1[i][j] = cm1.nextDouble();
	    }
	}
      cm1.close();

      CM2 = new double[16][16];
      File filecm2 = new File("EcorrReconCMETPhB2.dat");
      try { cm2 = new Scanner(new FileInputStream(filecm2)); }
      catch (IOException e) { throw new UncheckedIOException(e); }
      for (int i=0; i<16; i++)
	{
	  for (int j=0; j<16; j++)
	    {
	      CM2[i][j] = cm2.nextDouble();
	    }
	}
      cm2.close();

      CM3 = new double[16][16];
      File filecm3 = new File("PedCorrReconCMETPhB2.dat");
      try { cm3 = new Scanner(new FileInputStream(filecm3)); }
      catch (IOException e) { throw new UncheckedIOException(e); }
      for (int i=0; i<16; i++)
	{
	  for (int j=0; j<16; j++)
	    {
	      CM3[i][j] = cm3.nextDouble();
	    }
	}
      cm3.close();
    }

  /**
   * Steps run in a fixed order: locate the event collections, read this event's record from all
   * ten files, check sync, then fill the clouds.
   */
  protected void process(EventHeader event)
  {
    List<List<ReconstructedParticle>> all = event.get(ReconstructedParticle.class);
    List<ReconstructedParticle> pl = new ArrayList(); //perfect jets
    List<ReconstructedParticle> rl = new ArrayList(); //reconstructed jets
    String pln = perfectJetListName;
    String rln = reconJetListName;
    // If several collections share a name, the last one wins. If none matches, the list stays
    // empty and the get calls below throw IndexOutOfBoundsException.
    for (List<ReconstructedParticle>l : all)
      {
	if (event.getMetaData(l).getName().compareTo(rln)==0) rl = l;
	if (event.getMetaData(l).getName().compareTo(pln)==0) pl = l;
      }
    List<HepLorentzVector> pll = new ArrayList();
    List<HepLorentzVector> rll = new ArrayList();
    // Only the first four particles of each collection are used; they are compared below with the
    // four jets of each file record.
    for(int i = 0; i < 4; i++)
      {
	pll.add( new BasicHepLorentzVector(pl.get(i).getEnergy(),pl.get(i).getMomentum() ) );
	rll.add( new BasicHepLorentzVector(rl.get(i).getEnergy(),rl.get(i).getMomentum() ) );
      }


    double vp[] = new double[16];
    double vr1[] = new double[16];
    double vr2[] = new double[16];
    double vr3[] = new double[16];
    double vf1[] = new double[16];
    double vf2[] = new double[16];
    double vf3[] = new double[16];
    double vfd1[] = new double[16];
    double vfd2[] = new double[16];
    double vfd3[] = new double[16];
    // On each pass one number is taken from every file, so after the loop each file has given
    // exactly 16 numbers for this event.
    for(int i = 0; i < 16; i++)
      {
	vp[i] = inp.nextDouble();
	vr1[i] = inr1.nextDouble();
	vf1[i] = inf1.nextDouble();
	vfd1[i] = infd1.nextDouble();
	vr2[i] = inr2.nextDouble();
	vf2[i] = inf2.nextDouble();
	vfd2[i] = infd2.nextDouble();
	vr3[i] = inr3.nextDouble();
	vf3[i] = inf3.nextDouble();
	vfd3[i] = infd3.nextDouble();
      }

    // Each fit file holds a 17th value per event, read after its 16 components. Dropping these
    // reads would shift every later event in those six files by one number.
    double chisq1 = inf1.nextDouble();
    double chid1 = infd1.nextDouble();
    double chisq2 = inf2.nextDouble();
    double chid2 = infd2.nextDouble();
    double chisq3 = inf3.nextDouble();
    double chid3 = infd3.nextDouble();

    List<HepLorentzVector> ipl = new ArrayList();
    List<HepLorentzVector> ir1l = new ArrayList();
    List<HepLorentzVector> if1l = new ArrayList();
    List<HepLorentzVector> ifd1l = new ArrayList();
    List<HepLorentzVector> ir2l = new ArrayList();
    List<HepLorentzVector> if2l = new ArrayList();
    List<HepLorentzVector> ifd2l = new ArrayList();
    List<HepLorentzVector> ir3l = new ArrayList();
    List<HepLorentzVector> if3l = new ArrayList();
    List<HepLorentzVector> ifd3l = new ArrayList();
    double totEP = 0;
    // Record layout per jet i: entries 4i, 4i+1 and 4i+2 are momentum x, y and z, and 4i+3 is the
    // energy, which goes first to the BasicHepLorentzVector constructor. For jet 2, the energy is
    // at index 11.
    for(int i = 0; i < 4; i++)
      {
	totEP += vp[4*i+3];
	ipl.add(new BasicHepLorentzVector(vp[4*i+3],vp[4*i+0],vp[4*i+1],vp[4*i+2]));
	ir1l.add(new BasicHepLorentzVector(vr1[4*i+3],vr1[4*i+0],vr1[4*i+1],vr1[4*i+2]));
	if1l.add(new BasicHepLorentzVector(vf1[4*i+3],vf1[4*i+0],vf1[4*i+1],vf1[4*i+2]));
	ifd1l.add(new BasicHepLorentzVector(vfd1[4*i+3],vfd1[4*i+0],vfd1[4*i+1],vfd1[4*i+2]));
	ir2l.add(new BasicHepLorentzVector(vr2[4*i+3],vr2[4*i+0],vr2[4*i+1],vr2[4*i+2]));
	if2l.add(new BasicHepLorentzVector(vf2[4*i+3],vf2[4*i+0],vf2[4*i+1],vf2[4*i+2]));
	ifd2l.add(new BasicHepLorentzVector(vfd2[4*i+3],vfd2[4*i+0],vfd2[4*i+1],vfd2[4*i+2]));
	ir3l.add(new BasicHepLorentzVector(vr3[4*i+3],vr3[4*i+0],vr3[4*i+1],vr3[4*i+2]));
	if3l.add(new BasicHepLorentzVector(vf3[4*i+3],vf3[4*i+0],vf3[4*i+1],vf3[4*i+2]));
	ifd3l.add(new BasicHepLorentzVector(vfd3[4*i+3],vfd3[4*i+0],vfd3[4*i+1],vfd3[4*i+2]));
	// Only energies of the reference set and reconstruction set 1 are compared with the event. The
	// first mismatch prints both values and throws, so misaligned records are never plotted.
	if(Math.abs(ipl.get(i).t()-pll.get(i).t())>acc )
	  {
	    System.out.println("Out of sync: Eevp,Ereadp = "+pll.get(i).t()+", "+ipl.get(i).t()+": Aborting");
	    throw new RuntimeException("Out of sync");
	  }
	if(Math.abs(ir1l.get(i).t()-rll.get(i).t())>acc )
	  {
	    System.out.println("Out of sync: Eevr,Ereadr = "+rll.get(i).t()+", "+ir1l.get(i).t()+": Aborting");
	    throw new RuntimeException("Out of sync");
	  }
      }


    // Single-list calls plot absolute quantities per set. The two-list calls further down plot
    // differences from the reference set under the same folder prefixes.
    analyzeJet(ipl, "Perfect Recon/");

    analyzeJet(ir1l, "Original Recon/");
    analyzeJet(if1l, "4CF Recon/");
    analyzeJet(ifd1l, "4CFD Recon/");

    analyzeJet(ir2l, "Ecorr Recon/");
    analyzeJet(if2l, "Ecorr 4CF Recon/");
    analyzeJet(ifd2l, "Ecorr 4CFD Recon/");

    analyzeJet(ir3l, "PedCorr Recon/");
    analyzeJet(if3l, "PedCorr 4CF Recon/");
    analyzeJet(ifd3l, "PedCorr 4CFD Recon/");

    analyzeJet(ipl, ir1l, "Original Recon/");
    analyzeJet(ipl, if1l, "4CF Recon/");
    analyzeJet(ipl, ifd1l, "4CFD Recon/");

    analyzeJet(ipl, ir2l, "Ecorr Recon/");
    analyzeJet(ipl, if2l, "Ecorr 4CF Recon/");
    analyzeJet(ipl, ifd2l, "Ecorr 4CFD Recon/");

    analyzeJet(ipl, ir3l, "PedCorr Recon/");
    analyzeJet(ipl, if3l, "PedCorr 4CF Recon/");
    analyzeJet(ipl, ifd3l, "PedCorr 4CFD Recon/");

    // Jets are paired by position in both lists, so dijet results depend on the files listing jets
    // in the same order.
    analyzeDijet(ipl, ir1l, "Original Recon/Dijet/");
    analyzeDijet(ipl, if1l, "4CF Recon/Dijet/");
    analyzeDijet(ipl, ifd1l, "4CFD Recon/Dijet/");

    analyzeDijet(ipl, ir2l, "Ecorr Recon/Dijet/");
    analyzeDijet(ipl, if2l, "Ecorr 4CF Recon/Dijet/");
    analyzeDijet(ipl, ifd2l, "Ecorr 4CFD Recon/Dijet/");

    analyzeDijet(ipl, ir3l, "PedCorr Recon/Dijet/");
    analyzeDijet(ipl, if3l, "PedCorr 4CF Recon/Dijet/");
    analyzeDijet(ipl, ifd3l, "PedCorr 4CFD Recon/Dijet/");

    // Fit chi-square values read after the vector components, one cloud per fit file.
    aida.cloud1D("4CF Recon/Fit chisq", mx).fill(chisq1);
    aida.cloud1D("4CFD Recon/Fit chisq", mx).fill(chid1);

    aida.cloud1D("Ecorr 4CF Recon/Fit chisq", mx).fill(chisq2);
    aida.cloud1D("Ecorr 4CFD Recon/Fit chisq", mx).fill(chid2);

    aida.cloud1D("PedCorr 4CF Recon/Fit chisq", mx).fill(chisq3);
    aida.cloud1D("PedCorr 4CFD Recon/Fit chisq", mx).fill(chid3);

    // Each fit set's residuals are taken against the reconstruction set with the same index, and
    // later against the reference set. Both use that index's matrix.
    plotResiduals(ir1l, if1l, CM1, "4CF Recon/Resid to OrRecon/");
    plotResiduals(ir1l, ifd1l, CM1, "4CFD Recon/Resid to OrRecon/");

    plotResiduals(ir2l, if2l, CM2, "Ecorr 4CF Recon/Resid to EcorrRecon/");
    plotResiduals(ir2l, ifd2l, CM2, "Ecorr 4CFD Recon/Resid to EcorrRecon/");

    plotResiduals(ir3l, if3l, CM3, "PedCorr 4CF Recon/Resid to PedCorrRecon/");
    plotResiduals(ir3l, ifd3l, CM3, "PedCorr 4CFD Recon/Resid to PedCorrRecon/");


    plotResiduals(ipl, if1l, CM1, "4CF Recon/Resid to Perfect/");
    plotResiduals(ipl, ifd1l, CM1, "4CFD Recon/Resid to Perfect/");

    plotResiduals(ipl, if2l, CM2, "Ecorr 4CF Recon/Resid to Perfect/");
    plotResiduals(ipl, ifd2l, CM2, "Ecorr 4CFD Recon/Resid to Perfect/");

    plotResiduals(ipl, if3l, CM3, "PedCorr 4CF Recon/Resid to Perfect/");
    plotResiduals(ipl, ifd3l, CM3, "PedCorr 4CFD Recon/Resid to Perfect/");

    // Reconstruction sets are scaled by the same matrices as their fits.
    plotResiduals(ipl, ir1l, CM1, "Original Recon/Resid to Perfect/");
    plotResiduals(ipl, ir2l, CM2, "Ecorr Recon/Resid to Perfect/");
    plotResiduals(ipl, ir3l, CM3, "PedCorr Recon/Resid to Perfect/");
  }

  /**
   * Closes only the ten per-event Scanners, then calls super.suspend(). A later process call would
   * fail, since a closed Scanner throws IllegalStateException.
   */
  protected void suspend()
  {
    inp.close();
    inr1.close();
    inf1.close();
    infd1.close();
    inr2.close();
    inf2.close();
    infd2.close();
    inr3.close();
    inf3.close();
    infd3.close();
    super.suspend();
  }

  /**
   * Fills pulls: each difference between the rl and pl vectors of jet i is divided by the square
   * root of the matching diagonal element of cm. For example, energies 105 and 100 with cm[0][0] =
   * 6.25 give (105-100)/2.5 = 2.0. The loop runs to rl.size(), so pl needs at least as many
   * entries, and a zero diagonal element yields an infinite or NaN entry.
   */
  public void plotResiduals(List<HepLorentzVector> pl, List<HepLorentzVector> rl, double[][] cm, String pre)
  {
    for(int i=0; i<rl.size(); i++)
      {
	HepLorentzVector v = rl.get(i);
	HepLorentzVector p = pl.get(i);
	aida.cloud1D(pre+"Energy Residuals", mx).fill((v.t()-p.t())/Math.sqrt(cm[i][i]));
	// Beta is |p|/E; a zero energy in either vector gives an infinite or NaN value.
	aida.cloud1D(pre+"Beta Residuals", mx).fill((v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t())/Math.sqrt(cm[12+i][12+i]));
	// Polar angle from acos(z/|p|), in [0, π]. A vector with zero momentum gives NaN.
	aida.cloud1D(pre+"Theta Residuals", mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]));
	// Azimuth from atan2(y, x), in (-π, π], so the unwrapped difference lies in (-2π, 2π).
	aida.cloud1D(pre+"Phi Residuals", mx).fill((Math.atan2(v.v3().y(),v.v3().x())-Math.atan2(p.v3().y(),p.v3().x()))/Math.sqrt(cm[8+i][8+i]));

	// Same four values again, split into one cloud per jet index.
	aida.cloud1D(pre+"Jet "+i+" Energy Residuals", mx).fill((v.t()-p.t())/Math.sqrt(cm[i][i]));
	aida.cloud1D(pre+"Jet "+i+" Beta Residuals", mx).fill((v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t())/Math.sqrt(cm[12+i][12+i]));
	aida.cloud1D(pre+"Jet "+i+" Theta Residuals", mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]));
	aida.cloud1D(pre+"Jet "+i+" Phi Residuals", mx).fill((Math.atan2(v.v3().y(),v.v3().x())-Math.atan2(p.v3().y(),p.v3().x()))/Math.sqrt(cm[8+i][8+i]));
      }
  }

  /**
   * Sums jets 0+1 and 2+3 of each list into two dijets. It plots their energy, their momentum
   * magnitude and the summed four-vector's magnitude() (filed as M) for the reference list, the
   * compared list and their difference, both pooled and per dijet index.
   */
  public void analyzeDijet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre)
  {
    HepLorentzVector[] pL = new HepLorentzVector[2];
    HepLorentzVector[] rL = new HepLorentzVector[2];
    pL[0] = VecOp.add(pl.get(0),pl.get(1));
    pL[1] = VecOp.add(pl.get(2),pl.get(3));
    rL[0] = VecOp.add(rl.get(0),rl.get(1));
    rL[1] = VecOp.add(rl.get(2),rl.get(3));

    for(int j=0; j<2; j++)
      {
	// Pooled clouds collect both dijets of every event.
	aida.cloud1D(pre+"Perfect/Dijet E", mx).fill(pL[j].t());
	aida.cloud1D(pre+"Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
	aida.cloud1D(pre+"Perfect/Dijet M", mx).fill(pL[j].magnitude());

	aida.cloud1D(pre+"Recon/Dijet E", mx).fill(rL[j].t());
	aida.cloud1D(pre+"Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
	aida.cloud1D(pre+"Recon/Dijet M", mx).fill(rL[j].magnitude());

	aida.cloud1D(pre+"Recon-Perfect/dDijet E", mx).fill(rL[j].t()-pL[j].t());
	aida.cloud1D(pre+"Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude()-pL[j].v3().magnitude());
	aida.cloud1D(pre+"Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude()-pL[j].magnitude());

	// Per-index clouds keep dijet 0 and dijet 1 apart.
	aida.cloud1D(pre+"Perfect/Dijet"+j+" E", mx).fill(pL[j].t());
	aida.cloud1D(pre+"Perfect/Dijet"+j+" P", mx).fill(pL[j].v3().magnitude());
	aida.cloud1D(pre+"Perfect/Dijet"+j+" M", mx).fill(pL[j].magnitude());

	aida.cloud1D(pre+"Recon/Dijet"+j+" E", mx).fill(rL[j].t());
	aida.cloud1D(pre+"Recon/Dijet"+j+" P", mx).fill(rL[j].v3().magnitude());
	aida.cloud1D(pre+"Recon/Dijet"+j+" M", mx).fill(rL[j].magnitude());

	aida.cloud1D(pre+"Recon-Perfect/dDijet"+j+" E", mx).fill(rL[j].t()-pL[j].t());
	aida.cloud1D(pre+"Recon-Perfect/dDijet"+j+" P", mx).fill(rL[j].v3().magnitude()-pL[j].v3().magnitude());
	aida.cloud1D(pre+"Recon-Perfect/dDijet"+j+" M", mx).fill(rL[j].magnitude()-pL[j].magnitude());

	// The cut depends only on the reference dijets' summed energy, not on j, so both dijets of an
	// event pass or fail together. For example, 497 + 499 = 996 passes, and 497 + 497 = 994 does
	// not.
	if((pL[0].t() + pL[1].t() > 995))
	  {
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
  }

  /**
   * Plots rl minus pl for each jet, pooled and per jet index. The loop runs to rl.size(), so pl
   * needs at least as many entries.
   */
  public void analyzeJet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre)
  {
    for(int i=0; i<rl.size(); i++)
      {
	HepLorentzVector v = rl.get(i);
	HepLorentzVector p = pl.get(i);
	// Every quantity here is value of rl minus value of pl, matching the Recon-Perfect sign used
	// in analyzeDijet.
	aida.cloud1D(pre+"delta Energy", mx).fill(v.t()-p.t());
	aida.cloud1D(pre+"delta Momentum", mx).fill(v.v3().magnitude()-p.v3().magnitude());
	aida.cloud1D(pre+"delta Mass", mx).fill(v.magnitude()-p.magnitude());
	// Beta difference uses |p|/E for each vector; a zero energy gives an infinite or NaN entry.
	aida.cloud1D(pre+"delta Beta", mx).fill(v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t());
	// Theta difference of two acos results, so it lies in [-π, π].
	aida.cloud1D(pre+"delta Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
	// Phi difference of two atan2 results, not wrapped, so it lies in (-2π, 2π).
	aida.cloud1D(pre+"delta Phi", mx).fill(Math.atan2(v.v3().y(),v.v3().x())-Math.atan2(p.v3().y(),p.v3().x()));
	// Difference of E-|p| between the vectors: (Ev-|pv|)-(Ep-|pp|). For example, Ev=50 with
	// |pv|=48 and Ep=50 with |pp|=49 give 2-1 = 1.
	aida.cloud1D(pre+"delta E-P", mx).fill(v.t()-v.v3().magnitude()-p.t()+p.v3().magnitude());

	// Same seven differences again, one cloud per jet index.
	aida.cloud1D(pre+"Jet "+i+" delta Energy", mx).fill(v.t()-p.t());
	aida.cloud1D(pre+"Jet "+i+" delta Momentum", mx).fill(v.v3().magnitude()-p.v3().magnitude());
	aida.cloud1D(pre+"Jet "+i+" delta Mass", mx).fill(v.magnitude()-p.magnitude());
	aida.cloud1D(pre+"Jet "+i+" delta Beta", mx).fill(v.v3().magnitude()/v.t()-p.v3().magnitude()/p.t());
	aida.cloud1D(pre+"Jet "+i+" delta Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
	aida.cloud1D(pre+"Jet "+i+" delta Phi", mx).fill(Math.atan2(v.v3().y(),v.v3().x())-Math.atan2(p.v3().y(),p.v3().x()));
	aida.cloud1D(pre+"Jet "+i+" delta E-P", mx).fill(v.t()-v.v3().magnitude()-p.t()+p.v3().magnitude());
      }
  }

  /**
   * Plots absolute energy, momentum, mass, beta, angles and E-|p| of every vector in rl, pooled
   * and per jet index.
   */
  public void analyzeJet(List<HepLorentzVector> rl, String pre)
  {
    for(int i=0; i<rl.size(); i++)
      {
	HepLorentzVector v = rl.get(i);
	aida.cloud1D(pre+"Energy", mx).fill(v.t());
	aida.cloud1D(pre+"Momentum", mx).fill(v.v3().magnitude());
	// magnitude() of the four-vector is what is filed as Mass.
	aida.cloud1D(pre+"Mass", mx).fill(v.magnitude());
	aida.cloud1D(pre+"Beta", mx).fill(v.v3().magnitude()/v.t());
	// Theta uses acos(z/|p|) and phi uses atan2(y, x), the same forms as the difference and
	// residual plots.
	aida.cloud1D(pre+"Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
	aida.cloud1D(pre+"Phi", mx).fill(Math.atan2(v.v3().y(),v.v3().x()));
	// E minus momentum magnitude for each jet.
	aida.cloud1D(pre+"E-P", mx).fill(v.t()-v.v3().magnitude());

	// Per-index copies of the pooled clouds above.
	aida.cloud1D(pre+"Jet "+i+" Energy", mx).fill(v.t());
	aida.cloud1D(pre+"Jet "+i+" Momentum", mx).fill(v.v3().magnitude());
	aida.cloud1D(pre+"Jet "+i+" Mass", mx).fill(v.magnitude());
	aida.cloud1D(pre+"Jet "+i+" Beta", mx).fill(v.v3().magnitude()/v.t());
	aida.cloud1D(pre+"Jet "+i+" Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
	aida.cloud1D(pre+"Jet "+i+" Phi", mx).fill(Math.atan2(v.v3().y(),v.v3().x()));
	aida.cloud1D(pre+"Jet "+i+" E-P", mx).fill(v.t()-v.v3().magnitude());

      }
  }
}
