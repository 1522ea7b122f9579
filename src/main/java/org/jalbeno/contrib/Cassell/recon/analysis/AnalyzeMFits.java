/*
 * Reads four-jet events from parallel text files and fills AIDA clouds comparing each
 * reconstruction against a reference set. The sources are one reference stream, three
 * reconstruction variants, two families of seven fit streams per variant, and one 16x16 matrix per
 * variant. The constructor opens every stream, loads the matrices and then runs analyze, which
 * reads 16 numbers per event from every stream in lockstep plus one trailing number per fit
 * stream. It turns each block of four numbers into a HepLorentzVector and passes the lists to the
 * plotting methods, which pair jets 0+1 and 2+3 as dijets and name clouds by a path prefix. All
 * streams, matrices and per-event arrays are fields or locals shared only through these calls.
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

public class AnalyzeMFits extends Driver
{                           
	/**
	 * Clouds are looked up by path name, so every call with the same name over all events adds to
	 * one shared cloud.
	 */
	private AIDA aida = AIDA.defaultInstance();
	/**
	 * Passed as the second argument of every cloud1D and cloud2D call in this class.
	 */
	int mx = 10000000;
	/**
	 * Reference stream; running out of numbers here is the only thing that ends the event loop in
	 * analyze.
	 */
	Scanner inp;
	/**
	 * One reader per reconstruction variant; index i matches rn, fn, fnd, cmn and reconName.
	 */
	Scanner[] inr = new Scanner[3];
	String[] rn = {"Reconstructed4Vectors2.dat","EcorrRecon4Vectors2.dat","PedCorrRecon4Vectors2.dat"};
	/**
	 * Fit file names get the fit number appended with no separator, so variant 0 fit k=2 opens
	 * "OrFit4Vectors.dat3".
	 */
	String[] fn = {"OrFit4Vectors.dat","EcorrFit4Vectors.dat","PedCorrFit4Vectors.dat"};
	String[] fnd = {"OrFit4VectorsD.dat","EcorrFit4VectorsD.dat","PedCorrFit4VectorsD.dat"};
	/**
	 * Indexed [variant][fit]; each event takes 16 values from each reader followed by one extra
	 * value that goes into chi.
	 */
	Scanner[][] inf = new Scanner[3][7];
	Scanner[][] infd = new Scanner[3][7];
	/**
	 * Used only inside the constructor; each reader is closed once its matrix has been copied into
	 * CM.
	 */
	Scanner[] cm = new Scanner[3];
	String[] cmn = {"OrReconCMETPhB2.dat","EcorrReconCMETPhB2.dat","PedCorrReconCMETPhB2.dat"};
	/**
	 * One 16x16 matrix per variant, read row by row; plotResiduals uses only diagonal entries i,
	 * 4+i, 8+i and 12+i for jet i.
	 */
	double[][][] CM = new double[3][16][16];
	/**
	 * Holds the trailing value of the latest event for each fit stream; it is overwritten every
	 * event before it is plotted.
	 */
	double[][] chi = new double[3][7];
	double[][] chid = new double[3][7];

	String[] reconName = {"Original Recon","Ecorr Recon","PedCorr Recon"};
	
   /**
    * Opens all inputs from the working directory and wraps any open failure in
    * UncheckedIOException, so one missing file aborts construction. The whole analysis then runs
    * before the constructor returns.
    */
   public AnalyzeMFits() 
   {       
	   File  file = new File("Perfect4Vectors2.dat");
	   try
	   {
		   inp = new Scanner(new FileInputStream(file));
	   }
	   catch(IOException e)
	   {
		   throw new UncheckedIOException(e);
	   }
	   for(int i = 0; i< 3; i++)
	   {
		   File file2 = new File(rn[i]);
		   try
		   {
			   inr[i] = new Scanner(new FileInputStream(file2));
		   }
		   catch(IOException e)
		   {
			   throw new UncheckedIOException(e);
		   }		    	 
		   // Seven fit files of each family per variant, numbered 1 to 7 on disk.
		   for(int j = 0; j<7; j++)
		   {
			   File file3 = new File(fn[i] + (j+1));
			   try
			   {
				   inf[i][j] = new Scanner(new FileInputStream(file3));
			   }
			   catch(IOException e)
			   {
				   throw new UncheckedIOException(e);
			   }
			   File file3a = new File(fnd[i] + (j+1));
			   try
			   {
				   infd[i][j] = new Scanner(new FileInputStream(file3a));
			   }
			   catch(IOException e)
			   {
				   throw new UncheckedIOException(e);
			   }
		   }
		   
		   File file4 = new File(cmn[i]);
		   try
		   {
			   cm[i] = new Scanner(new FileInputStream(file4));
		   }
		   catch(IOException e)
		   {
			   throw new UncheckedIOException(e);
		   }
		   // Reads 256 doubles in row-major order; a short or non-numeric matrix file makes
		   // nextDouble throw and stops construction.
		   for(int k = 0; k<16; k++)
			   for(int j = 0; j<16; j++)
				   CM[i][k][j] = cm[i].nextDouble();
		   cm[i].close();
	   }
   	// Every input must already be open and CM filled, because analyze reads all of them straight
   	// away.
   	analyze();
   }

   /**
    * Loops one event per pass until the reference stream is exhausted, builds jet lists for every
    * source, calls the plotting methods, and finally closes all event readers.
    */
   protected void analyze()
   {  
	   // Set only when the reference stream runs out at a number boundary; a non-numeric token
	   // rethrows instead.
	   boolean done = false;
	   while(true)
	   {	   
		   // New arrays each pass, so no values carry over from the previous event.
		   double[] vp = new double[16];
		   double[][] vr = new double[3][16];
		   double[][][] vf = new double[3][7][16];
		   double[][][] vfd = new double[3][7][16];
	   
		   // Value i is read from the reference stream first and then from every other stream
		   // before moving to i+1. The other streams are never checked for their end, so they must
		   // hold at least as many events as the reference stream.
		   for(int i = 0; i<16; i++)
		   {
			   try{
				   vp[i] = inp.nextDouble();
			   }
			   catch(NoSuchElementException e)
			   {
				   if(inp.hasNext()) throw e; // a token that is not a number, not the end
				   // If the reference stream ends partway through an event, the values already
				   // read for that event are dropped along with it.
				   done = true;
				   break;
			   }
			   for(int j = 0; j<3; j++)
			   {
					  vr[j][i] = inr[j].nextDouble();
					  for(int k = 0; k<7; k++)
					  {
						  vf[j][k][i] = inf[j][k].nextDouble();
						  vfd[j][k][i] = infd[j][k].nextDouble();
					  }
			   }
		   }
		   if(done)break;
		   
		   // Each fit stream carries one extra number after its 16 event values; reading it here
		   // keeps the stream aligned for the next event.
		   for(int j = 0; j<3; j++)
		   {
			   for(int k = 0; k<7; k++)
			   {
				   	  chi[j][k] = inf[j][k].nextDouble();
				   	  chid[j][k] = infd[j][k].nextDouble();
			   }
		   }
		   
		   List<HepLorentzVector> ipl = new ArrayList<HepLorentzVector>();
		   List<HepLorentzVector>[] irl = new List[3];
		   List<HepLorentzVector>[][] ifl = new List[3][7];
		   List<HepLorentzVector>[][] ifdl = new List[3][7];
		   double totEP = 0;
		   // Jet i uses slots 4i..4i+3 as px, py, pz, E, and the constructor takes energy first.
		   // For jet 2, vp[11] is the energy and vp[8], vp[9] and vp[10] are the momentum.
		   for(int i = 0; i < 4; i++)
		   {
			   totEP += vp[(i*4)+3];
			   ipl.add(new BasicHepLorentzVector(vp[(i*4)+3],vp[(i*4)+0],vp[(i*4)+1],vp[(i*4)+2]));
		   }
		   // The reference jets are plotted alone once per event, not once per variant.
		   analyzeJet(ipl,"Perfect Recon/");
		   for(int j = 0; j< 3; j++)
		   {
			   
			   irl[j] = new ArrayList<HepLorentzVector>();
			   for(int i = 0; i < 4; i++)
			   {
				   irl[j].add(new BasicHepLorentzVector(vr[j][(i*4)+3],vr[j][(i*4)+0],vr[j][(i*4)+1],vr[j][(i*4)+2]));
			   }
			   analyzeJet(irl[j],reconName[j] + "/");
			   analyzeJet(ipl,irl[j],reconName[j] + "/");
			   checkDerivatives(ipl,irl[j],reconName[j] + "/");
			   analyzeDijet(ipl,irl[j],reconName[j] + "/Dijet/");
			   // The linear fit runs only for the first variant, so "LinFit/Dijet/" collects just
			   // that variant.
			   if(j == 0)linFit(ipl,irl[j]);
			   plotResiduals(ipl,irl[j],CM[j],reconName[j] + "/Resid to Perfect/");
			   // Cloud labels use k from 0 to 6, while the file names use k+1.
			   for(int k = 0; k < 7; k++)
			   {
				   ifl[j][k] = new ArrayList<HepLorentzVector>();
				   ifdl[j][k] = new ArrayList<HepLorentzVector>();
				   for(int i = 0; i < 4; i++)
				   {
					   ifl[j][k].add(new BasicHepLorentzVector(vf[j][k][(i*4)+3],vf[j][k][(i*4)+0],vf[j][k][(i*4)+1],vf[j][k][(i*4)+2]));
					   ifdl[j][k].add(new BasicHepLorentzVector(vfd[j][k][(i*4)+3],vfd[j][k][(i*4)+0],vfd[j][k][(i*4)+1],vfd[j][k][(i*4)+2]));
				   }
				   analyzeJet(ifl[j][k],reconName[j] + " Fit" + k + "/");
				   analyzeJet(ipl,ifl[j][k],reconName[j] + " Fit" + k + "/");
				   checkDerivatives(ipl,ifl[j][k],reconName[j] + " Fit" + k + "/");
				   analyzeDijet(ipl,ifl[j][k],reconName[j] + " Fit" + k + "/Dijet/");
				   plotResiduals(ipl,ifl[j][k],CM[j],reconName[j] + " Fit" + k + "/Resid to Perfect/");
				   analyzeJet(ifdl[j][k],reconName[j] + " FitD" + k + "/");
				   analyzeJet(ipl,ifdl[j][k],reconName[j] + " FitD" + k + "/");
				   checkDerivatives(ipl,ifdl[j][k],reconName[j] + " FitD" + k + "/");
				   analyzeDijet(ipl,ifdl[j][k],reconName[j] + " FitD" + k + "/Dijet/");
				   plotResiduals(ipl,ifdl[j][k],CM[j],reconName[j] + " FitD" + k + "/Resid to Perfect/");
			   
			   
			   		// Fills one chisq cloud per variant and fit from the trailing values read for
			   		// this event.
			   		aida.cloud1D(reconName[j] + " Fit" + k + "/Fit chisq",mx).fill(chi[j][k]);
			   		aida.cloud1D(reconName[j] + " FitD" + k + "/Fit chisq",mx).fill(chid[j][k]);
			   }
		   }
	   }
	   // Reached only through the break at the end of the reference stream.
	   inp.close();
	   for(int j = 0; j<3; j++)
	   {
		   inr[j].close();
		   for(int k = 0; k<7; k++)
		   {
			   inf[j][k].close();
			   infd[j][k].close();
		   }
	   }
	   return;
   }
   
   
   /**
    * For each dijet (jets 0+1, then 2+3), measures the changes in opening angle, each jet's energy
    * and each beta (|p|/E) between reference and reconstruction. Each change is weighted by a
    * coefficient evaluated at the reference values and divided by the reference pair mass PM. The
    * summed prediction dMc is compared with the measured mass change dMm, and the coefficients,
    * contributions and fractions of PM are plotted.
    */
   public void checkDerivatives(List<HepLorentzVector> p, List<HepLorentzVector> r, String pre)
   {
	   for(int i = 0; i < 4; i += 2)
	   {
		   		HepLorentzVector LP1 = p.get(i);
		   		HepLorentzVector LP2 = p.get(i+1);
		   		HepLorentzVector LR1 = r.get(i);	
		   		HepLorentzVector LR2 = r.get(i+1);
		   		HepLorentzVector LP = VecOp.add(LP1,LP2);
		   		HepLorentzVector LR = VecOp.add(LR1,LR2);
		   		// Opening angle from the normalized dot product, in [0, π]; a zero-length momentum
		   		// gives NaN here.
		   		double Pth = Math.acos(VecOp.dot(LP1.v3(),LP2.v3())/LP1.v3().magnitude()/LP2.v3().magnitude());
		   		double Rth = Math.acos(VecOp.dot(LR1.v3(),LR2.v3())/LR1.v3().magnitude()/LR2.v3().magnitude());
		   		double dth = Rth - Pth;
		   		double dE1 = LR1.t() - LP1.t();
		   		double dE2 = LR2.t() - LP2.t();
		   		double dB1 = (LR1.v3().magnitude()/LR1.t()) - (LP1.v3().magnitude()/LP1.t());
		   		double dB2 = (LR2.v3().magnitude()/LR2.t()) - (LP2.v3().magnitude()/LP2.t());
		   		double PM = LP.magnitude();
		   		double RM = LR.magnitude();
		   		double dMm = RM - PM;
		   		
		   		double E1 = LP1.t();
		   		double E2 = LP2.t();
		   		double B1 = LP1.v3().magnitude()/LP1.t();
		   		double B2 = LP2.v3().magnitude()/LP2.t();
		   		
		   		// Coefficients use only reference quantities (E1, E2, B1, B2, Pth), so the same
		   		// event gives the same coefficients for every reconstruction.
		   		double de1c = (E1*(1-(B1*B1)) + E2*(1-(B1*B2)*Math.cos(Pth)))/PM;
		   		double de2c = (E2*(1-(B2*B2)) + E1*(1-(B1*B2)*Math.cos(Pth)))/PM;
		   		double dtc = (E1*E2*B1*B2*Math.sin(Pth))/PM;
		   		double db1c = -(B1*E1*E1 + B2*E1*E2*Math.cos(Pth))/PM;
		   		double db2c = -(B2*E2*E2 + B1*E1*E2*Math.cos(Pth))/PM;
		   		
		   		aida.cloud1D(pre + "dCheck/" + "delta E1 coefficient",mx).fill( de1c );
		   		aida.cloud1D(pre + "dCheck/" + "delta E2 coefficient",mx).fill( de2c );
		   		aida.cloud1D(pre + "dCheck/" + "delta B1 coefficient",mx).fill( db1c );
		   		aida.cloud1D(pre + "dCheck/" + "delta B2 coefficient",mx).fill( db2c );
		   		aida.cloud1D(pre + "dCheck/" + "delta Theta coefficient",mx).fill( dtc );
		   		aida.cloud1D(pre + "dCheck/" + "delta E1 contribution",mx).fill( de1c*dE1 );
		   		aida.cloud1D(pre + "dCheck/" + "delta E2 contribution",mx).fill( de2c*dE2 );
		   		aida.cloud1D(pre + "dCheck/" + "delta B1 contribution",mx).fill( db1c*dB1 );
		   		aida.cloud1D(pre + "dCheck/" + "delta B2 contribution",mx).fill( db2c*dB2 );
		   		aida.cloud1D(pre + "dCheck/" + "delta Theta contribution",mx).fill( dtc*dth );
		   		aida.cloud1D(pre + "dCheck/" + "delta E1 % contribution",mx).fill( (de1c*dE1)/PM );
		   		aida.cloud1D(pre + "dCheck/" + "delta E2 % contribution",mx).fill( (de2c*dE2)/PM );
		   		aida.cloud1D(pre + "dCheck/" + "delta B1 % contribution",mx).fill( (db1c*dB1)/PM );
		   		aida.cloud1D(pre + "dCheck/" + "delta B2 % contribution",mx).fill( (db2c*dB2)/PM );
		   		aida.cloud1D(pre + "dCheck/" + "delta Theta % contribution",mx).fill( (dtc*dth)/PM );
		   		
		   		// First-order estimate of the pair-mass change: each coefficient times its
		   		// matching measured difference.
		   		double dMc = de1c*dE1 + de2c*dE2 + dtc*dth + db1c*dB1 + db2c*dB2;
		   		
		   		// The x axis is the calculated change and the y axis the measured one, so
		   		// agreement falls on the diagonal.
		   		aida.cloud2D(pre + "dCheck/" + "Measured vs Calculated delta Mass",mx).fill( dMc , dMm );
		   		aida.cloud1D(pre + "dCheck/" + "Measured dMoM",mx).fill( dMm / PM );
		   		aida.cloud1D(pre + "dCheck/" + "Calculated dMoM",mx).fill( dMc / PM );
		   		
		   		// Pools both energy terms, and on the next line both beta terms, into single
		   		// fractional contributions.
		   		aida.cloud1D(pre + "dCheck/" + "delta E % contribution",mx).fill( (de1c*dE1 + de2c*dE2)/PM );
		   		aida.cloud1D(pre + "dCheck/" + "delta Beta % contribution",mx).fill( (db1c*dB1 + db2c*dB2)/PM );
	   }
	   
   }
   
   @Override
   protected void suspend()
   {
	   // Only delegates to Driver; no state of this class is touched.
	   super.suspend();
   }
   
   //Takes in perfect 4-vectors and recon 4-vectors, does a linear fit of the recon dijets and plots them against the perfect dijets
   public void linFit(List<HepLorentzVector> pl, List<HepLorentzVector> rl )
   {
	   // Eped is subtracted from the summed energy and Pped from the summed momentum magnitude;
	   // both are negative, so this adds 8.063 and 8.494.
	   double Eped = -8.063;
	   double Pped = -8.494;
	   double sigX1 = 43.2,sigX2 = 43.2;
	   double sigY1 = 0.8,sigY2 = 0.8;
	   double Ecm = 1000.0;
	   
	   //define perfect (pL) dijet 4-vectors as basic 4-vectors from the input list pl
	   HepLorentzVector[] pL = new HepLorentzVector[2];
	   HepLorentzVector[] rL = new HepLorentzVector[2];
	   //define opening angles (omega)
	   double[] pOmega = new double[2];
	   double[] rOmega = new double[2];
	   

	   //add in perfect event
	   pL[0] = VecOp.add(pl.get(0),pl.get(1));
	   // Reference dijets are plain sums with no corrections.
	   pOmega[0] =  Math.acos(VecOp.dot(pl.get(0).v3(),pl.get(1).v3())/pl.get(0).v3().magnitude()/pl.get(1).v3().magnitude());
	   pL[1] = VecOp.add(pl.get(2),pl.get(3));
	   pOmega[1] =  Math.acos(VecOp.dot(pl.get(2).v3(),pl.get(3).v3())/pl.get(2).v3().magnitude()/pl.get(3).v3().magnitude());
	   
	   //subtract the reconstructed Energy and momentum pedistal
	   rL[0] = VecOp.add(rl.get(0),rl.get(1));
	   rL[1] = VecOp.add(rl.get(2),rl.get(3));
	   // Keeps the direction and sets the magnitude to |p|-Pped: a dijet with |p|=400 becomes
	   // 408.494 along the same axis.
	   rL[0] = new BasicHepLorentzVector(rL[0].t()-Eped,VecOp.mult((rL[0].v3().magnitude()-Pped)/rL[0].v3().magnitude(),rL[0].v3()));
	   rL[1] = new BasicHepLorentzVector(rL[1].t()-Eped,VecOp.mult((rL[1].v3().magnitude()-Pped)/rL[1].v3().magnitude(),rL[1].v3()));
	   // Opening angles come from the individual uncorrected jets, not from the shifted sums.
	   rOmega[0] =  Math.acos(VecOp.dot(rl.get(0).v3(),rl.get(1).v3())/rl.get(0).v3().magnitude()/rl.get(1).v3().magnitude());
	   rOmega[1] =  Math.acos(VecOp.dot(rl.get(2).v3(),rl.get(3).v3())/rl.get(2).v3().magnitude()/rl.get(3).v3().magnitude());
	   
	   //convert to X and Y variables for each jet
	   double MX1 = rL[0].t()+rL[0].v3().magnitude();
	   double MY1 = rL[0].t()-rL[0].v3().magnitude();
	   double MX2 = rL[1].t()+rL[1].v3().magnitude();
	   double MY2 = rL[1].t()-rL[1].v3().magnitude();
	   
	   //fit X's and Y's
	   double den1 = (sigY1*sigY1 + sigX2*sigX2);
	   double den2 = (sigX1*sigX1 + sigY2*sigY2);
	   double X2 = ((MX2*sigY1*sigY1)+((Ecm-MY1)*sigX2*sigX2))/den1;
	   double Y2 = ((MY2*sigX1*sigX1)+((Ecm-MX1)*sigY2*sigY2))/den2;
	   // These links force E1+E2 = Ecm and make (X1-Y1)/2 equal (X2-Y2)/2, so one momentum P
	   // serves both dijets.
	   double X1 = Ecm - Y2;
	   double Y1 = Ecm - X2;
	   
	   //convert X,Y to E,P
	   double E1 = (X1+Y1)/2.0;
	   double E2 = (X2+Y2)/2.0;
	   double P = (X1-Y1)/2.0;
	   
	   
	   // Each dijet keeps its measured direction but is rescaled to magnitude P with its fitted
	   // energy.
	   rL[0] = new BasicHepLorentzVector(E1,VecOp.mult(P/rL[0].v3().magnitude(),rL[0].v3()));
	   rL[1] = new BasicHepLorentzVector(E2,VecOp.mult(P/rL[1].v3().magnitude(),rL[1].v3()));
	   
	   plotDijet(pL,pOmega,rL,rOmega,"LinFit/Dijet/");
	   
	   return;
   }
   

   
   /**
    * Fills pulls: each reconstructed-minus-reference difference is divided by the square root of a
    * diagonal entry of cm. For jet 1 the entries are energy cm[1][1], theta cm[5][5], phi cm[9][9]
    * and beta cm[13][13]. Both lists must have four jets, since the indices reach 12+3.
    */
   public void plotResiduals(List<HepLorentzVector> pl, List<HepLorentzVector> rl, double[][] cm, String pre)
   {
	   // Even-numbered jets go under "HE jet" and odd ones under "LE jet".
	   String[] jt = {"HE jet","LE jet"};
	   for(int i = 0; i <rl.size(); i++)
	   {
			HepLorentzVector v = rl.get(i);
			HepLorentzVector p = pl.get(i);
			aida.cloud1D(pre	+ "Energy Residuals",mx).fill((v.t()-p.t())/Math.sqrt(cm[i][i]));
			aida.cloud1D(pre	+ "Beta Residuals",mx).fill(((v.v3().magnitude()/v.t())-(p.v3().magnitude()/p.t())) /Math.sqrt(cm[12+i][12+i]) );
			aida.cloud1D(pre	+ "Theta Residuals",mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]) );
			// Both atan2 values lie in (-π, π], so the difference can reach nearly ±2π. The two
			// shifts bring it to the shorter way round: 3.0 - (-3.0) = 6.0 becomes 6.0 - 2π ≈
			// -0.283.
			double dphi = Math.atan2(v.v3().y(),v.v3().x())-Math.atan2(p.v3().y(),p.v3().x());
			if( Math.abs(   dphi + 2.0*Math.PI) < Math.abs(dphi))
				dphi = dphi + 2.0*Math.PI;
			if( Math.abs(   dphi - 2.0*Math.PI) < Math.abs(dphi))
				dphi = dphi - 2.0*Math.PI;
			
			aida.cloud1D(pre	+ "Phi Residuals",mx).fill(dphi /Math.sqrt(cm[8+i][8+i]));
			aida.cloud1D(pre	+ "Jet " + i + " Energy Residuals",mx).fill((v.t()-p.t())/Math.sqrt(cm[i][i]));
			aida.cloud1D(pre	+ "Jet " + i + " Beta Residuals",mx).fill(((v.v3().magnitude()/v.t())-(p.v3().magnitude()/p.t())) /Math.sqrt(cm[12+i][12+i]) );
			aida.cloud1D(pre	+ "Jet " + i + " Theta Residuals",mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]) );
			aida.cloud1D(pre	+ "Jet " + i + " Phi Residuals",mx).fill(dphi /Math.sqrt(cm[8+i][8+i]));
			aida.cloud1D(pre	+ jt[(i%2)] + " Energy Residuals",mx).fill((v.t()-p.t())/Math.sqrt(cm[i][i]));
			aida.cloud1D(pre	+ jt[(i%2)] + " Beta Residuals",mx).fill(((v.v3().magnitude()/v.t())-(p.v3().magnitude()/p.t())) /Math.sqrt(cm[12+i][12+i]) );
			aida.cloud1D(pre	+ jt[(i%2)] + " Theta Residuals",mx).fill((Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()))/Math.sqrt(cm[4+i][4+i]) );
			aida.cloud1D(pre	+ jt[(i%2)] + " Phi Residuals",mx).fill(dphi /Math.sqrt(cm[8+i][8+i]));
		   
	   }
   }
   
   /**
    * Builds the two dijets of each list by adding jets 0+1 and 2+3, with the opening angle of each
    * pair, and passes them to plotDijet.
    */
   public void analyzeDijet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre)
   {
	   HepLorentzVector[] pL = new HepLorentzVector[2];
	   HepLorentzVector[] rL = new HepLorentzVector[2];
	   double[] pOmega = new double[2];
	   double[] rOmega = new double[2];
	   pL[0] = VecOp.add(pl.get(0),pl.get(1));
	   pOmega[0] =  Math.acos(VecOp.dot(pl.get(0).v3(),pl.get(1).v3())/pl.get(0).v3().magnitude()/pl.get(1).v3().magnitude());
	   pL[1] = VecOp.add(pl.get(2),pl.get(3));
	   pOmega[1] =  Math.acos(VecOp.dot(pl.get(2).v3(),pl.get(3).v3())/pl.get(2).v3().magnitude()/pl.get(3).v3().magnitude());
	   rL[0] = VecOp.add(rl.get(0),rl.get(1));
	   rOmega[0] =  Math.acos(VecOp.dot(rl.get(0).v3(),rl.get(1).v3())/rl.get(0).v3().magnitude()/rl.get(1).v3().magnitude());
	   rL[1] = VecOp.add(rl.get(2),rl.get(3));
	   rOmega[1] =  Math.acos(VecOp.dot(rl.get(2).v3(),rl.get(3).v3())/rl.get(2).v3().magnitude()/rl.get(3).v3().magnitude());
	   
	   plotDijet(pL,pOmega,rL,rOmega,pre);
   }
   /**
    * Plots each dijet's E, |p|, mass, E±|p| and opening angle for reference and reconstruction,
    * plus their differences, pooled over both dijets and split per dijet.
    */
   public void plotDijet(HepLorentzVector[] pL, double[] pOmega,HepLorentzVector[] rL,double[] rOmega, String pre)
   {
	   
	   for(int j = 0; j<2; j++)
	   {
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet E",mx).fill(pL[j].t());
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet P",mx).fill(pL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet M",mx).fill(pL[j].magnitude());
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet E+P",mx).fill(pL[j].t()+pL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet E-P",mx).fill(pL[j].t()-pL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet Omega",mx).fill(pOmega[j]);
		   
		   aida.cloud1D(pre	+ "Recon/" + "Dijet E",mx).fill(rL[j].t());
		   aida.cloud1D(pre	+ "Recon/" + "Dijet P",mx).fill(rL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Recon/" + "Dijet M",mx).fill(rL[j].magnitude());
		   aida.cloud1D(pre	+ "Recon/" + "Dijet E+P",mx).fill(rL[j].t()+rL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Recon/" + "Dijet E-P",mx).fill(rL[j].t()-rL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Recon/" + "Dijet Omega",mx).fill(rOmega[j]);
		   
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet E",mx).fill(rL[j].t()-pL[j].t());
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet P",mx).fill(rL[j].v3().magnitude()-pL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet M",mx).fill(rL[j].magnitude()-pL[j].magnitude());
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet E+P",mx).fill((rL[j].t()-pL[j].t()) + (rL[j].v3().magnitude()-pL[j].v3().magnitude()));
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet E-P",mx).fill((rL[j].t()-pL[j].t()) - (rL[j].v3().magnitude()-pL[j].v3().magnitude()));
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet Omega",mx).fill(rOmega[j] - pOmega[j]);
		   
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet" + j + " E",mx).fill(pL[j].t());
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet" + j + " P",mx).fill(pL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Perfect/" + "Dijet" + j + " M",mx).fill(pL[j].magnitude());
		   
		   aida.cloud1D(pre	+ "Recon/" + "Dijet" + j + " E",mx).fill(rL[j].t());
		   aida.cloud1D(pre	+ "Recon/" + "Dijet" + j + " P",mx).fill(rL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Recon/" + "Dijet" + j + " M",mx).fill(rL[j].magnitude());
		   
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet" + j + " E",mx).fill(rL[j].t() - pL[j].t());
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet" + j + " P",mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
		   aida.cloud1D(pre	+ "Recon-Perfect/" + "dDijet" + j + " M",mx).fill(rL[j].magnitude() - pL[j].magnitude());
		   
		   // The cut depends only on the total reference dijet energy, so it passes or fails for
		   // both dijets of an event alike.
		   if( pL[0].t() + pL[1].t() > 999)
		   {
			   aida.cloud1D(pre + "cut/Perfect/" + "Dijet E",mx).fill(pL[j].t());
			   aida.cloud1D(pre + "cut/Perfect/" + "Dijet P",mx).fill(pL[j].v3().magnitude());
			   aida.cloud1D(pre + "cut/Perfect/" + "Dijet M",mx).fill(pL[j].magnitude());
			   aida.cloud1D(pre + "cut/Recon/" + "Dijet E",mx).fill(rL[j].t());
			   aida.cloud1D(pre + "cut/Recon/" + "Dijet P",mx).fill(rL[j].v3().magnitude());
			   aida.cloud1D(pre + "cut/Recon/" + "Dijet M",mx).fill(rL[j].magnitude());
				   
			   aida.cloud1D(pre + "cut/Recon-Perfect/" + "dDijet E",mx).fill(rL[j].t() - pL[j].t());
			   aida.cloud1D(pre + "cut/Recon-Perfect/" + "dDijet P",mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
			   aida.cloud1D(pre + "cut/Recon-Perfect/" + "dDijet M",mx).fill(rL[j].magnitude() - pL[j].magnitude());
			   
			   aida.cloud1D(pre + "cut/Perfect/" + "Dijet" + j + " E",mx).fill(pL[j].t());
			   aida.cloud1D(pre + "cut/Perfect/" + "Dijet" + j + " P",mx).fill(pL[j].v3().magnitude());
			   aida.cloud1D(pre + "cut/Perfect/" + "Dijet" + j + " M",mx).fill(pL[j].magnitude());
			   aida.cloud1D(pre + "cut/Recon/" + "Dijet" + j + " E",mx).fill(rL[j].t());
			   aida.cloud1D(pre + "cut/Recon/" + "Dijet" + j + " P",mx).fill(rL[j].v3().magnitude());
			   aida.cloud1D(pre + "cut/Recon/" + "Dijet" + j + " M",mx).fill(rL[j].magnitude());
				   
			   aida.cloud1D(pre + "cut/Recon-Perfect/" + "dDijet" + j + " E",mx).fill(rL[j].t() - pL[j].t());
			   aida.cloud1D(pre + "cut/Recon-Perfect/" + "dDijet" + j + " P",mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
			   aida.cloud1D(pre + "cut/Recon-Perfect/" + "dDijet" + j + " M",mx).fill(rL[j].magnitude() - pL[j].magnitude());
			   
		   }
			   
	   }
	   // One point per call pairs the two dijet masses of the event.
	   aida.cloud2D(pre	+ "Recon/" + "Dijet M2 vs M1",mx).fill(rL[0].magnitude(),rL[1].magnitude());
	   aida.cloud2D(pre	+ "Perfect/" + "Dijet M2 vs M1",mx).fill(pL[0].magnitude(),pL[1].magnitude());
	   if( pL[0].t() + pL[1].t() > 999)
	   {
		   aida.cloud2D(pre + "cut/Recon/" + "Dijet M2 vs M1",mx).fill(rL[0].magnitude(),rL[1].magnitude());
		   aida.cloud2D(pre + "cut/Perfect/" + "Dijet M2 vs M1",mx).fill(pL[0].magnitude(),pL[1].magnitude());
	   }
	   
   }
   
   /**
    * Compares jet by jet: clouds of reconstructed minus reference energy, |p|, mass, beta, polar
    * angle, azimuth and E-|p|. They are pooled, split by jet index, and split by even or odd
    * index. Loops over rl's size, so pl must be at least as long.
    */
   public void analyzeJet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre)
   {
	   String[] jt = {"HE jet","LE jet"};
	   
	   for(int i = 0; i <rl.size(); i++)
	   {
			HepLorentzVector v = rl.get(i);
			HepLorentzVector p = pl.get(i);
			aida.cloud1D(pre	+ "delta Energy",mx).fill(v.t()-p.t());
			aida.cloud1D(pre	+ "delta Momentum",mx).fill(v.v3().magnitude()-p.v3().magnitude());
			aida.cloud1D(pre	+ "delta Mass",mx).fill(v.magnitude()-p.magnitude());
			aida.cloud1D(pre	+ "delta Beta",mx).fill((v.v3().magnitude()/v.t())-(p.v3().magnitude()/p.t()));
			// Polar angle from acos(z/|p|), in [0, π].
			aida.cloud1D(pre	+ "delta Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
			// Same wrap to the shorter difference as in plotResiduals.
			double dphi = Math.atan2(v.v3().y(),v.v3().x())-Math.atan2(p.v3().y(),p.v3().x());
			if( Math.abs(   dphi + 2.0*Math.PI) < Math.abs(dphi))
				dphi = dphi + 2.0*Math.PI;
			if( Math.abs(   dphi - 2.0*Math.PI) < Math.abs(dphi))
				dphi = dphi - 2.0*Math.PI;
			
			aida.cloud1D(pre	+ "delta Phi",mx).fill(dphi);
			aida.cloud1D(pre	+ "delta E-P",mx).fill((v.t()-v.v3().magnitude()) - (p.t() - p.v3().magnitude()) );
			aida.cloud1D(pre	+ "Jet " + i + " delta Energy",mx).fill(v.t()-p.t());
			aida.cloud1D(pre	+ "Jet " + i + " delta Momentum",mx).fill(v.v3().magnitude()-p.v3().magnitude());
			aida.cloud1D(pre	+ "Jet " + i + " delta Mass",mx).fill(v.magnitude()-p.magnitude());
			aida.cloud1D(pre	+ "Jet " + i + " delta Beta",mx).fill((v.v3().magnitude()/v.t())-(p.v3().magnitude()/p.t()));
			aida.cloud1D(pre	+ "Jet " + i + " delta Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
			aida.cloud1D(pre	+ "Jet " + i + " delta Phi",mx).fill(dphi);
			aida.cloud1D(pre	+ "Jet " + i + " delta E-P",mx).fill((v.t()-v.v3().magnitude()) - (p.t() - p.v3().magnitude()) );
			aida.cloud1D(pre	+ jt[(i%2)] + " delta Energy",mx).fill(v.t()-p.t());
			aida.cloud1D(pre	+ jt[(i%2)] + " delta Momentum",mx).fill(v.v3().magnitude()-p.v3().magnitude());
			aida.cloud1D(pre	+ jt[(i%2)] + " delta Mass",mx).fill(v.magnitude()-p.magnitude());
			aida.cloud1D(pre	+ jt[(i%2)] + " delta Beta",mx).fill((v.v3().magnitude()/v.t())-(p.v3().magnitude()/p.t()));
			aida.cloud1D(pre	+ jt[(i%2)] + " delta Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude())-Math.acos(p.v3().z()/p.v3().magnitude()));
			aida.cloud1D(pre	+ jt[(i%2)] + " delta Phi",mx).fill(dphi);
			aida.cloud1D(pre	+ jt[(i%2)] + " delta E-P",mx).fill((v.t()-v.v3().magnitude()) - (p.t() - p.v3().magnitude()) );
		   
	   }
   }
   
   /**
    * Plots the absolute jet quantities of one list with the same three groupings as the comparison
    * version.
    */
   public void analyzeJet(List<HepLorentzVector> rl,String pre)
   {
	   String[] jt = {"HE jet","LE jet"};
	   for(int i = 0; i <rl.size(); i++)
	   {
			HepLorentzVector v = rl.get(i);
			aida.cloud1D(pre	+ "Energy",mx).fill(v.t());
			aida.cloud1D(pre	+ "Momentum",mx).fill(v.v3().magnitude());
			aida.cloud1D(pre	+ "Mass",mx).fill(v.magnitude());
			aida.cloud1D(pre	+ "Beta",mx).fill((v.v3().magnitude()/v.t()));
			aida.cloud1D(pre	+ "Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
			// This is the jet's azimuth itself from atan2, in (-π, π], not a difference.
			double dphi = Math.atan2(v.v3().y(),v.v3().x());
			
			aida.cloud1D(pre	+ "Phi",mx).fill(dphi);
			aida.cloud1D(pre	+ "E-P",mx).fill((v.t()-v.v3().magnitude()) );
			aida.cloud1D(pre	+ "Jet " + i + " Energy",mx).fill(v.t());
			aida.cloud1D(pre	+ "Jet " + i + " Momentum",mx).fill(v.v3().magnitude());
			aida.cloud1D(pre	+ "Jet " + i + " Mass",mx).fill(v.magnitude());
			aida.cloud1D(pre	+ "Jet " + i + " Beta",mx).fill((v.v3().magnitude()/v.t()));
			aida.cloud1D(pre	+ "Jet " + i + " Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
			aida.cloud1D(pre	+ "Jet " + i + " Phi",mx).fill(dphi);
			aida.cloud1D(pre	+ "Jet " + i + " E-P",mx).fill((v.t()-v.v3().magnitude()));
			aida.cloud1D(pre	+ jt[(i%2)] + " Energy",mx).fill(v.t());
			aida.cloud1D(pre	+ jt[(i%2)] + " Momentum",mx).fill(v.v3().magnitude());
			aida.cloud1D(pre	+ jt[(i%2)] + " Mass",mx).fill(v.magnitude());
			aida.cloud1D(pre	+ jt[(i%2)] + " Beta",mx).fill((v.v3().magnitude()/v.t()));
			aida.cloud1D(pre	+ jt[(i%2)] + " Theta",mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
			aida.cloud1D(pre	+ jt[(i%2)] + " Phi",mx).fill(dphi);
			aida.cloud1D(pre	+ jt[(i%2)] + " E-P",mx).fill((v.t()-v.v3().magnitude()));
		   
	   }
   }
}
