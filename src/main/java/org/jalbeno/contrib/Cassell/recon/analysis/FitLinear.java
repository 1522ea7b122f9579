/*
 * Reads matched event records from two or three files of numbers and fills AIDA clouds that
 * compare reconstructed four-jet events with their perfect counterparts. The constructor opens the
 * files, runs analyze() over every record and closes the scanners, so all the work happens while
 * the object is built. Each record holds four jets of four numbers; analyze() turns them into
 * Lorentz vectors and passes the lists to the jet, dijet, constrained-fit and beta-based mass
 * helpers. Those helpers share only the AIDA instance, the entry limit and the energy, pedestal
 * and resolution fields. Jets 0 and 1 form the first dijet and jets 2 and 3 the second.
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


/**
 * Extends Driver, but every record is processed in the constructor, and the scanners are closed
 * before construction ends.
 */
public class FitLinear extends Driver {

	/**
	 * Clouds are looked up by path, so every call with the same path, from any record or helper,
	 * fills the same cloud; M1 and M2, for example, both go into one dijet mass cloud.
	 */
	private AIDA aida = AIDA.defaultInstance();
	/**
	 * Entry limit passed with every cloud request.
	 */
	int mx = 10000000;
	/**
	 * Scanners for the perfect, reconstructed and fit files. inf stays null when there is no fit
	 * file, and every fit branch tests that null.
	 */
	Scanner inp, inr, inf;
	/**
	 * Base names of the files, without the .dat suffix; rn and fn also start the histogram paths.
	 */
	String rn, pn, fn;
	/**
	 * pedE and pedP are the pedestals that linFit subtracts from dijet energy and momentum, sigX
	 * and sigY are its resolutions on E+P and E-P, and Ecm is the total energy that every
	 * constraint and cut uses.
	 */
	double pedE, pedP, sigX, sigY, Ecm = 1000.;
	
	/**
	 * Uses a total energy of 1000 and no fit file.
	 */
	public FitLinear(String pn, String rn, double pedE, double pedP, double sigX, double sigY) {
		this(1000., pn, rn, pedE, pedP, sigX, sigY);
	}
	
	/**
	 * Uses a total energy of 1000 with the fit file named by fn.
	 */
	public FitLinear(String pn, String rn, String fn, double pedE, double pedP, double sigX, double sigY) {
		this(1000., pn, rn, fn, pedE, pedP, sigX, sigY);
	}
	
	/**
	 * Passes the literal text "null" as fn, which the main constructor reads as no fit file.
	 */
	public FitLinear(double ecm, String pn, String rn, double pedE, double pedP, double sigX, double sigY) {
		this(ecm, pn, rn, "null", pedE, pedP, sigX, sigY);
	}
		
	/**
	 * Stores the settings, opens each file as its name plus .dat, processes every record and
	 * closes the files, so all filling is done when it returns. The fields must be set before
	 * analyze() runs, because the helpers read Ecm and the pedestals.
	 */
	public FitLinear(double ecm, String pn, String rn, String fn, double pedE, double pedP, double sigX, double sigY) {
		Ecm = ecm;
		this.pn = pn;
		this.rn = rn;
		this.fn = fn;
		this.pedE = pedE;
		this.pedP = pedP;
		this.sigX = sigX;
		this.sigY = sigY;
				
		File pFile = new File(pn + ".dat");
		// An open error stops the construction.
		try {
            inp = new Scanner(new FileInputStream(pFile)); }
        catch (IOException x) { 
        	throw new UncheckedIOException(x); }

		File rFile = new File(rn + ".dat");
		try {
            inr = new Scanner(new FileInputStream(rFile)); }
        catch (IOException x) { 
        	throw new UncheckedIOException(x); }
		
		// Only the exact text "null" skips the fit file and leaves inf null.
		if (fn.compareTo("null") != 0) {
			File fFile = new File(fn + ".dat");
			try {
				inf = new Scanner(new FileInputStream(fFile)); }
			catch (IOException x) {
				throw new UncheckedIOException(x); }
		}
		
		// analyze() returns only at the end of the perfect file, so the closes below come after
		// the last record.
		analyze();

		inp.close();
		inr.close();		
		if (inf != null)
			inf.close();
	}
	
	/**
	 * Reads one record per pass: 16 numbers from each open file, taken in lockstep, and one
	 * trailing number from the fit file. The loop ends only when the perfect file runs out, and
	 * that final pass fills nothing.
	 */
	protected void analyze() {
		boolean done = false;
		
		while (true) {
			// New arrays for each record, so no value carries over from one event to the next.
			double[] vp = new double[16];
			double[] vr = new double[16];
			double[] vf = new double[16];
			double chisq = 0;
			for (int i = 0; i < 16; i++) {
				try {
					vp[i] = inp.nextDouble(); }
				catch (NoSuchElementException e) {
					if (inp.hasNext()) throw e; // a token that is not a number, not the end
					// Running out at the start of a record or partway through it both end the
					// loop, and any numbers already read for that record are dropped.
					done = true;
					break; }
				// The reconstructed file is read in step with the perfect one and must hold at
				// least as many numbers, because its own end is not checked here.
				vr[i] = inr.nextDouble();
				if (inf != null)
					vf[i] = inf.nextDouble();
			}
		
			if (done)
				return;
			// A fit record holds 17 numbers; this trailing one has to be consumed so that the next
			// read starts at the first jet of the next record.
			if (inf != null)
				chisq = inf.nextDouble();

			List<HepLorentzVector> ipl = new ArrayList<HepLorentzVector>();
			List<HepLorentzVector> irl = new ArrayList<HepLorentzVector>();
			List<HepLorentzVector> ifl = new ArrayList<HepLorentzVector>();
			// Each jet takes four numbers in the order x, y, z, energy, so jet i sits at indices
			// 4i to 4i+3; the vector constructor takes the energy first.
			for (int i = 0; i < 4; i++) {
				ipl.add(new BasicHepLorentzVector(vp[i*4+3], vp[i*4+0], vp[i*4+1], vp[i*4+2]));
				irl.add(new BasicHepLorentzVector(vr[i*4+3], vr[i*4+0], vr[i*4+1], vr[i*4+2]));
				if (inf != null)
				ifl.add(new BasicHepLorentzVector(vf[i*4+3], vf[i*4+0], vf[i*4+1], vf[i*4+2]));
			}

			// Order: single-jet spectra for the perfect and reconstructed jets, then reco minus
			// perfect per jet, then the dijet sums, then the constrained fit. Perfect-only paths
			// start with rn-perfect and the rest with rn.
			analyzeJet(ipl, rn + "-perfect/");
			analyzeJet(irl, rn + "/");
			analyzeJet(ipl, irl, rn + "/");
			analyzeDijet(ipl, irl, rn + "/Dijet/");
			linFit(ipl, irl);
			
			// The fit jets get the same comparisons under fn, against the same perfect jets.
			if (inf != null) {
				analyzeJet(ifl, fn + "/");
				analyzeJet(ipl, ifl, fn + "/");
				analyzeDijet(ipl, ifl, fn + "/Dijet/");
			}

			// Velocity |p|/E of each reconstructed dijet, and the mass that velocity implies if
			// each dijet carries exactly Ecm/2. Example: Ecm 1000 and b1 0.6 give M1 = 500 *
			// sqrt(0.64) = 400.
			double b1 = VecOp.add(irl.get(0).v3(), irl.get(1).v3()).magnitude() / (irl.get(0).t() + irl.get(1).t());
			double b2 = VecOp.add(irl.get(2).v3(), irl.get(3).v3()).magnitude() / (irl.get(2).t() + irl.get(3).t());
			// Cheat1 gives both dijets one mass, taken from the average of the two velocities.
			double b = (b1 + b2) / 2.0;
			double M1 = Ecm / 2.0 * Math.sqrt(1.0 - b1*b1);
			double M2 = Ecm / 2.0 * Math.sqrt(1.0 - b2*b2);
			double Mcheat = Ecm / 2.0 * Math.sqrt(1.0 - b*b);
			aida.cloud1D(rn + "/Cheat0/dijet Mass", mx).fill(M1);
			aida.cloud1D(rn + "/Cheat0/dijet Mass", mx).fill(M2);
			aida.cloud2D(rn + "/Cheat0/dijet M2 vs M1", mx).fill(M1, M2);	
			aida.cloud1D(rn + "/Cheat1/dijet Mass", mx).fill(Mcheat);
			
			// Perfect dijet Lorentz magnitudes and velocities, used as truth for the delta plots
			// of each beta-based estimate.
			double pm1 = VecOp.add(ipl.get(0), ipl.get(1)).magnitude();
			double pm2 = VecOp.add(ipl.get(2), ipl.get(3)).magnitude();
			double pb1 = VecOp.add(ipl.get(0), ipl.get(1)).v3().magnitude() / VecOp.add(ipl.get(0), ipl.get(1)).t();
			double pb2 = VecOp.add(ipl.get(2), ipl.get(3)).v3().magnitude() / VecOp.add(ipl.get(2), ipl.get(3)).t();
			aida.cloud1D(rn + "/Cheat0/delta dijet Mass", mx).fill(M1-pm1);
			aida.cloud1D(rn + "/Cheat0/delta dijet Mass", mx).fill(M2-pm2);
			aida.cloud1D(rn + "/Cheat0/delta dijet Beta", mx).fill(b1-pb1);
			aida.cloud1D(rn + "/Cheat0/delta dijet Beta", mx).fill(b2-pb2);

			aida.cloud1D(rn + "/Cheat1/delta dijet Mass", mx).fill(Mcheat-pm1);
			aida.cloud1D(rn + "/Cheat1/delta dijet Mass", mx).fill(Mcheat-pm2);
			aida.cloud1D(rn + "/Cheat1/delta dijet Beta", mx).fill(b-pb1);
			aida.cloud1D(rn + "/Cheat1/delta dijet Beta", mx).fill(b-pb2);

			// Cheat2 replaces the common velocity with one built from resolution-weighted jet
			// energies, and the same mass and delta plots are repeated with it.
			b = cheat2(irl);

			Mcheat = Ecm / 2.0 * Math.sqrt(1.0 - b*b);

			aida.cloud1D(rn + "/Cheat2/dijet Mass", mx).fill(Mcheat);

			aida.cloud1D(rn + "/Cheat2/delta dijet Mass", mx).fill(Mcheat-pm1);
			aida.cloud1D(rn + "/Cheat2/delta dijet Mass", mx).fill(Mcheat-pm2);
			aida.cloud1D(rn + "/Cheat2/delta dijet Beta", mx).fill(b-pb1);
			aida.cloud1D(rn + "/Cheat2/delta dijet Beta", mx).fill(b-pb2);
		}
	}

	/**
	 * Returns the average velocity of the two dijets after adjusting jet energies so that each
	 * pair sums to Ecm/2. Each measured jet energy gets a resolution of 2.66 + 0.041E, fixed at 18
	 * above 375. Within a pair, a jet's energy becomes the inverse-variance average of its own
	 * measurement and Ecm/2 minus its partner's measurement. The momenta are then rescaled, and
	 * the pair's summed momentum is divided by Ecm/2.
	 */
	public double cheat2(List<HepLorentzVector> irl) {
		double sig[] = new double[4];
		double Em[] = new double[4];
		double Ef[] = new double[4];
		for (int i = 0; i < 4; i++) {
			Em[i] = irl.get(i).t();
			// Example: E 200 gives 2.66 + 8.2 = 10.86.
			sig[i] = 2.66 + 0.041 * Em[i];
			if (Em[i] > 375.0) sig[i] = 18.0;
		}
		double r1 = sig[0] / sig[1];
		double r2 = sig[2] / sig[3];

		// With r = sig0/sig1 the weights are 1/(1+r²) on the own measurement and r²/(1+r²) on the
		// constraint. Example with Ecm 1000, Em0 300, Em1 220: the sigmas are 14.96 and 11.68 and
		// r² is about 1.64, so Ef0 = (300 + 1.64*280)/2.64, about 287.6, and Ef1 about 212.4.
		Ef[0] = (Em[0] + r1*r1*(Ecm/2 - Em[1])) / (1 + r1*r1);
		// The partner receives the rest of Ecm/2, so this cap keeps the partner at 0.02 Ecm or
		// more.
		if (Ef[0] > 0.480 * Ecm) Ef[0] = 0.480 * Ecm;
		Ef[1] = Ecm/2.0 - Ef[0];
		
		Ef[2] = (Em[2] + r2*r2*(Ecm/2 - Em[3])) / (1 + r2*r2);
		if (Ef[2] > 0.480 * Ecm) Ef[2] = 0.480 * Ecm;
		Ef[3] = Ecm/2.0 - Ef[2];

		// Multiplying by Ef/Em keeps each jet's direction and gives its momentum the fitted
		// energy's scale; a measured energy of zero makes the ratio non-finite.
		double b1 = VecOp.add(VecOp.mult(Ef[0]/Em[0], irl.get(0).v3()), VecOp.mult(Ef[1]/Em[1], irl.get(1).v3())).magnitude() / (Ecm / 2.0);
		double b2 = VecOp.add(VecOp.mult(Ef[2]/Em[2], irl.get(2).v3()), VecOp.mult(Ef[3]/Em[3], irl.get(3).v3())).magnitude() / (Ecm / 2.0);

		return (b1 + b2) / 2.0;
	}
		
	/**
	 * For each dijet, compares the measured mass shift between reco and perfect with a first-order
	 * prediction built from the shifts in the two jet energies, the two velocities and the opening
	 * angle. The coefficients are the partial derivatives of M² = E1²(1-B1²) + E2²(1-B2²) +
	 * 2E1E2(1 - B1B2 cos θ), divided by M, all evaluated at the perfect values.
	 */
	public void checkDerivatives(List<HepLorentzVector> p, List<HepLorentzVector> r, String pre) {
		for (int i = 0; i < 4; i += 2) {
			HepLorentzVector LP1 = p.get(i);
			HepLorentzVector LP2 = p.get(i+1);
			HepLorentzVector LR1 = r.get(i);
			HepLorentzVector LR2 = r.get(i+1);
			HepLorentzVector LP = VecOp.add(LP1, LP2);
			HepLorentzVector LR = VecOp.add(LR1, LR2);
			// Opening angle from the normalised dot product; a jet with zero momentum makes it
			// NaN.
			double Pth = Math.acos(VecOp.dot(LP1.v3(), LP2.v3()) / LP1.v3().magnitude() / LP2.v3().magnitude());
			double Rth = Math.acos(VecOp.dot(LR1.v3(), LR2.v3()) / LR1.v3().magnitude() / LR2.v3().magnitude());
			double dth = Rth - Pth;
			double dE1 = LR1.t() - LP1.t();
			double dE2 = LR2.t() - LP2.t();
			double dB1 = LR1.v3().magnitude() / LR1.t() - LP1.v3().magnitude() / LP1.t();
			double dB2 = LR2.v3().magnitude() / LR2.t() - LP2.v3().magnitude() / LP2.t();
			double PM = LP.magnitude();
			double RM = LR.magnitude();
			double dMm = RM - PM;
			double E1 = LP1.t();
			double E2 = LP2.t();
			double B1 = LP1.v3().magnitude() / LP1.t();
			double B2 = LP2.v3().magnitude() / LP2.t();

			// Derivatives
			double de1c = (E1 * (1 - B1*B1) + E2 * (1 - B1*B2*Math.cos(Pth))) / PM;
			double de2c = (E2 * (1 - B2*B2) + E1 * (1 - B1*B2*Math.cos(Pth))) / PM;
			double dtc = E1 * E2 * B1 * B2 * Math.sin(Pth) / PM;
			double db1c = -(B1*E1*E1 + B2*E1*E2*Math.cos(Pth)) / PM;
			double db2c = -(B2*E2*E2 + B1*E1*E2*Math.cos(Pth)) / PM;
			
			aida.cloud1D(pre + "dCheck/" + "delta E1 coefficient", mx).fill(de1c);		
			aida.cloud1D(pre + "dCheck/" + "delta E2 coefficient", mx).fill(de2c);		
			aida.cloud1D(pre + "dCheck/" + "delta B1 coefficient", mx).fill(db1c);
			aida.cloud1D(pre + "dCheck/" + "delta B2 coefficient", mx).fill(db2c);
			aida.cloud1D(pre + "dCheck/" + "delta Theta coefficient", mx).fill(dtc);		

			aida.cloud1D(pre + "dCheck/" + "delta E1 contribution", mx).fill(de1c * dE1);
			aida.cloud1D(pre + "dCheck/" + "delta E2 contribution", mx).fill(de2c * dE2);
			aida.cloud1D(pre + "dCheck/" + "delta B1 contribution", mx).fill(db1c * dB1);
			aida.cloud1D(pre + "dCheck/" + "delta B2 contribution", mx).fill(db2c * dB2);
			aida.cloud1D(pre + "dCheck/" + "delta Theta contribution", mx).fill(dtc * dth);	

			// The % clouds hold fractions of the perfect mass and are not multiplied by 100.
			aida.cloud1D(pre + "dCheck/" + "delta E1 % contribution", mx).fill(de1c * dE1 / PM);
			aida.cloud1D(pre + "dCheck/" + "delta E2 % contribution", mx).fill(de2c * dE2 / PM);
			aida.cloud1D(pre + "dCheck/" + "delta B1 % contribution", mx).fill(db1c * dB1 / PM);
			aida.cloud1D(pre + "dCheck/" + "delta B2 % contribution", mx).fill(db2c * dB2 / PM);
			aida.cloud1D(pre + "dCheck/" + "delta Theta % contribution", mx).fill(dtc * dth / PM);

			// Sum of the five first-order terms. Plotted against the measured shift, points on the
			// diagonal mean the linear model holds.
			double dMc = de1c * dE1 + de2c * dE2 + dtc * dth + db1c * dB1 + db2c * dB2;
			aida.cloud2D(pre + "dCheck/" + "Measured vs Calculated delta Mass", mx).fill(dMc, dMm);
			aida.cloud1D(pre + "dCheck/" + "Measured dMoM", mx).fill(dMm/PM);		
			aida.cloud1D(pre + "dCheck/" + "Calculated dMoM", mx).fill(dMc/PM);		
			aida.cloud1D(pre + "dCheck/" + "delta E % contribution", mx).fill((de1c * dE1 + de2c * dE2) / PM);
			aida.cloud1D(pre + "dCheck/" + "delta Beta % contribution", mx).fill((db1c * dB1 + db2c * dB2) / PM);
		}	
	}
		
    @Override
	protected void suspend() {
		super.suspend();
	}
	
	/**
	 * Fits both reconstructed dijets to two constraints, equal momentum magnitudes and energies
	 * that sum to Ecm, then plots them against the perfect dijets under rn/LinFit/Dijet/. The fit
	 * works in X = E + P and Y = E - P, where the constraints become X1 + Y2 = Ecm and X2 + Y1 =
	 * Ecm. Each fitted X2 and Y2 is therefore an inverse-variance average of a direct measurement
	 * and the value implied by the other dijet.
	 */
	public void linFit(List<HepLorentzVector> pl, List<HepLorentzVector> rl) {
		// Each dijet has its own resolution variables, and both sides take the shared sigX and
		// sigY.
		double Eped = pedE, Pped = pedP, sigX1 = sigX, sigX2 = sigX, sigY1 = sigY, sigY2 = sigY;
		HepLorentzVector pL[] = new HepLorentzVector[2];
		HepLorentzVector rL[] = new HepLorentzVector[2];
		double pOmega[] = new double[2];
		double rOmega[] = new double[2];
		
		pL[0] = VecOp.add(pl.get(0), pl.get(1));
		pOmega[0] = Math.acos(VecOp.dot(pl.get(0).v3(), pl.get(1).v3()) / pl.get(0).v3().magnitude() / pl.get(1).v3().magnitude());
		
		pL[1] = VecOp.add(pl.get(2), pl.get(3));
		pOmega[1] = Math.acos(VecOp.dot(pl.get(2).v3(), pl.get(3).v3()) / pl.get(2).v3().magnitude() / pl.get(3).v3().magnitude());
		
		rL[0] = VecOp.add(rl.get(0), rl.get(1));
		rL[1] = VecOp.add(rl.get(2), rl.get(3));
		
		// correct for pedestals
		rL[0] = new BasicHepLorentzVector(rL[0].t() - Eped, VecOp.mult((rL[0].v3().magnitude() - Pped) / rL[0].v3().magnitude(), rL[0].v3()));
		rL[1] = new BasicHepLorentzVector(rL[1].t() - Eped, VecOp.mult((rL[1].v3().magnitude() - Pped) / rL[1].v3().magnitude(), rL[1].v3()));
		
		// The opening angles come from the raw jets; the pedestals change only the dijet sums.
		rOmega[0] = Math.acos(VecOp.dot(rl.get(0).v3(), rl.get(1).v3()) / rl.get(0).v3().magnitude() / rl.get(1).v3().magnitude());
		rOmega[1] = Math.acos(VecOp.dot(rl.get(2).v3(), rl.get(3).v3()) / rl.get(2).v3().magnitude() / rl.get(3).v3().magnitude());
				
		double MX1 = rL[0].t() + rL[0].v3().magnitude();
		double MY1 = rL[0].t() - rL[0].v3().magnitude();
		double MX2 = rL[1].t() + rL[1].v3().magnitude();
		double MY2 = rL[1].t() - rL[1].v3().magnitude();
		
		// Find best fit values
		double den1 = sigY1*sigY1 + sigX2*sigX2;
		double den2 = sigX1*sigX1 + sigY2*sigY2;
		
		// Example with Ecm 1000, equal sigmas, MX1 610, MY1 410, MX2 590, MY2 370: X2 = (590 +
		// 590)/2 = 590 and Y2 = (370 + 390)/2 = 380, so X1 = 620 and Y1 = 410.
		double X2 = (MX2*sigY1*sigY1 + (Ecm - MY1)*sigX2*sigX2) / den1;
		double Y2 = (MY2*sigX1*sigX1 + (Ecm - MX1)*sigY2*sigY2) / den2;
		double X1 = Ecm - Y2;
		double Y1 = Ecm - X2;
		
		// Copy values to appropriate places
		
		double E1 = (X1+Y1)/2.0;
		double E2 = (X2+Y2)/2.0;
		double P = (X1-Y1)/2.0;
		
		// Each fitted dijet keeps its pedestal-corrected direction, rescaled to length P.
		rL[0] = new BasicHepLorentzVector(E1, VecOp.mult(P/rL[0].v3().magnitude(), rL[0].v3()));
		rL[1] = new BasicHepLorentzVector(E2, VecOp.mult(P/rL[1].v3().magnitude(), rL[1].v3()));
		
		plotDijet(pL, pOmega, rL, rOmega, rn + "/LinFit/Dijet/");
	}
	
	/**
	 * Fills pulls, each being a reco minus perfect jet quantity divided by the square root of its
	 * diagonal entry in cm. cm holds energy at i, theta at 4+i, phi at 8+i and beta at 12+i, so
	 * four jets need at least 16 rows and columns. Each pull goes into a pooled cloud, a per-jet
	 * cloud and a cloud chosen by even or odd jet index.
	 */
	public void plotResiduals(List<HepLorentzVector> pl, List<HepLorentzVector> rl, double cm[][], String pre) {
		// Even jet indices map to the first label and odd ones to the second.
		String[] jt = {"HE jet", "LE jet"};

		for (int i = 0; i < rl.size(); i++) {
			HepLorentzVector v = rl.get(i);
			HepLorentzVector p = pl.get(i);
			
			aida.cloud1D(pre + "Energy Residuals", mx).fill((v.t() - p.t()) / Math.sqrt(cm[i][i]));		
			aida.cloud1D(pre + "Beta Residuals", mx).fill((v.v3().magnitude() / v.t() - p.v3().magnitude() / p.t()) / (Math.sqrt(cm[12+i][12+i])));		
			aida.cloud1D(pre + "Theta Residuals", mx).fill((Math.acos(v.v3().z()/v.v3().magnitude()) - Math.acos(p.v3().z()/p.v3().magnitude())) / (Math.sqrt(cm[4+i][4+i])));		
			double dphi = Math.atan2(v.v3().y(),v.v3().x()) - Math.atan2(p.v3().y(),p.v3().x());
			// Adds or subtracts 2π when that shrinks the phi difference, so 6.0 becomes about
			// -0.28.
			if (Math.abs(dphi + 2.0 * Math.PI) < Math.abs(dphi)) dphi += 2.0 * Math.PI;
			if (Math.abs(dphi - 2.0 * Math.PI) < Math.abs(dphi)) dphi -= 2.0 * Math.PI;
			aida.cloud1D(pre + "Phi Residuals", mx).fill(dphi / (Math.sqrt(cm[8+i][8+i])));		
			aida.cloud1D(pre + "Jet " + i + " Energy Residuals", mx).fill((v.t() - p.t()) / Math.sqrt(cm[i][i]));		
			aida.cloud1D(pre + "Jet " + i + " Beta Residuals", mx).fill((v.v3().magnitude() / v.t() - p.v3().magnitude() / p.t()) / (Math.sqrt(cm[12+i][12+i])));		
			aida.cloud1D(pre + "Jet " + i + " Theta Residuals", mx).fill((Math.acos(v.v3().z()/v.v3().magnitude()) - Math.acos(p.v3().z()/p.v3().magnitude())) / (Math.sqrt(cm[4+i][4+i])));		
			aida.cloud1D(pre + "Jet " + i + " Phi Residuals", mx).fill(dphi / Math.sqrt((cm[8+i][8+i])));		
			aida.cloud1D(pre + jt[i%2] + " Energy Residuals", mx).fill((v.t() - p.t()) / Math.sqrt(cm[i][i]));		
			aida.cloud1D(pre + jt[i%2] + " Beta Residuals", mx).fill((v.v3().magnitude() / v.t() - p.v3().magnitude() / p.t()) / (Math.sqrt(cm[12+i][12+i])));		
			aida.cloud1D(pre + jt[i%2] + " Theta Residuals", mx).fill((Math.acos(v.v3().z()/v.v3().magnitude()) - Math.acos(p.v3().z()/p.v3().magnitude())) / (Math.sqrt(cm[4+i][4+i])));		
			aida.cloud1D(pre + jt[i%2] + " Phi Residuals", mx).fill(dphi / Math.sqrt(cm[8+i][8+i]));		
		}		
	}
	
	/**
	 * Sums jets 0+1 and 2+3 in each list, takes each pair's opening angle from the normalised dot
	 * product, then plots the dijets. Both lists need at least four jets.
	 */
	public void analyzeDijet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre) {
		HepLorentzVector pL[] = new HepLorentzVector[2];
		HepLorentzVector rL[] = new HepLorentzVector[2];
		double pOmega[] = new double[2];
		double rOmega[] = new double[2];
	
		pL[0] = VecOp.add(pl.get(0), pl.get(1));
		pOmega[0] = Math.acos(VecOp.dot(pl.get(0).v3(), pl.get(1).v3()) / pl.get(0).v3().magnitude() / pl.get(1).v3().magnitude());
	
		
		pL[1] = VecOp.add(pl.get(2), pl.get(3));
		pOmega[1] = Math.acos(VecOp.dot(pl.get(2).v3(), pl.get(3).v3()) / pl.get(2).v3().magnitude() / pl.get(3).v3().magnitude());
	
		rL[0] = VecOp.add(rl.get(0), rl.get(1));
		rOmega[0] = Math.acos(VecOp.dot(rl.get(0).v3(), rl.get(1).v3()) / rl.get(0).v3().magnitude() / rl.get(1).v3().magnitude());
	
		rL[1] = VecOp.add(rl.get(2), rl.get(3));
		rOmega[1] = Math.acos(VecOp.dot(rl.get(2).v3(), rl.get(3).v3()) / rl.get(2).v3().magnitude() / rl.get(3).v3().magnitude());
	
		plotDijet(pL, pOmega, rL, rOmega, pre);
	}
	
	/**
	 * For each of the two dijets, fills perfect, recon and recon-minus-perfect spectra, pooled and
	 * per dijet index, then the M2 vs M1 scatter plots.
	 */
	public void plotDijet(HepLorentzVector pL[], double pOmega[], HepLorentzVector rL[], double rOmega[], String pre) {
		for (int j = 0; j < 2; j++) {
		
			// Plot cloudy versions of everything
			aida.cloud1D(pre + "Perfect/Dijet E", mx).fill(pL[j].t());
			aida.cloud1D(pre + "Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
			aida.cloud1D(pre + "Perfect/Dijet M", mx).fill(pL[j].magnitude());
			aida.cloud1D(pre + "Perfect/Dijet E+P", mx).fill(pL[j].t() + pL[j].v3().magnitude());
			aida.cloud1D(pre + "Perfect/Dijet E-P", mx).fill(pL[j].t() - pL[j].v3().magnitude());
			aida.cloud1D(pre + "Perfect/Dijet Omega", mx).fill(pOmega[j]);
			aida.cloud1D(pre + "Perfect/Dijet Beta", mx).fill(pL[j].v3().magnitude() / pL[j].t());
		
			aida.cloud1D(pre + "Recon/Dijet E", mx).fill(rL[j].t());
			aida.cloud1D(pre + "Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
			aida.cloud1D(pre + "Recon/Dijet M", mx).fill(rL[j].magnitude());
			aida.cloud1D(pre + "Recon/Dijet E+P", mx).fill(rL[j].t() + rL[j].v3().magnitude());
			aida.cloud1D(pre + "Recon/Dijet E-P", mx).fill(rL[j].t() - rL[j].v3().magnitude());
			aida.cloud1D(pre + "Recon/Dijet Omega", mx).fill(rOmega[j]);
			aida.cloud1D(pre + "Recon/Dijet Beta", mx).fill(rL[j].v3().magnitude() / rL[j].t());
		
			aida.cloud1D(pre + "Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
			aida.cloud1D(pre + "Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
			aida.cloud1D(pre + "Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
			aida.cloud1D(pre + "Recon-Perfect/dDijet E+P", mx).fill(rL[j].t() - pL[j].t() + rL[j].v3().magnitude() - pL[j].v3().magnitude());
			aida.cloud1D(pre + "Recon-Perfect/dDijet E-P", mx).fill(rL[j].t() - pL[j].t() - (rL[j].v3().magnitude() - pL[j].v3().magnitude()));
			aida.cloud1D(pre + "Recon-Perfect/dDijet Omega", mx).fill(rOmega[j] - pOmega[j]);
			aida.cloud1D(pre + "Recon-Perfect/Dijet Beta", mx).fill(rL[j].v3().magnitude() / rL[j].t() - pL[j].v3().magnitude() / pL[j].t());
		
			aida.cloud1D(pre + "Perfect/Dijet" + j + " E", mx).fill(pL[j].t());
			aida.cloud1D(pre + "Perfect/Dijet" + j + " P", mx).fill(pL[j].v3().magnitude());
			aida.cloud1D(pre + "Perfect/Dijet" + j + " M", mx).fill(pL[j].magnitude());
		
			aida.cloud1D(pre + "Recon/Dijet" + j + " E", mx).fill(rL[j].t());
			aida.cloud1D(pre + "Recon/Dijet" + j + " P", mx).fill(rL[j].v3().magnitude());
			aida.cloud1D(pre + "Recon/Dijet" + j + " M", mx).fill(rL[j].magnitude());
			
			aida.cloud1D(pre + "Recon-Perfect/dDijet" + j + " E", mx).fill(rL[j].t() - pL[j].t());
			aida.cloud1D(pre + "Recon-Perfect/dDijet" + j + " P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
			aida.cloud1D(pre + "Recon-Perfect/dDijet" + j + " M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
			
			// The cut copies are filled only when the perfect dijet energies sum to more than
			// 0.999 Ecm, for example more than 999 with Ecm 1000. The test uses both dijets, so it
			// gives the same answer for each j.
			if (pL[0].t() + pL[1].t() > 0.999 * Ecm) {
				aida.cloud1D(pre + "cut/Perfect/Dijet E", mx).fill(pL[j].t());
				aida.cloud1D(pre + "cut/Perfect/Dijet P", mx).fill(pL[j].v3().magnitude());
				aida.cloud1D(pre + "cut/Perfect/Dijet M", mx).fill(pL[j].magnitude());
				aida.cloud1D(pre + "cut/Perfect/Dijet Beta", mx).fill(pL[j].v3().magnitude() / pL[j].t());
	
				aida.cloud1D(pre + "cut/Recon/Dijet E", mx).fill(rL[j].t());
				aida.cloud1D(pre + "cut/Recon/Dijet P", mx).fill(rL[j].v3().magnitude());
				aida.cloud1D(pre + "cut/Recon/Dijet M", mx).fill(rL[j].magnitude());
				aida.cloud1D(pre + "cut/Recon/Dijet Beta", mx).fill(rL[j].v3().magnitude() / rL[j].t());
				
				aida.cloud1D(pre + "cut/Recon-Perfect/dDijet E", mx).fill(rL[j].t() - pL[j].t());
				aida.cloud1D(pre + "cut/Recon-Perfect/dDijet P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
				aida.cloud1D(pre + "cut/Recon-Perfect/dDijet M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
				aida.cloud1D(pre + "cut/Recon-Perfect/Dijet Beta", mx).fill(rL[j].v3().magnitude() / rL[j].t() - pL[j].v3().magnitude() / pL[j].t());
			
				aida.cloud1D(pre + "cut/Perfect/Dijet" + j + " E", mx).fill(pL[j].t());
				aida.cloud1D(pre + "cut/Perfect/Dijet" + j + " P", mx).fill(pL[j].v3().magnitude());
				aida.cloud1D(pre + "cut/Perfect/Dijet" + j + " M", mx).fill(pL[j].magnitude());
			
				aida.cloud1D(pre + "cut/Recon/Dijet" + j + " E", mx).fill(rL[j].t());
				aida.cloud1D(pre + "cut/Recon/Dijet" + j + " P", mx).fill(rL[j].v3().magnitude());
				aida.cloud1D(pre + "cut/Recon/Dijet" + j + " M", mx).fill(rL[j].magnitude());
				
				aida.cloud1D(pre + "cut/Recon-Perfect/dDijet" + j + " E", mx).fill(rL[j].t() - pL[j].t());
				aida.cloud1D(pre + "cut/Recon-Perfect/dDijet" + j + " P", mx).fill(rL[j].v3().magnitude() - pL[j].v3().magnitude());
				aida.cloud1D(pre + "cut/Recon-Perfect/dDijet" + j + " M", mx).fill(rL[j].magnitude() - pL[j].magnitude());
			}
		}

		aida.cloud2D(pre + "Recon/Dijet M2 vs M1", mx).fill(rL[0].magnitude(), rL[1].magnitude());	
		aida.cloud2D(pre + "Perfect/Dijet M2 vs M1", mx).fill(pL[0].magnitude(), pL[1].magnitude());	

		if (pL[0].t() + pL[1].t() > 0.999 * Ecm) {
			aida.cloud2D(pre + "cut/Recon/Dijet M2 vs M1", mx).fill(rL[0].magnitude(), rL[1].magnitude());	
			aida.cloud2D(pre + "cut/Perfect/Dijet M2 vs M1", mx).fill(pL[0].magnitude(), pL[1].magnitude());	
		}
	}

	/**
	 * Fills reco minus perfect differences jet by jet, pairing jets by index, into pooled,
	 * per-index and even/odd clouds. The loop follows rl, so pl must be at least as long.
	 */
	public void analyzeJet(List<HepLorentzVector> pl, List<HepLorentzVector> rl, String pre) {
		String[] jt = {"HE jet", "LE jet"};
		
		for (int i = 0; i < rl.size(); i++) {
			HepLorentzVector v = rl.get(i);
			HepLorentzVector p = pl.get(i);
			
			aida.cloud1D(pre + "delta Energy", mx).fill(v.t() - p.t());
			aida.cloud1D(pre + "delta Momentum", mx).fill(v.v3().magnitude() - p.v3().magnitude());
			aida.cloud1D(pre + "delta Mass", mx).fill(v.magnitude() - p.magnitude());
			aida.cloud1D(pre + "delta Beta", mx).fill(v.v3().magnitude() / v.t() - p.v3().magnitude() / p.t());
			// Polar angle from z over |p| and azimuth from atan2, so each angle is measured the
			// same way for both jets.
			aida.cloud1D(pre + "delta Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()) - Math.acos(p.v3().z()/p.v3().magnitude()));
			double dphi = Math.atan2(v.v3().y(),v.v3().x()) - Math.atan2(p.v3().y(),p.v3().x());
			// Adding or subtracting 2π only when that makes the difference smaller keeps it
			// between -π and π.
			if (Math.abs(dphi + 2.0 * Math.PI) < Math.abs(dphi)) dphi += 2.0 * Math.PI;
			if (Math.abs(dphi - 2.0 * Math.PI) < Math.abs(dphi)) dphi -= 2.0 * Math.PI;
			
			aida.cloud1D(pre + "delta Phi", mx).fill(dphi);
			aida.cloud1D(pre + "delta E-P", mx).fill(v.t() - v.v3().magnitude() - p.t() + p.v3().magnitude());
			aida.cloud1D(pre + "Jet " + i + " delta Energy", mx).fill(v.t() - p.t());
			aida.cloud1D(pre + "Jet " + i + " delta Momentum", mx).fill(v.v3().magnitude() - p.v3().magnitude());
			aida.cloud1D(pre + "Jet " + i + " delta Mass", mx).fill(v.magnitude() - p.magnitude());
			aida.cloud1D(pre + "Jet " + i + " delta Beta", mx).fill(v.v3().magnitude() / v.t() - p.v3().magnitude() / p.t());
			aida.cloud1D(pre + "Jet " + i + " delta Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()) - Math.acos(p.v3().z()/p.v3().magnitude()));
			aida.cloud1D(pre + "Jet " + i + " delta Phi", mx).fill(dphi);
			aida.cloud1D(pre + "Jet " + i + " delta E-P", mx).fill(v.t() - v.v3().magnitude() - p.t() + p.v3().magnitude());
			aida.cloud1D(pre + jt[i%2] + " delta Energy", mx).fill(v.t() - p.t());
			aida.cloud1D(pre + jt[i%2] + " delta Momentum", mx).fill(v.v3().magnitude() - p.v3().magnitude());
			aida.cloud1D(pre + jt[i%2] + " delta Mass", mx).fill(v.magnitude() - p.magnitude());
			aida.cloud1D(pre + jt[i%2] + " delta Beta", mx).fill(v.v3().magnitude() / v.t() - p.v3().magnitude() / p.t());
			aida.cloud1D(pre + jt[i%2] + " delta Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()) - Math.acos(p.v3().z()/p.v3().magnitude()));
			aida.cloud1D(pre + jt[i%2] + " delta Phi", mx).fill(dphi);
			aida.cloud1D(pre + jt[i%2] + " delta E-P", mx).fill(v.t() - v.v3().magnitude() - p.t() + p.v3().magnitude());
		}
	}

	/**
	 * Fills each jet's own energy, momentum, Lorentz magnitude, beta, angles and E - P, pooled,
	 * per index and by even or odd index.
	 */
	public void analyzeJet(List<HepLorentzVector> rl, String pre) {
		String[] jt = {"HE jet", "LE jet"};
		
		for (int i = 0; i < rl.size(); i++) {
			HepLorentzVector v = rl.get(i);
			
			aida.cloud1D(pre + "Energy", mx).fill(v.t());
			aida.cloud1D(pre + "Momentum", mx).fill(v.v3().magnitude());
			aida.cloud1D(pre + "Mass", mx).fill(v.magnitude());
			aida.cloud1D(pre + "Beta", mx).fill(v.v3().magnitude() / v.t());
			aida.cloud1D(pre + "Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
			aida.cloud1D(pre + "Phi", mx).fill(Math.atan2(v.v3().y(), v.v3().x()));
			aida.cloud1D(pre + "E-P", mx).fill(v.t() - v.v3().magnitude());
			aida.cloud1D(pre + "Jet " + i + " Energy", mx).fill(v.t());
			aida.cloud1D(pre + "Jet " + i + " Momentum", mx).fill(v.v3().magnitude());
			aida.cloud1D(pre + "Jet " + i + " Mass", mx).fill(v.magnitude());
			aida.cloud1D(pre + "Jet " + i + " Beta", mx).fill(v.v3().magnitude() / v.t());
			aida.cloud1D(pre + "Jet " + i + " Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
			aida.cloud1D(pre + "Jet " + i + " Phi", mx).fill(Math.atan2(v.v3().y(), v.v3().x()));
			aida.cloud1D(pre + "Jet " + i + " E-P", mx).fill(v.t() - v.v3().magnitude());
			aida.cloud1D(pre + jt[i%2] + " Energy", mx).fill(v.t());
			aida.cloud1D(pre + jt[i%2] + " Momentum", mx).fill(v.v3().magnitude());
			aida.cloud1D(pre + jt[i%2] + " Mass", mx).fill(v.magnitude());
			aida.cloud1D(pre + jt[i%2] + " Beta", mx).fill(v.v3().magnitude() / v.t());
			aida.cloud1D(pre + jt[i%2] + " Theta", mx).fill(Math.acos(v.v3().z()/v.v3().magnitude()));
			aida.cloud1D(pre + jt[i%2] + " Phi", mx).fill(Math.atan2(v.v3().y(), v.v3().x()));
			aida.cloud1D(pre + jt[i%2] + " E-P", mx).fill(v.t() - v.v3().magnitude());
		
		}
	}

}
