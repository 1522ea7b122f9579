package org.jalbeno.contrib.Cassell.recon.analysis;

import hep.physics.jet.DurhamJetFinder;
import hep.physics.jet.EventShape;
import hep.physics.jet.FixNumberOfJetsFinder;
import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.BasicHepLorentzVector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalbeno.contrib.Cassell.recon.MakeCMReconstructedParticles;
import org.jalbeno.contrib.Cassell.recon.RemoveHighCosThetaNeutralHadrons;
import org.jalbeno.contrib.Cassell.recon.RemoveLowMultiplicityNeutralJets;
import org.jalbeno.contrib.Cassell.recon.TwoJetFinder;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.event.util.JetDriver;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

// --------------------------------------------------------------- class: NuNuHAnal.java

public class NuNuHAnal extends Driver {

    // Member variables
    private AIDA aida = AIDA.defaultInstance();

    /**
     * Maximum entries passed to each cloud.
     */
    int mx = 2000000;
    int mode = 0;

    // selection cut parameters 

    // pre-selection parameters 
    // tracks
    int nTracks;
    int nTracksmax = 48;
    int nTracksmin = 10;

    // thrust axis
    double thrustAxisct;
    double thrustAxisctmax = 0.95;

    // visible energy
    double visE;
    double visEmin = 100;
    double visEmax = 500;

    // visible pt
    double visPt;
    double visPtmin = 20;
    double visPtmax = 400;

    // id leptons
    int nIsoLeptons;
    int NIsoLeptonsmax = 0;
    double lepEfracmax = 0.6;
    double lepEmin = 5.0; // GeV

    // impact parameter
    double hiImpactSigMin = 3.0;
    double trackErrD0Corr = 2.16; // error correction factor
    double trackErrZ0Corr = 1.29;  // error correction factor
    double hiImpactPtmin = 2.0; // GeV

    // track parameters
    int nHiImpTrack;
    int nHiImpTrackmax = 3;

    // visible mass
    double visMass;
    double cvisMass;
    double visMassmin = 102;
    double visMassmax = 132;

    // njets
    int nJets;
    int nJetsmin = 2;
    int nJetsmax = 5;
    int minmultjet; // multiplicity of the minimum multiplicity jet

    // ycut
    double ycut=0.0075;

    double ycutlab=0.003;

    // flags 
    boolean passedAllCuts;

    // Reconstructed particle lists
    String rplName="PandoraPFOCollection";
    /**
     * Names are built from the defaults at construction time.
     */
    String cmrplName=rplName+"CM";
    String jlName=cmrplName+"D"+ycut+"Jets";
    String labjlName=rplName+"D"+ycutlab+"Jets";
    String twoJetName=rplName+"TwoJet";
    String fourJetName=cmrplName+"FourJet";

    HDecayID hdid;
    Map<Integer,String> dmmap;

    boolean first=true;


    // methods to set cuts and parameters from xml file
    public void setMode(int v) { mode=v; }

    /**
     * Derived collection names are rebuilt here because the child drivers and the lookups in
     * process use them.
     */
    public void setRplName(String v) { 
	rplName=v; 
	cmrplName=rplName+"CM";
	jlName=cmrplName+"D"+ycut+"Jets";
	labjlName=rplName+"D"+ycutlab+"Jets";
	twoJetName=rplName+"TwoJet";
	fourJetName=cmrplName+"FourJet";
    }

    public void setYcut(double v) { ycut=v; }
    
    public void setNIsoLeptonsmax(int v) { NIsoLeptonsmax=v; }

    public void setHiImpactPtmin(double v) { hiImpactPtmin=v; }
    public void setHiImpactSigMin(double v) { hiImpactSigMin=v; }

    public void setLepEfracmax(double v) { lepEfracmax=v; }

    public void setnHiImpTrackmax(int v) { nHiImpTrackmax=v; }

    public void setnJetsmax(int v) { nJetsmax=v; }
    public void setnJetsmin(int v) { nJetsmin=v; }

    public void setnTracksmax(int v) { nTracksmax=v; }
    public void setnTracksmin(int v) { nTracksmin=v; }

    public void setThrustAxisctmax(double v) { thrustAxisctmax=v; }

    public void setTrackErrD0Corr(double v) { trackErrD0Corr=v; }
    public void setTrackErrZ0Corr(double v) { trackErrZ0Corr=v; }

    public void setVisEmax(double v) { visEmax=v; }
    public void setVisEmin(double v) { visEmin=v; }

    public void setVisMassmax(double v) { visMassmax=v; }
    public void setVisMassmin(double v) { visMassmin=v; }

    public void setVisPtmax(double v) { visPtmax=v; }
    public void setVisPtmin(double v) { visPtmin=v; }

    // -------------------------------------------------------------------------------- constructor
    public NuNuHAnal() {
        hdid = new HDecayID();
	// decay mode names by decay id
	dmmap=new HashMap<Integer, String> ();
	dmmap.put(-1,"background");
	dmmap.put(0,"gammaZ");
	dmmap.put(3,"ssbar");
	dmmap.put(4,"ccbar");
	dmmap.put(5,"bbbar");
	dmmap.put(15,"tau+tau-");
	dmmap.put(23,"ZZ*");
	dmmap.put(22,"gammagamma");
	dmmap.put(21,"gluongluon");
	dmmap.put(24,"WW*had");
	dmmap.put(25,"WW*lep");
   }

// -------------------------------------------------------------------------------- process
    @Override
    protected void process(EventHeader event) {

	// Set up the child drivers on the first event
        if (first) { 
	first=false; 
	// Remove particles at high cos theta, ie not in tracker acceptance
	add(new RemoveHighCosThetaNeutralHadrons(rplName));
	
	// Make jets with Durham: use a smaller cut for finding possible lepton structure
	JetDriver ljd=new JetDriver();
	ljd.setFinder(new DurhamJetFinder(ycutlab));
	ljd.setInputCollectionName(rplName);
	ljd.setOutputCollectionName(labjlName);
	add(ljd);
	
	// Remove low multiplicity neutral jets (jets with only neutrals in them)
	add(new RemoveLowMultiplicityNeutralJets(labjlName,rplName,2));
	
	// Make two jets and store in TwoJet collection 
	add(new TwoJetFinder(rplName)); // input is collection name, output is rplName+"TwoJet"
	
	// Make CM frame particle list and find jets in it
	add(new MakeCMReconstructedParticles(rplName));		// output is rplName+"CM"
	JetDriver cjd=new JetDriver();
	cjd.setFinder(new DurhamJetFinder(ycut));
	cjd.setInputCollectionName(cmrplName);
	cjd.setOutputCollectionName(jlName);
	add(cjd);
	JetDriver jd4=new JetDriver();
	jd4.setFinder(new FixNumberOfJetsFinder(4));
	jd4.setInputCollectionName(cmrplName);
	jd4.setOutputCollectionName(fourJetName);
	// The four-jet finder may fail on an event, so its output is looked up by name below with an
	// empty list as the default.
	jd4.setContinueOnError(true);
	add(jd4);
	}

	// call the process methods of the children
	super.process(event);

	// get the signal type code
	int id=hdid.decayID(event.get(MCParticle.class,"MCParticle"));
	// An id missing from dmmap gives null, so plots go under "null/".
	String typestring=dmmap.get(id);

	// get the reconstructed particles
	List<ReconstructedParticle> rpl=event.get(ReconstructedParticle.class,rplName);
	List<ReconstructedParticle> twojl=event.get(ReconstructedParticle.class,twoJetName);
	List<ReconstructedParticle> fourjl=new ArrayList<ReconstructedParticle> ();
	// Any collection whose name contains fourJetName matches; the last match wins.
	for (List<ReconstructedParticle> ll : event.get(ReconstructedParticle.class))  {
	    if (event.getMetaData(ll).getName().contains(fourJetName)) { fourjl=ll; } // get fourjetdriver output
	}
	List<ReconstructedParticle> jl=event.get(ReconstructedParticle.class,jlName);

	// get event variables and track/impact parameter info
	Hep3Vector visP=new BasicHep3Vector();
	List<HepLorentzVector> lvl=new ArrayList<HepLorentzVector> ();    // make 4 vector list for thrust calc
        visE=0;
	nTracks=0;
	nHiImpTrack=0;
	visPt=0;
	for (ReconstructedParticle p : rpl) {
	    double e=p.getEnergy();
	    Hep3Vector mom=p.getMomentum();
	    // Transverse momentum from |p|^2 minus pz^2, e.g. p=(3,4,12) gives sqrt(169-144)=5.
	    double pt=Math.sqrt(mom.magnitudeSquared()-mom.z()*mom.z());
	    lvl.add(new BasicHepLorentzVector(e,mom));
	    visP=VecOp.add(visP,mom);
	    visE+=e;
	    visPt+=pt;

	   // count number of tracks and number of large impact parameter ones
	   if (p.getCharge()!=0) {
	      ++nTracks;
	      if (pt>hiImpactPtmin) {
		// Impact parameter sig: taken from the first track of the particle
		double d0=p.getTracks().get(0).getTrackParameter(0);
		double z0=p.getTracks().get(0).getTrackParameter(3);
		// Track error is sq root of diagonal element in error matrix, scaled by the correction factor
		double ed0 = trackErrD0Corr*Math.sqrt(p.getTracks().get(0).getErrorMatrix().diagonal(0));
		double ez0 = trackErrZ0Corr*Math.sqrt(p.getTracks().get(0).getErrorMatrix().diagonal(3));
	        // Significance is the root mean square of the two pulls, e.g. d0/ed0=3 and z0/ez0=4
	        // give sqrt(0.5*(9+16))=3.54, which passes the default 3.0 cut.
	        double ipsig=Math.sqrt(0.5*(d0*d0/ed0/ed0+z0*z0/ez0/ez0));
		if (ipsig>hiImpactSigMin) {++nHiImpTrack; }
		}
	    }
        }

	// calculate visible mass = invar mass of stuff in tracker
	visMass=0;
	// m2 can come out negative for near-massless sums, in which case the mass stays 0.
	double m2=visE*visE-visP.magnitudeSquared();
	if (m2>0) { visMass=Math.sqrt(m2); }

	// get corrected version of the low multiplicity jet list
	// This version has beta correction of the jet particles with Neutrals applied...
	List<ReconstructedParticle> labjl = event.get(ReconstructedParticle.class,labjlName);
	List<ReconstructedParticle> corrlabjl = new ArrayList<ReconstructedParticle>();
	double Ec=0;
	Hep3Vector Pc=new BasicHep3Vector();
        for (ReconstructedParticle jet : labjl)        {
		// Get the corrected jet
                ReconstructedParticle cjet=correctBeta(jet);
		// add it to the list if its energy is positive
                if (cjet.getEnergy()>0.0){
		 corrlabjl.add(cjet);
		 // and add the corrected jet energy to the total corrected energy
                Ec=Ec+cjet.getEnergy();
		// and add the corrected jet 3-momentum to the total corrected three-momentum
                Pc=VecOp.add(Pc,cjet.getMomentum());}
        }
	// calculate the corrected visible mass
	double cm2=Ec*Ec - Pc.magnitudeSquared();
	cvisMass=0.0;
	if (cm2>0) { cvisMass=Math.sqrt(cm2); }

	// thrust axis calc
	EventShape es = new EventShape();
	es.setEvent(lvl);
	Hep3Vector thrusta=es.thrustAxis();
	// The absolute value makes the result independent of the thrust axis sign, giving a range 0 to
	// 1.
	thrustAxisct=Math.abs(thrusta.z())/thrusta.magnitude();

	// number of jets
	nJets=jl.size();

	// number of isolated leptons:

	// get min jet multiplicity
	// loop over fat jets and leptons in them
	nIsoLeptons=0;
	// 999 stays when there are no jets.
	minmultjet=999;
	for (ReconstructedParticle cmjet : jl) {
	 if (cmjet.getParticles().size()<minmultjet) { minmultjet=cmjet.getParticles().size(); }
	 double jetElab=0; // total energy of outer jet
	 List<Double> lel=new ArrayList<Double>();
	 // loop over thin jet particle
	 for (ReconstructedParticle cmp :  cmjet.getParticles()) {
	  // The first constituent supplies the energy and type; a particle with no constituents throws
	  // here.
	  ReconstructedParticle p=cmp.getParticles().get(0); // thin jet particle
	  jetElab+=p.getEnergy();
	  int type=Math.abs(p.getType());
	  if (type==0) { // neutral
	   // Light neutrals below 0.110 are counted as lepton candidates, as are electrons and muons
	   // by type.
	   if (p.getMass()<0.110) { lel.add(p.getEnergy()); } // (covers tracker muons) mass from Ecal...
	  } else if (type==11 || type==13) { // electrons or muons
	   lel.add(p.getEnergy()); // add to list
	  }
	 }
	// check if any of these leptons are isolated
	 for (Double lE : lel) {
	   // A candidate counts as isolated when it carries more than lepEfracmax of its jet energy,
	   // e.g. 0.6 means 60 GeV in a 100 GeV jet passes.
	   if (lE/jetElab>lepEfracmax) { ++nIsoLeptons; } // lepton
	 }
	}

	// Make analysis plots here...
	passedAllCuts=makeAnalysisPlots(typestring);

	// cut flow plots
	if (passedAllCuts) { analyzeWWgg(typestring,jl,twojl,fourjl); }
	// do background studies if required
	if (id<0) { 
	 makeBackgroundPlots(passedAllCuts,event.get(MCParticle.class,"MCParticle"));
	}

    } // ************************* END OF PROCESS LOOP


    // ------------------------------------------------ background plots
    private void makeBackgroundPlots(boolean passed,List<MCParticle> mcl) {
	// The first MC particle is taken as the neutrino.
	MCParticle nu=mcl.get(0);
	MCParticle e=null;
	MCParticle W=null;
	List<MCParticle> isr=new ArrayList<MCParticle> ();
	for (MCParticle p : mcl) {
	 // The last particle with this code wins; code 92 is tried only when none is found.
	 if (p.getPDGID()==94) {W=p;}
	 if ((p.getPDGID()==22) && (p.getGeneratorStatus()==2)) {
	   if (p.getDaughters().size()==1) {
	     MCParticle dau=p.getDaughters().get(0);
	     if (dau.getPDGID()==22) {isr.add(dau);} // should only be one...
	   }
	 }
	}
	if (W==null) { for (MCParticle p : mcl) { if (p.getPDGID()==92) {W=p;} } } // fall back to the photon final state
	if (W==null) {
	 System.out.println("Unable to identify nueW event"); // diagnostics
	 return;
	}
  	for (MCParticle p : mcl) {
	 if (Math.abs(p.getPDGID())==11 && p.getGeneratorStatus()==1) { 
	   boolean fromW=false;
	   // Status-1 electrons directly from W are skipped; each has at least one parent or get(0)
	   // throws.
	   MCParticle parent=p.getParents().get(0);
	   // check parent is not W: could also come from photons radiated by W...
	   if (parent==W) { 
	    continue;
	   }
	   // follow the first parent up the chain to see if it comes from the W
	   for (;;) {   
	     // The chain follows first parents only, so a W reached through a second parent is not
	     // seen.
	     if (parent.getParents().size()<=0) {break;} // end of parent stack
	     parent=parent.getParents().get(0);
	     if (parent==W) {fromW=true; break;}
	    }
	   // The last electron not traced to W is kept.
	   if (!fromW) { e=p; }
	  }
	 }
	if (e==null) {
	 System.out.println("Unable to identify nueW event"); // diagnostics
	 return;
	}

	// makeplots
	List<String> prel=new ArrayList<String> ();

	// General background plots
	String pre="background/";
	prel.add(pre+"All/");

	if (passed) { prel.add(pre+"passedAllCuts/"); }

	double nuE=nu.getEnergy();
	double eE=e.getEnergy();
	double WE=W.getEnergy();

	double nuct=nu.getMomentum().z()/nu.getMomentum().magnitude();
	double ect=e.getMomentum().z()/e.getMomentum().magnitude();
	double Wct=W.getMomentum().z()/W.getMomentum().magnitude();

	double WM=W.getMass();

	// event shape vars
	List<HepLorentzVector> lvl=new ArrayList<HepLorentzVector> ();
	lvl.add(new BasicHepLorentzVector(e.getEnergy(),e.getMomentum()));
	lvl.add(new BasicHepLorentzVector(nu.getEnergy(),nu.getMomentum()));
	lvl.add(new BasicHepLorentzVector(W.getEnergy(),W.getMomentum()));

	EventShape es = new EventShape();
	es.setEvent(lvl);
	Hep3Vector thrusta=es.thrustAxis();
	double genthrct=Math.abs(thrusta.z())/thrusta.magnitude();

	// Generator level visible mass=mass of (e+W)
	Hep3Vector eWP=VecOp.add(e.getMomentum(),W.getMomentum());
	double eWE=eE+WE;
	double genvisM=0;
	double m2=eWE*eWE-eWP.magnitudeSquared();
	if (m2>0) { genvisM=Math.sqrt(m2); }

	// ISR photons
	double isrE=0;
	// These sentinels lie outside the physical ranges and mark events with no ISR photon.
	double isrct=-1.1;
	double isrpt=-1.0;
	for (int i=0;i<isr.size();++i) {
	 MCParticle isrp=isr.get(i);
	 double isrE0=isrp.getEnergy();
	 double isrct0=isrp.getMomentum().z()/isrp.getMomentum().magnitude();
	 // Pt as E*sin(theta) assumes a massless photon; the highest-pt ISR photon is kept.
	 double isrpt0=isrE0*Math.sqrt(1-isrct0*isrct0);
	 if (isrpt0>isrpt) { isrpt=isrpt0; isrE=isrE0; isrct=isrct0; }
	}

	for (String pre0 : prel) {
	 aida.cloud1D(pre0+"neutrino Energy",mx).fill(nuE);
	 aida.cloud1D(pre0+"electron Energy",mx).fill(eE);
	 aida.cloud1D(pre0+"W Energy",mx).fill(WE);

	 aida.cloud1D(pre0+"W Mass",mx).fill(WM);
	 aida.cloud1D(pre0+"Gen vis Mass",mx).fill(genvisM);

	 aida.histogram1D(pre0+"neutrino cos theta",202,-1.01,1.01).fill(nuct);
	 aida.histogram1D(pre0+"electron cos theta",202,-1.01,1.01).fill(ect);
	 aida.histogram1D(pre0+"W cos theta",202,-1.01,1.01).fill(Wct);

	 aida.histogram1D(pre0+"Gen evt thrust cos theta",101,0,1.01).fill(genthrct);
 	 aida.cloud2D(pre0+"max Pt ISR E vs cos theta",mx).fill(isrct,isrE);

	 // Plots for events with W mass below 90
	 if (WM<90.0) {
	  aida.cloud1D(pre0+"WM<90/neutrino Energy",mx).fill(nuE);
	  aida.cloud1D(pre0+"WM<90/electron Energy",mx).fill(eE);
	  aida.cloud1D(pre0+"WM<90/W Energy",mx).fill(WE);
	  aida.cloud1D(pre0+"WM<90/W Mass",mx).fill(WM);
	  aida.cloud1D(pre0+"WM<90/Gen vis Mass",mx).fill(genvisM);
	  aida.histogram1D(pre0+"WM<90/neutrino cos theta",202,-1.01,1.01).fill(nuct);
	  aida.histogram1D(pre0+"WM<90/electron cos theta",202,-1.01,1.01).fill(ect);
	  aida.histogram1D(pre0+"WM<90/W cos theta",202,-1.01,1.01).fill(Wct);
	  aida.histogram1D(pre0+"WM<90/Gen evt thrust cos theta",101,0,1.01).fill(genthrct);
	  aida.cloud2D(pre0+"WM<90/max Pt ISR E vs cos theta",mx).fill(isrct,isrE);
	 }
	}
    }

// ------------------------------------------------ makeAnalysisPlots
    private boolean makeAnalysisPlots(String type) {

    	boolean passed=false;
	// Make cuts on preselection
	List<String> prel=new ArrayList<String> ();
	prel.add("ALL/");
	
	// cuts
	int precutv=0;
	// Each failed preselection cut adds its own decimal digit: 1 leptons, 10 Pt, 100 energy, 1000
	// thrust, e.g. 110 means Pt and energy failed; only zero is tested.
	if (nIsoLeptons>NIsoLeptonsmax) { ++precutv; } 
	if (visPt>visPtmax || visPt<visPtmin) { precutv+=10; }
	if (visE>visEmax || visE<visEmin) { precutv+=100; }
	if (thrustAxisct>thrustAxisctmax) { precutv+=1000; }
	if (precutv==0) { prel.add("Pass prelim cuts/"); }
	
	// Second cuts for ggWW
	int ggWWcutv=0;
	// Same digit scheme for tracks, jets and impact-parameter tracks.
	if (nTracks<nTracksmin || nTracks>nTracksmax) { ++ggWWcutv; }
	if (nJets<nJetsmin || nJets>nJetsmax) { ggWWcutv+=10; }
	if (nHiImpTrack>nHiImpTrackmax) { ggWWcutv+=100; }
	if (ggWWcutv==0) { prel.add("Pass ggWW cuts/"); }
	
	if (precutv==0&&ggWWcutv==0) { prel.add("Pass pre+ggWW cuts/"); }
	
	// final analysis cuts
	int mcutv=0;
	if (visMass<visMassmin || visMass>visMassmax) { mcutv=1; }
	if (mcutv==0) { prel.add("Pass visMass cut/"); }
	if (precutv==0&&ggWWcutv==0&&mcutv==0) { prel.add("Pass all cuts/"); passed=true; }
	
	// type plots
	String types[] = {"All events/",type+"/"};
	
	for (String pre : prel) {
	 for (int i=0;i<types.length;++i) {
	  // Index 0 is the inclusive "All events/" set, plotted only when mode is not negative;
	  // per-type plots are always made.
	  if (i>0 || mode>=0) {
	  String pr=pre+types[i];
	  aida.histogram1D(pr+"Thrust axis costheta",101,0,1.01).fill(thrustAxisct);
	  aida.histogram1D(pr+"# charged tracks",100,-0.5,99.5).fill(nTracks);
	  aida.cloud1D(pr+"visible Energy",mx).fill(visE);
	  aida.cloud1D(pr+"visible Pt",mx).fill(visPt);
	  aida.histogram1D(pr+"# isolated leptons",10,-0.5,9.5).fill(nIsoLeptons);
	  aida.histogram1D(pr+"# large impact tracks",20,-0.5,19.5).fill(nHiImpTrack);
	  aida.histogram1D(pr+"# jets",10,-0.5,9.5).fill(nJets);
	  aida.cloud1D(pr+"visible Mass",mx).fill(visMass);
	  aida.cloud1D(pr+"corrected visible Mass",mx).fill(cvisMass);
	  aida.histogram1D(pr+"# particles in minmult jet",20,-0.5,19.5).fill(minmultjet);
	  }
	 }
	}
	return passed;
	}

    /**
     * Reflects the last processed event only.
     */
    public boolean passedCuts() { return passedAllCuts; }

    // ---------------------------------------------------------------- four-jet dijet plots
    private void analyzeWWgg(String type, List<ReconstructedParticle> jl,List<ReconstructedParticle> twojl,
     List<ReconstructedParticle> fourjl) {

        String types[]= new String[] {"All events/",type+"/"};
	String pre="Pass all cuts/";

	// normal dijet mass and energy
	double[][] djM=new double[4][4];
	double[][] djE=new double[4][4];

	double[] djMp=new double[2];
	double[] djEp=new double[2];

	// get Ws
	int ip=-1;
	int jp=-1;
	double Wdiff=99999.0;
	double massW=80.0;
	// Pairings are built only when exactly four jets exist; otherwise ip stays -1 and nothing is
	// plotted.
	if (fourjl.size()==4) {
	 for (int i=0; i<3; ++i) {
	  for (int j=i+1; j<4; ++j) {
	   // Mass
	   djM[i][j]=VecOp.add(fourjl.get(i).asFourVector(),fourjl.get(j).asFourVector()).magnitude();
	   // Energy
	   djE[i][j]=0;
	   // Dijet energy sums the first constituent of each particle in both jets.
	   for (ReconstructedParticle cmp :  fourjl.get(i).getParticles()) {
	    ReconstructedParticle p=cmp.getParticles().get(0); // thin jet particle
	    djE[i][j]+=p.getEnergy();
	   }
 	   for (ReconstructedParticle cmp :  fourjl.get(j).getParticles()) {
	    ReconstructedParticle p=cmp.getParticles().get(0); // thin jet particle
	    djE[i][j]+=p.getEnergy();
	   }
	   // The pair whose mass is closest to massW is taken as the W candidate; only the upper
	   // triangle i<j of djM is filled.
	   if (Math.abs(djM[i][j]-massW)<Wdiff) {
	    Wdiff=Math.abs(djM[i][j]-massW);
	    ip=i;
	    jp=j;
	   }
	  }
	 }
 	}
	// no four-jet solution, nothing to plot
	if (ip<0) { return; }

	djMp[0]=djM[ip][jp];
	djEp[0]=djE[ip][jp];
	int in=-1;
	int jn=-1;
	// The two remaining jets are taken in increasing index, so in<jn always reads the filled
	// triangle, e.g. ip=0, jp=2 gives in=1, jn=3.
	for (int i=0; i<4; ++i) {
	 if (i!=ip&&i!=jp) {
	  if (in>-1) { jn=i; } else { in=i; }
	 }
	}
	djMp[1]=djM[in][jn];
	djEp[1]=djE[in][jn];

       for (int k=0; k<types.length; k++) { 

	String pr=pre+"4jets/"+types[k];
        aida.cloud1D(pr+"nW dijet mass",mx).fill(djMp[0]);
        aida.cloud1D(pr+"other dijet mass",mx).fill(djMp[1]);
        aida.cloud1D(pr+"nW dijet Energy",mx).fill(djEp[0]);
        aida.cloud1D(pr+"other dijet Energy",mx).fill(djEp[1]);
        aida.cloud2D(pr+"djotherM vs djWM",mx).fill(djMp[0],djMp[1]);
        aida.cloud2D(pr+"djotherE vs djWE",mx).fill(djEp[0],djEp[1]);

	for (int i=0; i<3; ++i) {
	 for (int j=i+1; j<4; ++j) {
	   // Mass
        aida.cloud1D(pr+"All dj Mass comb",mx).fill(djM[i][j]);
	 }
	}

       }
    }
// ---------------------------------------------------------------- beta correction

    public ReconstructedParticle correctBeta(ReconstructedParticle jet) {
        double Ec=0.0;
        double nhEcut=1.0;
        Hep3Vector Pc=new BasicHep3Vector();
	double jetE = jet.getEnergy();
        for (ReconstructedParticle p : jet.getParticles())        {
		if (p.getCharge()!=0.0 || p.getType() == 22) {
		 Ec=Ec+p.getEnergy(); 
		 Pc=VecOp.add(Pc,p.getMomentum());
		} else if (p.getEnergy()>nhEcut) { 
		 Ec=Ec+p.getEnergy();
		 Pc=VecOp.add(Pc,p.getMomentum());
		}
        }
	// Beta is taken from charged particles, photons and neutrals above nhEcut only; the jet energy
	// is kept and its momentum magnitude rescaled to beta*E along Pc, e.g. |Pc|=30, Ec=50,
	// jetE=100 gives |p|=60. A jet with none of those keeps its own momentum.
	if (Ec==0.0) { Pc=jet.getMomentum(); Ec=jetE; }
	double beta = Pc.magnitude()/Ec;
	double pmagc = beta*jetE;
		Pc=VecOp.mult(pmagc/Pc.magnitude(),Pc);
		// A new particle is returned; the input jet is left unchanged.
		return new BaseReconstructedParticle(jetE,Pc);
    }



} // ********************************************************* END OF CLASS NuNuHAnal.java
