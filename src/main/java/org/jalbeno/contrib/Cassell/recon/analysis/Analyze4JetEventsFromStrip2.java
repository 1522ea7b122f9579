/*
 * Collects four-jet events, pairing each reconstructed jet with the perfect jet at the same list
 * position, and at the end of the run measures and corrects the reconstructed four-vectors in
 * several passes. process keeps events with exactly four reconstructed jets and no perfect jet
 * near the beam axis, stores both sets of four-vectors in plvl and rlvl, and writes them to text
 * files. suspend runs five passes, indexed 0 to 4: raw, energy-corrected,
 * energy/angle/beta-corrected, and two passes that divide residuals by an earlier pass's rms90.
 * Each pass fills AIDA clouds of 14 residuals per jet slot and per energy bin, takes rms90 and
 * mean90 from them, plots these and writes a 16x16 moment matrix. Later passes read earlier
 * per-bin means and widths through linear interpolation in jet energy (xtrap), so the pass order
 * in suspend matters.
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

public class Analyze4JetEventsFromStrip2 extends Driver
{
  private AIDA aida = AIDA.defaultInstance();
  /**
   * Passed to every cloud1D call as the cloud's entry limit.
   */
  int mx = 10000000;

  String perfectJetListName;
  String reconJetListName;

  /**
   * Mean reconstructed jet energy per 50-unit bin, one row per pass; analyze adds into a row, so
   * each row relies on starting at zero.
   */
  double[][] ebinMean = new double[5][11]; // 2D array [pass][energy bin]

  /**
   * One entry per accepted event, each holding four perfect (plvl) or reconstructed (rlvl) jet
   * four-vectors in the same jet order.
   */
  List<List<HepLorentzVector>> plvl;
  List<List<HepLorentzVector>> rlvl;

  /**
   * Residual names; their positions are the indices used elsewhere: 0 is dE, 4 is d|B| (beta), 11
   * is dTheta, 12 is dPhi.
   */
  String[] vname = {"dE", "dEoE", "dEorootE", "d|P|", "d|B|", "dPx", "dPy", "dPz", "dBx", "dBy", "dBz", 
            "dTheta",  "dPhi",  "dPhi*SinTheta"  };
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
   * nei counts every processed event; ner counts those with exactly four reconstructed jets,
   * including events later dropped by the beam-axis cut.
   */
  int nei;
  int ner;

    

  public Analyze4JetEventsFromStrip2()
  {
    perfectJetListName = "PerfectJets";
    reconJetListName = "PandoraPFOCollectionFullE4Jet";

    calc = new RMS90Calculator();
    plvl = new ArrayList();
    rlvl = new ArrayList();

    analysisFactory = IAnalysisFactory.create();
    tree = aida.tree();
    dpsf = analysisFactory.createDataPointSetFactory(tree);

    // The four output files are created in the working directory; failure to open any of them
    // aborts construction with an UncheckedIOException.
    File file = new File("Perfect4Vectors2.dat");
    try {
      outp = new PrintStream(file);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    File file2 = new File("Reconstructed4Vectors2.dat");
    try {
      outr = new PrintStream(file2);
    }  catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    File file3 = new File("EcorrRecon4Vectors2.dat");
    try {
      outc = new PrintStream(file3);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    File file4 = new File("PedCorrRecon4Vectors2.dat");
    try {
      outcp = new PrintStream(file4);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }

    nei = 0;
    ner = 0;
  }

    // Set the name of the perfect jet list product.
    public void setPerfectJetListName(String perfectJetListName)
    {
	this.perfectJetListName = perfectJetListName;
    }
    public void setReconJetListName(String reconJetListName)
    {
	this.reconJetListName = reconJetListName;
    }

    //=========================================================================
    // Primary event processing method. 
    //=========================================================================
    protected void process(EventHeader event)
    {
	List<List<ReconstructedParticle>> all = event.get(ReconstructedParticle.class);
	List<ReconstructedParticle> pl = new ArrayList();
	List<ReconstructedParticle> rl = new ArrayList();
        
	String pln = perfectJetListName;
	String rln = reconJetListName;
        
	for ( List<ReconstructedParticle> l : all ) {
	    // Lists are matched by exact name; if several lists share a name, the last one seen wins.
	    // A missing reconstructed list leaves rl empty, so the size check below drops the event.
	    if ( event.getMetaData(l).getName().compareTo(rln) == 0 ) rl = l;
	    if ( event.getMetaData(l).getName().compareTo(pln) == 0 ) pl = l;
	}
	++nei;
	if ( rl.size() != 4 ) return;
	++ner;
	List<HepLorentzVector> pll = new ArrayList();
	List<HepLorentzVector> rll = new ArrayList();
	// save info to .dat file
	double[] vp = new double[16];
	double[] vr = new double[16];

	// skip events with a perfect jet close to the beam axis
	for ( int i=0; i<4; i++ ) {
	    // |pz|/|p| above 0.9 means the jet lies within about 26 degrees of the axis. The perfect
	    // list must hold at least four jets, because it is indexed in step with the reconstructed
	    // one.
	    if ( Math.abs(pl.get(i).getMomentum().z())/pl.get(i).getMomentum().magnitude() > 0.9 ) return;
	    pll.add( new BasicHepLorentzVector( pl.get(i).getEnergy(), pl.get(i).getMomentum() ) );
	    rll.add( new BasicHepLorentzVector( rl.get(i).getEnergy(), rl.get(i).getMomentum() ) );
	    vp[4*i] = pl.get(i).getMomentum().x();
	    vp[4*i+1] = pl.get(i).getMomentum().y();
	    vp[4*i+2] = pl.get(i).getMomentum().z();
	    vp[4*i+3] = pl.get(i).getEnergy();
	    vr[4*i] = rl.get(i).getMomentum().x();
	    vr[4*i+1] = rl.get(i).getMomentum().y();
	    vr[4*i+2] = rl.get(i).getMomentum().z();
	    vr[4*i+3] = rl.get(i).getEnergy();
	}
	// Each accepted event becomes one line of 16 numbers, px, py, pz, E for jets 0 to 3.
	for ( int i=0; i<15; i++ ) {
	    outp.printf("%15.6g", vp[i]);
	    outr.printf("%15.6g", vr[i]);
	}
	outp.printf("%15.6g\n", vp[15]);
	outr.printf("%15.6g\n", vr[15]);
	// Events are stored only after all four jets pass the cut, so plvl and rlvl always stay the
	// same length.
	plvl.add(pll);
	rlvl.add(rll);
    }

    // Warning - this is ONE HUGE method. Getting very messy.
    protected void suspend()
    {
	// Ends the run: closes the raw files, then runs the passes in dependency order, because each
	// correction reads the per-bin results of pass 0 and each dependent-error pass reads those of
	// the pass before it.
	outp.close();
	outr.close();
	System.out.println(nei+" events input: "+ner+" events reconstructed");
	ICloud1D clouds[][][] = new ICloud1D[5][vname.length][4];
	double r90c[][][] = new double[5][vname.length][4];
	double m90c[][][] = new double[5][vname.length][4];
	int nc[][] = new int[5][4];
		
	ICloud1D Edclouds[][][] = new ICloud1D[5][vname.length][11];
	double r90e[][][] = new double[5][vname.length][11];
	double m90e[][][] = new double[5][vname.length][11];
	int ne[][] = new int[5][11];
		
	double vals[][][][] = new double[5][plvl.size()][4][vname.length];

	// no corrections
	analyze(plvl, rlvl, vals[0], clouds[0], r90c[0], m90c[0], nc[0], 
		Edclouds[0], r90e[0], m90e[0], ne[0], ebinMean[0], "OrRecon");
	// Pass 0 is the uncorrected residuals; its m90e[0][0] (mean90 of dE per energy bin) and
	// ebinMean[0] drive the energy correction below.
	analyzeDijet(plvl, rlvl, "OrRecon/");

	// Corrections (bin)
	List<List<HepLorentzVector>> clvl = correctEnergy(rlvl, m90e[0][0], ebinMean[0]); 
	// Writes the energy-corrected vectors in the same 16-column layout as the raw files.
	for ( List<HepLorentzVector> clv : clvl ) {
	    double[] vc = new double[16];
	    for ( int i=0; i<4; i++ ) {
		vc[4*i] = clv.get(i).v3().x();
		vc[4*i+1] = clv.get(i).v3().y();
		vc[4*i+2] = clv.get(i).v3().z();
		vc[4*i+3] = clv.get(i).t();
	    }
	    for ( int i=0; i<15; i++ ) outc.printf("%15.6g", vc[i]);
	    outc.printf("%15.6g\n", vc[15]);
	}
	outc.close();
	analyze(plvl, clvl, vals[1], clouds[1], r90c[1], m90c[1], nc[1], 
		Edclouds[1], r90e[1], m90e[1], ne[1], ebinMean[1], "EcorrRecon");
	analyzeDijet(plvl, clvl, "EcorrRecon/");

	// Residual dependency (bin)
	analyzeWithDependentErrors(plvl, clvl, vals[3], clouds[3], r90c[3], m90c[3], nc[3], 
				   Edclouds[3], r90e[3], m90e[3], ne[3], ebinMean[3], r90e[1], m90e[1], ne[1], ebinMean[1], "EdepErrors");
	
	// correct energy, theta, phi and beta
	List<List<HepLorentzVector>> cplvl = correctPeds(rlvl, m90e[0][0], m90e[0][11], m90e[0][12], m90e[0][4], ebinMean[0]);
	// correctPeds also uses pass 0 results, not pass 1: mean90 of dE, dTheta, dPhi and d|B| per
	// energy bin.
	for ( List<HepLorentzVector> clv : cplvl ) {
	    double[] vc = new double[16];
	    for ( int i=0; i<4; i++ ) {
		vc[4*i] = clv.get(i).v3().x();
		vc[4*i+1] = clv.get(i).v3().y();
		vc[4*i+2] = clv.get(i).v3().z();
		vc[4*i+3] = clv.get(i).t();
	    }
	    for ( int i=0; i<15; i++ ) outcp.printf("%15.6g", vc[i]);
	    outcp.printf("%15.6g\n", vc[15]);
	}
	outcp.close();
	analyze(plvl, cplvl, vals[2], clouds[2], r90c[2], m90c[2], nc[2], 
		Edclouds[2], r90e[2], m90e[2], ne[2], ebinMean[2], "PedCorrRecon");
	analyzeDijet(plvl, cplvl, "PedCorrRecon/");

        // Residual dependency (bin)
	analyzeWithDependentErrors(plvl, cplvl, vals[4], clouds[4], r90c[4], m90c[4], nc[4], 
				   Edclouds[4], r90e[4], m90e[4], ne[4], ebinMean[4], r90e[2], m90e[2], ne[2], ebinMean[2], "PedEdepErrors");

	// Pass 4 divides the pass-2 residuals by pass 2's interpolated rms90, as pass 3 did for pass
	// 1.
	super.suspend();
    }

    //=========================================================================
    // Core analysis method. Fills clouds, calculates sigmas and means, fills data point sets, makes covariance matrix.
    //=========================================================================
    public void analyze(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv,
			double[][][] vals, ICloud1D[][] clouds, double[][] r90c, double[][] m90c, int[] nc,
			ICloud1D[][] Edclouds, double[][] r90e, double[][] m90e, int[] ne, double[] ebinm,
			String pre)
    {
	// Jet energies are binned by E/50 truncated, with everything from 500 up merged into bin 10,
	// giving 11 bins; e.g. E = 137 goes to bin 2. The sums in ebinm become per-bin means below,
	// and a bin with no jets gives 0/0, which is NaN.
	for ( int k=0; k<rlv.size(); k++ ) {
	    for ( int j=0; j<4; j++ ) {
		int ebin = (int) ( rlv.get(k).get(j).t()/50. );
		if ( ebin > 10 ) ebin = 10;
		ebinm[ebin] += rlv.get(k).get(j).t();
		++( ne[ebin] );
	    }
	}
	for ( int ib=0; ib<11; ib++ ) {
	    ebinm[ib] /= ne[ib];
	}
	    
	for ( int i=0; i<vname.length; i++ ) {
	    for ( int j=0; j<4; j++ ) {
		// Clouds are fetched by path and reset, so a repeated call with the same prefix starts
		// from empty clouds.
		clouds[i][j] = aida.cloud1D(pre+"/Jet "+j+" "+vname[i], mx);
		clouds[i][j].reset();
	    }
	    for ( int j=0; j<11; j++ ) {
		Edclouds[i][j] = aida.cloud1D(pre+"/Ebin "+j+"/"+vname[i], mx);
		Edclouds[i][j].reset();
	    }
	}
	for ( int j=0; j<4; j++ ) {
	    for ( int k=0; k<plv.size(); k++ ) {
		// vals[k][j] keeps every residual of event k, jet j, so makeCV can later cut and combine
		// them per event.
		vals[k][j] = getVals(j,k,plv,rlv);
		for ( int i=0; i<vals[k][j].length; i++ ) {
		    clouds[i][j].fill(vals[k][j][i]);
		    int ebin = (int) ( rlv.get(k).get(j).t()/50. );
		    if ( ebin > 10 ) ebin = 10;
		    Edclouds[i][ebin].fill(vals[k][j][i]);
		}
	    }
	}
	for ( int i=0; i<vname.length; i++ ) {
	    for ( int j=0; j<4; j++ ) {
		// getMEAN90 is read right after calculateRMS90 on the same cloud, so each mean90 is paired
		// with the cloud it was computed on.
		r90c[i][j] = calc.calculateRMS90(clouds[i][j]);
		m90c[i][j] = calc.getMEAN90();
		if ( i == 0 ) nc[j] = clouds[i][j].entries();
	    }
	    for ( int j=0; j<11; j++ ) {
		r90e[i][j] = calc.calculateRMS90(Edclouds[i][j]);
		m90e[i][j] = calc.getMEAN90();		
		// Overwrites the bin counts with cloud entries; each jet fills variable 0 once, so the
		// counts match the first loop.
		if ( i == 0 ) ne[j] = Edclouds[i][j].entries();
	    }
	}
	// fill data point sets for every call
	makeR90Plots(nc,r90c,m90c,0,ebinm,pre);
	// Mode 1 plots against the bin mean energies instead of the jet slot index.
	makeR90Plots(ne,r90e,m90e,1,ebinm,pre);
	String ppre = pre.replace("/","-");
	// The 16x16 matrix uses dE, dTheta, dPhi and d|B| for the four jets; the file name replaces
	// slashes in the prefix with dashes.
	double[][] cvm = makeCV(vals,r90c,m90c,0,11,12,4); 
	printA(ppre+"CMETPhB2.dat",cvm);
    }
    /**
     * Same flow as analyze, but each residual is scaled by the interpolated rms90 of an earlier
     * pass (pr90e, pebinm), so widths near 1/0.79 mean the earlier widths still describe this
     * sample. printB also writes those earlier per-bin widths.
     */
    public void analyzeWithDependentErrors(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv,
			double[][][] vals, ICloud1D[][] clouds, double[][] r90c, double[][] m90c, int[] nc,
			ICloud1D[][] Edclouds, double[][] r90e, double[][] m90e, int[] ne, double[] ebinm,
					   double[][] pr90e, double[][] pm90e, int[] pne, double[] pebinm, String pre)
    {
	for ( int k=0; k<rlv.size(); k++ ) {
	    for ( int j=0; j<4; j++ ) {
		int ebin = (int) ( rlv.get(k).get(j).t()/50. );
		if ( ebin > 10 ) ebin = 10;
		ebinm[ebin] += rlv.get(k).get(j).t();
		++( ne[ebin] );
	    }
	}
	for ( int ib=0; ib<11; ib++ ) {
	    ebinm[ib] /= ne[ib];
	}
	for ( int i=0; i<vname.length; i++ ) {
	    for ( int j=0; j<4; j++ ) {
		clouds[i][j] = aida.cloud1D(pre+"/Jet "+j+" "+vname[i], mx);
		clouds[i][j].reset();
	    }
	    for ( int j=0; j<11; j++ ) {
		Edclouds[i][j] = aida.cloud1D(pre+"/Ebin "+j+"/"+vname[i], mx);
		Edclouds[i][j].reset();
	    }
	}
	for ( int j=0; j<4; j++ ) {
	    for ( int k=0; k<plv.size(); k++ ) {
		vals[k][j] = getDepVals(j,k,plv,rlv,pr90e,pebinm);
		for ( int i=0; i<vals[k][j].length; i++ ) {
		    clouds[i][j].fill(vals[k][j][i]);
		    int ebin = (int) ( rlv.get(k).get(j).t()/50. );
		    if ( ebin > 10 ) ebin = 10;
		    Edclouds[i][ebin].fill(vals[k][j][i]);
		}
	    }
	}
	for ( int i=0; i<vname.length; i++ ) {
	    for ( int j=0; j<4; j++ ) {
		r90c[i][j] = calc.calculateRMS90(clouds[i][j]);
		m90c[i][j] = calc.getMEAN90();
		if ( i == 0 ) nc[j] = clouds[i][j].entries();
	    }
	    for ( int j=0; j<11; j++ ) {
		r90e[i][j] = calc.calculateRMS90(Edclouds[i][j]);
		m90e[i][j] = calc.getMEAN90();		
		if ( i == 0 ) ne[j] = Edclouds[i][j].entries();
	    }
	}
	// fill data point sets for every call
	makeR90Plots(nc,r90c,m90c,0,ebinm,pre);
	makeR90Plots(ne,r90e,m90e,1,ebinm,pre);
	double[][] cvm = makeCV(vals,r90c,m90c,0,11,12,4);
	String ppre = pre.replace("/","-");		
	printA(ppre+"CMETPhB2.dat",cvm);
	printB(ppre+"ResDat2.dat",pr90e,pebinm,0,11,12,4);
    }

    //=========================================================================
    // Figure out differences between perfect and reconstructed four-vectors 
    //=========================================================================
    public double[] getVals(int j, int k, List<List<HepLorentzVector>> plv, 
			    List<List<HepLorentzVector>> rlv)
    {
	// Every residual is reconstructed minus perfect for one jet; dE/E and dE/sqrt(E) divide by the
	// reconstructed energy.
	double[] vals = new double[vname.length];
	vals[0] = rlv.get(k).get(j).t() - plv.get(k).get(j).t();
	vals[1] = vals[0] / rlv.get(k).get(j).t();
	vals[2] = vals[0] / Math.sqrt(rlv.get(k).get(j).t());
	vals[3] = rlv.get(k).get(j).v3().magnitude() - plv.get(k).get(j).v3().magnitude();
	// |P|/E is the jet beta, so index 4 is the beta difference.
	vals[4] = rlv.get(k).get(j).v3().magnitude()/rlv.get(k).get(j).t() - 
	    plv.get(k).get(j).v3().magnitude()/plv.get(k).get(j).t();
	vals[5] = rlv.get(k).get(j).v3().x() - plv.get(k).get(j).v3().x();
	vals[6] = rlv.get(k).get(j).v3().y() - plv.get(k).get(j).v3().y();
	vals[7] = rlv.get(k).get(j).v3().z() - plv.get(k).get(j).v3().z();
	vals[8] = rlv.get(k).get(j).v3().x()/rlv.get(k).get(j).t() - 
	    plv.get(k).get(j).v3().x()/plv.get(k).get(j).t();
	vals[9] = rlv.get(k).get(j).v3().y()/rlv.get(k).get(j).t() - 
	    plv.get(k).get(j).v3().y()/plv.get(k).get(j).t();
	vals[10] = rlv.get(k).get(j).v3().z()/rlv.get(k).get(j).t() - 
	    plv.get(k).get(j).v3().z()/plv.get(k).get(j).t();
				
	// now fill angles
	// first theta
	double rth = Math.acos(rlv.get(k).get(j).v3().z()/rlv.get(k).get(j).v3().magnitude());
	// Polar angle from acos(z/|p|), in the range 0 to pi.
	double pth = Math.acos(plv.get(k).get(j).v3().z()/plv.get(k).get(j).v3().magnitude());
	// now phi
	double rphi = Math.atan2(rlv.get(k).get(j).v3().y(), rlv.get(k).get(j).v3().x());
	// Azimuth from atan2, in the range -pi to pi, so the raw difference can reach nearly 2pi.
	double pphi = Math.atan2(plv.get(k).get(j).v3().y(), plv.get(k).get(j).v3().x());

	vals[11] = rth - pth;
	vals[12] = rphi - pphi;
	// sort out values of phi larger than PI
	if ( Math.abs(vals[12] + 2.*Math.PI) < Math.abs(vals[12]) ) vals[12] += 2.*Math.PI;
	// Shifts dPhi by 2pi whenever that makes it smaller in size; e.g. rphi = 3.1, pphi = -3.1
	// gives 6.2, which becomes 6.2 - 2pi, about -0.083.
	if ( Math.abs(vals[12] - 2.*Math.PI) < Math.abs(vals[12]) ) vals[12] -= 2.*Math.PI;
	// The azimuthal residual is scaled by the sine of the reconstructed polar angle.
	vals[13] = vals[12]*Math.sin(rth);
	return vals;
    }
	
    /**
     * Each residual is divided by its expected width at this jet's reconstructed energy, so the
     * result is in units of that width.
     */
    public double[] getDepVals(int j, int k, List<List<HepLorentzVector>> plv, 
			    List<List<HepLorentzVector>> rlv, double[][] r90e, double[] ebm)
    {
	double[] vals = getVals(j,k,plv,rlv);
	for ( int i=0; i<vname.length; i++ ) {
	    // Each difference is divided by the rms90 of the earlier pass, interpolated at this jet's
	    // energy and scaled by 1/0.79.
	    vals[i] /= xtrap(rlv.get(k).get(j).t(), r90e[i], ebm)/0.79;
	}			
	return vals;
    }
    
	
    //=========================================================================
    // Make plots of RMS90 and Mean90 
    //=========================================================================
    public void makeR90Plots(int[] n, double[][] r90, double[][] m90, int mode,
			     double[] ebinm, String pre)
    {
	// Builds two 2D data point sets per residual (rms90 and mean90), one point per jet slot or
	// energy bin.
	IDataPointSet dpsR90[] = new IDataPointSet[r90.length];
	IDataPointSet dpsM90[] = new IDataPointSet[r90.length];
	String xlab = "Jet # ";
	if ( mode == 1 ) xlab = "<E>";
	for ( int i=0; i<r90.length; i++ ) {
	    dpsR90[i] = dpsf.create(pre+"/"+vname[i]+" rms90 "+xlab+"dependence",
				    pre+" "+vname[i]+" rms90 vs "+xlab, 2);
	    dpsM90[i] = dpsf.create(pre+"/"+vname[i]+" mean90 "+xlab+"dependence",
				    pre+" "+vname[i]+" mean90 vs "+xlab, 2);
	    for ( int j=0; j<r90[i].length; j++ ) {
		dpsR90[i].addPoint();
		IDataPoint rp = dpsR90[i].point(j);
		double x = j;
		if ( mode == 1 ) x = ebinm[j];
		double y = 0.;
		double e = 0.;
		if ( n[j] > 1 ) {
		    y = r90[i][j];
		    // Points with fewer than two entries stay at zero. Example: n = 100 and rms90 = 2 give
		    // an error of 2.2/sqrt(180), about 0.164.
		    e = 1.1*y/Math.sqrt(1.8*n[j]);
		}
		rp.coordinate(0).setValue(x);
		rp.coordinate(1).setValue(y);
		rp.coordinate(1).setErrorPlus(e);
		rp.coordinate(1).setErrorMinus(e);
		dpsM90[i].addPoint();
		IDataPoint mp = dpsM90[i].point(j);
		double yy = 0.;
		e = 0.;
		if ( n[j] > 1 ) {
		    yy = m90[i][j];
		    // The mean90 error is also scaled from the rms90 (y), not from the mean; with the same
		    // numbers it is 2.2/sqrt(90), about 0.232.
		    e = 1.1*y/Math.sqrt(0.9*n[j]);
		}
		mp.coordinate(0).setValue(x);
		mp.coordinate(1).setValue(yy);
		mp.coordinate(1).setErrorPlus(e);
		mp.coordinate(1).setErrorMinus(e);
	    }
	}
    }

    //=========================================================================
    // Make covariance matrix  
    //=========================================================================
    public double[][] makeCV(double[][][] vals, double[][] r90, double[][] m90,
			     int v0, int v1, int v2, int v3)
    {
	// An event is used only if all 16 of its chosen residuals lie within mean90 ± 4 × 1.25 × rms90
	// of their own jet slot; e.g. mean 0.5 and rms90 2 give the window [-9.5, 10.5].
	int nsigcut = 4;
	System.out.println("makeCV: using variables "+vname[v0]+", "+vname[v1]+", "+vname[v2]+", "+vname[v3]);
	double[][] cv = new double[16][16];
	int[] ok = new int[vals.length];
	double[] lcut = new double[16];
	double[] hcut = new double[16];
	int[] vn = new int[4];
	vn[0] = v0;
	vn[1] = v1;
	vn[2] = v2;
	vn[3] = v3;

	// Cut windows are laid out jet-major: index i is variable vn[i%4] of jet i/4.
	for ( int i=0; i<16; i++ ) {
	    int vi = vn[i%4];
	    int ji = i/4;
	    double mean = m90[vi][ji];
	    double sig = r90[vi][ji]*1.25;
	    lcut[i] = mean - nsigcut*sig;
	    hcut[i] = mean + nsigcut*sig;
	}
	
	int nu = 0;
	for ( int i=0; i<vals.length; i++ ) {
	    ok[i] = 0;
	    for ( int j=0; j<16; j++ ) {
		int vi = vn[j%4];
		int ji = j/4;
		if ( vals[i][ji][vi] < lcut[j] || vals[i][ji][vi] > hcut[j] ) {
		    ok[i] = 1;
		    break;
		}
	    }
	    if ( ok[i] == 0 ) ++nu;
	}
	System.out.println("makeCV: using "+nu+" events out of "+vals.length);
	for ( int i=0; i<vals.length; i++ ) {
	    if ( ok[i] == 0 ) {
		for ( int j=0; j<16; j++ ) {
		    // The matrix is laid out variable-major, the other way from the cuts: rows 0-3 are dE
		    // for jets 0-3, rows 4-7 dTheta, and so on. Both layouts visit all 16 pairs, so every
		    // pair is still cut.
		    int vi0 = vn[j/4];
		    int ji0 = j%4;
		    for ( int k=j; k<16; k++ ) {
			int vi1 = vn[k/4];				
			int ji1 = k%4;
			// Sums raw products about zero, not about the mean90, filling only the upper triangle.
			cv[j][k] += vals[i][ji0][vi0]*vals[i][ji1][vi1];
		    }
		}
	    }
	}
	for ( int i=0; i<16; i++ ) {
	    System.out.println("Row "+i+":");
	    String out = " ";
	    for ( int j=i; j<16; j++ ) {
		// Divides by the number of kept events (nu = 0 gives non-finite entries) and mirrors each
		// value into the lower triangle.
		cv[i][j] /= nu;
		cv[j][i] = cv[i][j];
		out += cv[i][j] + ", ";
	    }
	    System.out.println(out);
	}
	return cv;
    }

    //=========================================================================
    // Fill histos of dijet energies, momenta and masses
    //=========================================================================
    public void analyzeDijet(List<List<HepLorentzVector>> plv, List<List<HepLorentzVector>> rlv, String pre)
    {
	// Jets 0+1 and 2+3 form the two dijets of each event. The loop bound is the size of rlvl,
	// which equals the size of every list built from it.
	for ( int i=0; i<rlvl.size(); i++ ) {
	    List<HepLorentzVector> pl = plv.get(i);
	    List<HepLorentzVector> rl = rlv.get(i);
	    
	    HepLorentzVector pL[] = new HepLorentzVector[2];
	    HepLorentzVector rL[] = new HepLorentzVector[2];
	    HepLorentzVector cL[] = new HepLorentzVector[2];
	    HepLorentzVector fL[] = new HepLorentzVector[2];
	    
	    pL[0] = VecOp.add(pl.get(0), pl.get(1));
	    pL[1] = VecOp.add(pl.get(2), pl.get(3));
	    rL[0] = VecOp.add(rl.get(0), rl.get(1));
	    rL[1] = VecOp.add(rl.get(2), rl.get(3));

	    for ( int j=0; j<2; j++ ) {
		aida.cloud1D(pre+"Perfect/Dijet E", mx).fill(pL[j].t());
		aida.cloud1D(pre+"Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
		// For a HepLorentzVector, magnitude() is the invariant mass, while v3().magnitude() is the
		// momentum.
		aida.cloud1D(pre+"Perfect/Dijet M", mx).fill(pL[j].magnitude());
		aida.cloud1D(pre+"Recon/Dijet E", mx).fill(rL[j].t());
		aida.cloud1D(pre+"Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
		aida.cloud1D(pre+"Recon/Dijet M", mx).fill(rL[j].magnitude());
		
		aida.cloud1D(pre+"Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
		aida.cloud1D(pre+"Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
		aida.cloud1D(pre+"Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());

		// Repeats all plots under "cut/" for events whose two perfect dijets carry more than 999
		// units of energy in total.
		if ( pL[0].t()+pL[1].t() > 999. ) {
		    aida.cloud1D(pre+"cut/Perfect/Dijet E", mx).fill(pL[j].t());
		    aida.cloud1D(pre+"cut/Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
		    aida.cloud1D(pre+"cut/Perfect/Dijet M", mx).fill(pL[j].magnitude());
		    aida.cloud1D(pre+"cut/Recon/Dijet E", mx).fill(rL[j].t());
		    aida.cloud1D(pre+"cut/Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
		    aida.cloud1D(pre+"cut/Recon/Dijet M", mx).fill(rL[j].magnitude());		    
		    aida.cloud1D(pre+"cut/Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
		    aida.cloud1D(pre+"cut/Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
		    aida.cloud1D(pre+"cut/Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
		}
	    }
	}
    }

    /**
     * Subtracts from each jet the mean90 of dE interpolated at its energy, and takes the same
     * amount off |P| while keeping the direction. Example: E = 120, |P| = 118, dE = 4 gives E =
     * 116, |P| = 114.
     */
    public List<List<HepLorentzVector>> correctEnergy(List<List<HepLorentzVector>> rlv, double[] m90e, double[] ebinMean)
    {
	List<List<HepLorentzVector>> rl = new ArrayList();
	for ( List<HepLorentzVector> inl : rlv ) {
	    List<HepLorentzVector> outl = new ArrayList();
	    for ( HepLorentzVector inv : inl ) {
		double dE = xtrap(inv.t(), m90e, ebinMean);
		Hep3Vector P = VecOp.mult( (inv.v3().magnitude()-dE)/inv.v3().magnitude(), inv.v3() );
		HepLorentzVector outv = new BasicHepLorentzVector(inv.t()-dE,P);
		outl.add(outv);
	    }
	    rl.add(outl);
	}
	return rl;
    }

    // correct energy, theta, phi and beta
    public List<List<HepLorentzVector>> correctPeds(List<List<HepLorentzVector>> rlv, double[] m90eE, double[] m90eT, double[] m90ePh, double[] m90eB, double[] ebinMean)
    {
	// Row order of m matches v: energy, theta, phi, beta; all four shifts are looked up at the
	// jet's uncorrected energy.
	List<List<HepLorentzVector>> rl = new ArrayList();
	double[][] m = new double[4][m90eE.length];
	m[0] = m90eE;
	m[1] = m90eT;
	m[2] = m90ePh;
	m[3] = m90eB;
	for ( List<HepLorentzVector> inl : rlv ) {
	    List<HepLorentzVector> outl = new ArrayList();
	    for ( HepLorentzVector inv : inl ) {
		double[] v = new double[4];
		v[0] = inv.t();
		v[1] = Math.acos(inv.v3().z()/inv.v3().magnitude());
		v[2] = Math.atan2(inv.v3().y(), inv.v3().x());
		v[3] = inv.v3().magnitude()/inv.t();
		double[] dv = xtrap(v, m, ebinMean);
		double E = v[0]-dv[0];
		double theta = v[1]-dv[1];
		double phi = v[2]-dv[2];
		double beta = v[3]-dv[3];
		// fix impossible beta
		if ( beta > 0.9999 ) beta = 0.9999;
		// Momentum is rebuilt from the corrected beta times the corrected energy and the corrected
		// angles, so |P| follows beta rather than the old |P|.
		double pmag = beta*E;
		Hep3Vector P = new BasicHep3Vector(pmag*Math.sin(theta)*Math.cos(phi), pmag*Math.sin(theta)*Math.sin(phi), pmag*Math.cos(theta));
		HepLorentzVector outv = new BasicHepLorentzVector(E,P);
		outl.add(outv);
	    }
	    rl.add(outl);
	}
	return rl;
    }
    
    /**
     * Linear interpolation of y against bin mean energies xv. At or above the second-to-last bin
     * mean it returns that bin's value, so the overflow bin is never read. Below the first bin
     * mean it extrapolates from bins 0 and 1.
     */
    public double xtrap(double x, double[] y, double[] xv)
    {
	if ( x >= xv[xv.length-2] ) return y[y.length-2];
	int ib = 0;
	while ( x > xv[ib] ) ++ib;
	// Example: xv = {25, 75, 125, ...}, y = {1, 2, 3, ...}, x = 100 stops at ib = 2 and returns 2
	// + 1 × 25/50 = 2.5. The scan ends because x is below the second-to-last bin mean.
	if ( ib == 0 ) ib = 1;
	return y[ib-1] + ((y[ib] - y[ib-1])*(x - xv[ib-1])/(xv[ib] - xv[ib-1]) );
    }
	
    /**
     * Same interpolation for several quantities at once; only x[0] (energy) picks the bins, and
     * the same weights apply to each row of y.
     */
    public double[] xtrap(double[] x, double[][] y, double[] xv)
    {
	double[] vals = new double[x.length];
	if ( x[0] >= xv[xv.length-2] ) {
	    for ( int i=0; i< x.length; i++ ) vals[i] = y[i][y[i].length-2];
	    return vals;
	}
	int ib = 0;
	while ( x[0] > xv[ib] ) ++ib;
	if ( ib == 0 ) ib = 1;
	for ( int i=0; i<x.length; i++ ) {
	    vals[i] = y[i][ib-1] + ((y[i][ib] - y[i][ib-1])*(x[0] - xv[ib-1])/(xv[ib] - xv[ib-1]) );
	}
	return vals;
    }
	
    // linear independent chi-squared fit
    List<List<HepLorentzVector>> fitLinInd(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean)
    {
	// Per event, fits energy and each momentum component independently, using interpolated rms90
	// of dE, dPx, dPy and dPz as weights.
	List<List<HepLorentzVector>> rl = new ArrayList();
	for ( List<HepLorentzVector> inl : clv ) {
	    List<HepLorentzVector> outl = fit4JetEvent(inl, r90e[0], r90e[5], r90e[6], r90e[7], ebinMean);
	    rl.add(outl);
	}
	return rl;
    }

    /**
     * Constrains the four jets to total energy 1000 and zero summed momentum in each component,
     * one quantity at a time.
     */
    List<HepLorentzVector> fit4JetEvent(List<HepLorentzVector> inl, double[] Es, double[] Pxs, double[] Pys, double[] Pzs, double[] ebm)
    {
	double[][] vars = new double[4][4];
	double[][] sigs = new double[4][4];
	for ( int i=0; i<4; i++ ) {
	    HepLorentzVector v = inl.get(i);
	    vars[0][i] = v.t();
	    vars[1][i] = v.v3().x();
	    vars[2][i] = v.v3().y();
	    vars[3][i] = v.v3().z();
	    sigs[0][i] = xtrap(v.t(), Es, ebm)/0.79;
	    sigs[1][i] = xtrap(v.t(), Pxs, ebm)/0.79;
	    sigs[2][i] = xtrap(v.t(), Pys, ebm)/0.79;
	    sigs[3][i] = xtrap(v.t(), Pzs, ebm)/0.79;
	}
	
	double[][] fv = new double[4][4];
	double[] cc = new double[]{1000., 0., 0., 0.};
	for ( int i=0; i<4; i++ ) {
	    fv[i] = singleVfit(vars[i], sigs[i], cc[i]);
	}
	List<HepLorentzVector> rl = new ArrayList();
	for ( int i=0; i<4; i++ ) {
	    rl.add( new BasicHepLorentzVector(fv[0][i], new BasicHep3Vector(fv[1][i],fv[2][i],fv[3][i])) );
	}
	return rl;
    }

    /**
     * Energy-only version of the fit: the four jet energies are forced to sum to 1000.
     */
    List<List<HepLorentzVector>> fitEOnly(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean)
    {
	List<List<HepLorentzVector>> rl = new ArrayList();
	for ( List<HepLorentzVector> inl : clv ) {
	    List<HepLorentzVector> outl = eventEFit(inl, r90e[0], ebinMean);
	    rl.add(outl);
	}
	return rl;
    }

    /**
     * Energy-only fit with jets 0+1 and jets 2+3 each forced to sum to 500.
     */
    List<List<HepLorentzVector>> fitEOnly2(List<List<HepLorentzVector>> clv, double[][] r90e, double[] ebinMean)
    {
	List<List<HepLorentzVector>> rl = new ArrayList();
	for ( List<HepLorentzVector> inl : clv ) {
	    List<HepLorentzVector> outl = eventEFit2(inl, r90e[0], ebinMean);
	    rl.add(outl);
	}
	return rl;
    }

    /**
     * Momentum magnitude is shifted by the same amount as the energy, keeping each jet's
     * direction.
     */
    List<HepLorentzVector> eventEFit(List<HepLorentzVector> inl, double[] Es, double[] ebm)
    {
	double[] vars = new double[4];
	double[] sigs = new double[4];
	for ( int i=0; i<4; i++ ) {
	    HepLorentzVector v = inl.get(i);
	    vars[i] = v.t();
	    sigs[i] = xtrap(v.t(), Es, ebm)/0.79;
	}
	double cc = 1000.;
	
	double[] fv = singleVfit(vars, sigs, cc);
	
	List<HepLorentzVector> rl = new ArrayList();
	for ( int i=0; i<4; i++ ) {
	    rl.add( new BasicHepLorentzVector(fv[i], 
					      VecOp.mult( (inl.get(i).v3().magnitude()+fv[i] - vars[i])/inl.get(i).v3().magnitude(),
							  inl.get(i).v3() )) );
	}
	return rl;
    }

    List<HepLorentzVector> eventEFit2(List<HepLorentzVector> inl, double[] Es, double[] ebm)
    {
	double[] vars = new double[4];
	double[] sigs = new double[4];
	for ( int i=0; i<4; i++ ) {
	    HepLorentzVector v = inl.get(i);
	    vars[i] = v.t();
	    sigs[i] = xtrap(v.t(), Es, ebm)/0.79;
	}
	double cc = 500.;
	double[] fv = new double[4];
	// manual fit
	fv[0] = ( vars[0]*sigs[1] + sigs[0]*( cc - vars[1] ) )/( sigs[0] + sigs[1] );
	// Closed form of the two-jet fit: the shortfall is split in proportion to the widths. Example:
	// E = 240 and 250 with widths 10 and 15 give a shortfall of 10, so 244 and 256.
	fv[1] = cc - fv[0];
	fv[2] = ( vars[2]*sigs[3] + sigs[2]*( cc - vars[3] ) )/( sigs[2] + sigs[3] );
	fv[3] = cc - fv[2];
	List<HepLorentzVector> rl = new ArrayList();
	for ( int i=0; i<4; i++ ) {
	    rl.add( new BasicHepLorentzVector(fv[i], 
					      VecOp.mult( (inl.get(i).v3().magnitude()+fv[i] - vars[i])/inl.get(i).v3().magnitude(), 
							  inl.get(i).v3() )) );
	}
	return rl;
    }
	
	

    /**
     * Solves the 3x3 system left after eliminating the fourth value with the constraint sum = c.
     * The solution is f_i = v_i + s_i (c - Σv)/Σs, so larger s takes a larger share of the shift.
     * Example: v = {240, 260, 250, 230}, s = {10, 10, 10, 20} gives f = {244, 264, 254, 238}.
     */
    double[] singleVfit(double[] v, double[] s, double c)
    {
	double[] r = new double[4];
	double[][] co = new double[3][3];
	double[][] m = new double[3][1];
	for ( int i=0; i<3; i++ ) {
	    m[i][0] = s[i]*(c-v[3]) + s[3]*v[i];
	    for ( int j=0; j<3; j++ ) {
		co[i][j] = s[i];
		if ( i==j ) co[i][j] += s[3];
	    }
	}
	Matrix mA = new Matrix(co);
	Matrix mB = new Matrix(m);
	Matrix x = mA.solve(mB);
	for ( int i=0; i<3; i++ ) r[i] = x.get(i, 0);
	r[3] = c - r[0] - r[1] - r[2];
	return r;
    }

    /**
     * Writes one line per column of a; for the symmetric matrix from makeCV this equals row order.
     * Open failures are printed, not thrown.
     */
    public void printA(String s, double[][] a)
    {
	File file = new File(s);
	try {
	    PrintStream out = new PrintStream(file);
	    int l0 = a.length;
	    int l1 = a[0].length;
	    for ( int j=0; j<l1; j++ ) {
		for ( int i=0; i<l0-1; i++ ) out.printf("%15.6g", a[i][j]);
		out.printf("%15.6g\n", a[l0-1][j]);
	    }
	    out.close();
	} catch (IOException e) {
	    System.out.println("IOException = " + e);
	}
    }

    /**
     * Writes five lines: the bin mean energies, then the per-bin rms90 of variables v0 to v3, each
     * as wide as bm.
     */
    public void printB(String s, double[][] r90, double[] bm, int v0, int v1, int v2, int v3)
    {
	File file = new File(s);
	try {
	    PrintStream out = new PrintStream(file);
	    int l0 = bm.length;
	    // print energy bin means
	    for ( int i=0; i<l0-1; i++ ) out.printf("%15.6g", bm[i]);
	    out.printf("%15.6g\n", bm[l0-1]);
	    // print r90 values for each variable in turn
	    for ( int i=0; i<l0-1; i++ ) out.printf("%15.6g", r90[v0][i]);
	    out.printf("%15.6g\n", r90[v0][l0-1]);
	    for ( int i=0; i<l0-1; i++ ) out.printf("%15.6g", r90[v1][i]);
	    out.printf("%15.6g\n", r90[v1][l0-1]);
	    for ( int i=0; i<l0-1; i++ ) out.printf("%15.6g", r90[v2][i]);
	    out.printf("%15.6g\n", r90[v2][l0-1]);
	    for ( int i=0; i<l0-1; i++ ) out.printf("%15.6g", r90[v3][i]);
	    out.printf("%15.6g\n", r90[v3][l0-1]);
	    out.close();
	} catch (IOException e) {
	    System.out.println("IOException = " + e);
	}
    }

}
