/*
 * Reads reconstructed and generator-level particles from each event, fills AIDA histograms and
 * clouds of visible energy, transverse momentum and mass, and appends one line of per-event
 * variables to a text file. process does this in fixed stages: lazily open the output writer, drop
 * events by idrup value or missing collections, find the Higgs daughter flavour from MC truth, sum
 * visible quantities from MC particles, tracks, PFOs and jets, read flavour-tag probabilities and
 * vertex counts per refined jet, then write the line and sort preselected events into decay-mode
 * categories. The writer and the per-flavour counters persist across events, and endOfData closes
 * the writer.
 */
package org.jalbeno.contrib.homer.vvHratio.sid.java;

import hep.aida.IHistogram1D;
import hep.physics.jet.EventShape;
import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.LCRelation;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ParticleID;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.Track;
import org.jalbeno.event.TrackState;
import org.jalbeno.event.Vertex;
import org.jalbeno.spacegeom.SpaceVector;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

public class MyDBDvvHAnalysis extends Driver {

    /**
     * Names of the event collections read in process; the jet-to-vertex relation collection and
     * the refined jets are looked up by these, while "JetOut" and "JetParts2Jet" are fixed
     * strings.
     */
    protected String RefinedJetsrelName = "RefinedJets_rel";
    protected String RefinedJetsName = "RefinedJets";
    protected String inputPfoCollection = "PandoraPFOCollection";
    protected String mcParticlesSkimmedName = "MCParticlesSkimmed";

    IHistogram1D evisjets;
    IHistogram1D ptvisjets;
    IHistogram1D mvisjets;
    IHistogram1D mvispfo;
    IHistogram1D mvistrks;
    IHistogram1D mvismc;

    /**
     * Only used in the jet loop, where a jet with energy above 2 * E_BEAM (1000 with this value)
     * fails the jet check.
     */
    protected double E_BEAM = 500.0;

    /**
     * ikt indexes ktvals and only ever grows; ievt counts every call to process, including events
     * that later return early.
     */
    protected int ikt = 0;
    protected int ievt = 0;

    /**
     * ktvals entries only appear as a label in jet-mass histogram names, chosen through ikt.
     */
    protected double[] ktvals = {1.5,1.5,1.5,1.5};
    /**
     * Running counts across all events of b, c, W and gluon Higgs daughters, in that index order,
     * printed after each event.
     */
    protected int[] iflav = {0,0,0,0}; /* b bbar c cbar w w g gg */
    /**
     * Events whose idrup parameter equals any of these values are dropped before any histogram is
     * filled or line written.
     */
    protected int[] badidrup = {35344,35342,35356,35354,35338,35400,35398,35436,35434,35394,35372,35370,35384,35382,35368,
        35516,35514,35552,35550,35512};

    /**
     * Replaced by the event's PFO collection on every call, then read again in the PFO sum loop.
     */
    List<ReconstructedParticle> PFOs = new ArrayList<ReconstructedParticle>();

    private AIDA aida = AIDA.defaultInstance();
    /**
     * Both stay null until the first processed event opens the output file, so a run with no
     * events never creates it.
     */
    protected FileWriter fstream = null;
    protected BufferedWriter out = null;
    public MyDBDvvHAnalysis() {
    }

    @Override
    protected void endOfData() {
        // Closing the BufferedWriter flushes lines still held in its buffer and also closes the
        // FileWriter beneath it; a failure is only printed.
        if (fstream != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } //ifstream
    } //endOfData

    // ..
    // ##                           Process Event
    //  ..
    @Override
    protected void process(EventHeader event) {

        ievt++;

        // The writer is opened once, on the first event, and reused for every later event; an
        // IOException here stops processing as an unchecked exception.
        if (fstream == null) {
            try {
                // Create a FileWriter
                fstream = new FileWriter("TMVA-vars.txt");
                // Create a BufferedWriter
                out = new BufferedWriter(fstream);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // The event weight goes unchanged into the fifteenth column of the output line.
        double evwgt = event.getWeight();

        // ------ flag large energy PFOs ----
        //
        PFOs = event.get(ReconstructedParticle.class, inputPfoCollection);
        //
        int skipEvent = 0;
        // Marks the event when any PFO carries more than 1000 in energy; pidused and
        // passPfoSelection are not read.
        for (ReconstructedParticle pfo : PFOs) {
            //
            boolean passPfoSelection = true;
            //
            double pidused = pfo.getType();
            //
            double energy = pfo.getEnergy();
            if (energy > 1000) {
                skipEvent = 1;
            }
        } //for (ReconstructedParticle pfo : PFOs)
        // Seeing this run number together with event number 0 moves ikt to the next ktvals entry,
        // so later histogram names use that entry's label.
        if (event.getRunNumber() == 17267118 && event.getEventNumber() == 0) {
            ikt++;
        }
        double ktval = ktvals[ikt];
        //
        // get the idrup value, IF it is defined
        int idrup_value = 0;
        // The first element of the integer parameter "idrup" is used; when absent the value stays
        // 0, which is not in badidrup, so the event is kept.
        if (event.getIntegerParameters().containsKey("idrup")) {
            idrup_value = event.getIntegerParameters().get("idrup")[0];
        }

        // skipEvent is set afresh here, so only a match against badidrup decides the early return
        // below.
        skipEvent = 0;
        for (int irup = 0; irup < badidrup.length; irup++) {
            if (idrup_value == badidrup[irup]) {
                skipEvent = 1;
            }
        }
        if (skipEvent == 1) {
            //
            System.out.println("skipping: bad event, idrup=" + idrup_value);
            return;
        }
        //
        // ------ Get various collections ------
        // 
        List<Track> tracklist = event.getTracks();
        List<ReconstructedParticle> jetList = null;

        // Get the reconstructed jets
        try {
            // If the event has no collection of this name and event.get throws
            // IllegalArgumentException, the event is skipped with a message; the same pattern
            // follows for the jet parts, refined jets and relations, but those return silently
            // except for the refined jets.
            jetList = (List<ReconstructedParticle>) event.get("JetOut");
        } catch (IllegalArgumentException x) {
            System.out.println("skipping: no JetOut");
            return;
        }


        int nJets = jetList.size();

        List<ReconstructedParticle> jetPartsList = null;
        // Get the reconstructed jetparts
        try {
            jetPartsList = (List<ReconstructedParticle>) event.get("JetParts2Jet");
        } catch (IllegalArgumentException x) {
            return;
        }
        int nJetsParts = jetPartsList.size();
        //
        List<ReconstructedParticle> colJet = null;
        // get jet list
        try {
            colJet = (List<ReconstructedParticle>) event.get(RefinedJetsName);
        } catch (IllegalArgumentException x) {
            System.out.println("skipping: no refined jets");
            return;
        }

        // List of jet-to-vertex relations
        List<LCRelation> colJetrel = new ArrayList<LCRelation>();
        try {
            colJetrel = event.get(LCRelation.class, RefinedJetsrelName);
        } catch (IllegalArgumentException x1) {
            return;
        }

        aida.cloud1D("Trk #all Tracks").fill(tracklist.size());
        aida.cloud1D("#Jets from PFO in ALL Events").fill(jetList.size());


        // MC particle selection

        List<MCParticle> particles = event.get(MCParticle.class, mcParticlesSkimmedName);
        aida.cloud1D("MC:/Number of MC particles").fill(particles.size());

        int did = 0;
        int hasanu = 0;
        // Scans the skimmed MC list twice over: hasanu becomes 1 if any particle has |PDG| 12, and
        // did becomes the |PDG| of a non-Higgs particle whose parent is a Higgs. When several
        // daughters exist the last one in list order wins, which for H to b bbar still gives 5;
        // with no Higgs daughter did stays 0.
        for (MCParticle particle : particles) {
            //
            //Get the PDG if of the MCpar
            //
	if ( Math.abs(particle.getPDGID()) == 12 ) hasanu = 1;
	//
	for (MCParticle mcp2 : particle.getParents()) {
                //
                // Get pdg of the parent                        
                int parentid = mcp2.getPDGID();
                //
                if (Math.abs(parentid) == 25) { /* PDG : H0 =  25 */

                    int id = particle.getPDGID();
                    if (Math.abs(id) != 25) { /* PDG : H0 =  25 */
                        //
                        aida.cloud1D("MC:/All MC H daughters energy").fill(particle.getEnergy());
                        aida.cloud1D("MC:/All MC H daughters cosTheta").fill(VecOp.cosTheta(particle.getMomentum()));
                        aida.cloud1D("MC:/All MC H daughters phi").fill(VecOp.phi(particle.getMomentum()));
                        aida.cloud1D("MC:/All MC H daughter ID").fill(id);
                        did = Math.abs(id);
                    } // if (id!= 25)
                } // if (parentid == 25) {
            } // for (MCParticle mcp2 : mcp)
        } // for i

        // did values other than 5, 4, 24 and 21 (including 0) add to no counter.
        if (did == 5) { /* PDG b =  5 */
            iflav[0]++;
        }
        if (did == 4) {
            iflav[1]++;
        } /* PDG c =  4 */
        if (did == 24) {
            iflav[2]++;
        } /* PDG W =  24 */
        if (did == 21) {
            iflav[3]++;
        } /* PDG G =  21 */
        System.out.println("bb= " + iflav[0] + " cc= " + iflav[1] + " ww= " + iflav[2] + " gg= " + iflav[3]);


        // ---- calculate expected vis. mass            MC :

        double MCM2vis = 0;
        double EsumMC = 0;
        double PsumMCX = 0;
        double PsumMCY = 0;
        double PsumMCZ = 0;

        int nid = 0;
        for (MCParticle particle1 : particles) {
            //
            int pdgid = particle1.getPDGID();
            int apdgid = Math.abs(pdgid);

            // Keeps generator status 1 particles, except neutrinos (|PDG| 12, 14, 16) whose first
            // parent has exactly the same PDG ID; getParents().get(0) is only reached for
            // neutrinos because of short-circuit evaluation.
            if (particle1.getGeneratorStatus() == 1 && !((apdgid == 12
                    || apdgid == 14 || apdgid == 16)
                    && particle1.getParents().get(0).getPDGID() == pdgid)) {

                double[] momentum = particle1.getMomentum().v();

                // Only particles with |cosTheta| below 0.96 enter the visible sums.
                if (Math.abs(VecOp.cosTheta(particle1.getMomentum())) < 0.96) {
                    //
                    double PX = momentum[0];
                    double PY = momentum[1];
                    double PZ = momentum[2];
                    double PT = Math.sqrt(PX * PX + PY * PY);
                    double P = Math.sqrt(PT * PT + PZ * PZ);
                    //
                    aida.cloud1D("MC:/final state MC particle PT").fill(PT);
                    aida.cloud1D("MC:/final state MC particle P").fill(P);
                    aida.cloud1D("MC:/final state MC particle cosTheta").fill(VecOp.cosTheta(particle1.getMomentum()));
                    //
                    EsumMC += P;
                    PsumMCX += PX;
                    PsumMCY += PY;
                    PsumMCZ += PZ;
                }
            } // if ( GStatus == 1 ...
            nid++;
        } // for MCParticles

        double EvisMC = EsumMC;
        double PTvisMC = Math.sqrt(PsumMCX * PsumMCX + PsumMCY * PsumMCY);
        // Visible mass squared is E^2 - pT^2 - pz^2; for example E = 250, px = 0, py = 30, pz = 40
        // gives 62500 - 900 - 1600 = 60000, so Mvis is about 244.9. It can be negative, which is
        // why only positive values are square-rooted below.
        double M2visMC = EsumMC * EsumMC - PTvisMC * PTvisMC - PsumMCZ * PsumMCZ;
        //
        aida.cloud1D("MC:/Evis from MC ( Flavor = " + did + " )").fill(EvisMC);
        aida.cloud1D("MC:/PTvis from MC ( Flavor = " + did + " )").fill(PTvisMC);
        aida.cloud1D("MC:/M2vis from MC ( Flavor = " + did + " )").fill(M2visMC);
        //
        mvismc = aida.histogram1D("MC:/Mvis from MC ( Flavor = " + did + " )", 100, 1, 500);
        if (M2visMC > 0) {
            mvismc.fill(Math.sqrt(M2visMC));
        }

        // ---- calculate expected vis. mass : using good tracks  :
        //

        int nTrks = 0;
        int nChTrks = 0;
        double EsumTrk = 0;
        double PsumTrkX = 0;
        double PsumTrkY = 0;
        double PsumTrkZ = 0;

        for (Track track : tracklist) {
            //

            TrackState trkstate = track.getTrackStates().get(0);

            double[] momentum = trkstate.getMomentum();
            //
            double PX = momentum[0];
            double PY = momentum[1];
            double PZ = momentum[2];
            double PT = Math.sqrt(PX * PX + PY * PY);
            double P = Math.sqrt(PT * PT + PZ * PZ);
            //
            double q = trkstate.getOmega() / Math.abs(trkstate.getOmega());
            double tanlam = trkstate.getTanLambda();
            //
            aida.cloud1D("TRKS:/Trk cosTheta").fill(PZ / P);
            // Tracks with |cosTheta| below 0.95 enter the sums, but only those with P above 0.5
            // count toward nTrks, the track multiplicity used in every later selection.
            if (Math.abs(PZ / P) < 0.95) {

                if (P > 0.5) {
                    nTrks++;
                }
                // As for MC particles, track energy is taken as |p|.
                EsumTrk += P;
                PsumTrkX += PX;
                PsumTrkY += PY;
                PsumTrkZ += PZ;
            }
            if (q != 0) {
                aida.cloud1D("TRKS:/ChTrk cosTheta").fill(PZ / P);
                nChTrks++;
            }
        }

        double EvisTrk = EsumTrk;
        double PTvisTrk = Math.sqrt(PsumTrkX * PsumTrkX + PsumTrkY * PsumTrkY);
        double M2visTrk = EsumTrk * EsumTrk - PTvisTrk * PTvisTrk - PsumTrkZ * PsumTrkZ;

        aida.cloud1D("TRKS:/#good Tracks ( Flavor = " + did + " )").fill(nTrks);

        aida.cloud1D("TRKS:/Evis from Tracks").fill(EvisTrk);
        aida.cloud1D("TRKS:/PTvis from Tracks").fill(PTvisTrk);
        //
        mvistrks = aida.histogram1D("TRKS:/Mvis from Tracks  ( Flavor = " + did + " )", 100, 1, 500);
        if (M2visTrk > 0) {
            mvistrks.fill(Math.sqrt(M2visTrk));
        }

        // **** event selection on Trk-vars : *****

        if (PTvisTrk > 20. && PTvisTrk < 250. && EvisTrk > 100. && EvisTrk < 500. && nTrks >= 6 && nTrks <= 45) { /* signal-like */

            aida.cloud1D("TRKS:/Select M2vis from Tracks").fill(M2visTrk);

        }

        // ---- calculate expected vis. mass : using PFO  :
        //

        double EsumPFO = 0;
        double PsumPFOX = 0;
        double PsumPFOY = 0;
        double PsumPFOZ = 0;

        double eTotalInput = 0;
        int nelec = 0;
        for (ReconstructedParticle pfo : PFOs) {
            //
            boolean passPfoSelection = true;
            //
            double pidused = pfo.getType();
            //
            SpaceVector momentum = new SpaceVector(pfo.getMomentum());
            double Pti = momentum.rxy();
            double P = momentum.rxyz();
            double PX = momentum.x();
            double PY = momentum.y();
            double PZ = momentum.z();
            double cosTheta = momentum.cosTheta();
            //
            double energy = pfo.getEnergy();
            //
            if (pfo.getParticleIDUsed() != null) {
                // nelec counts PFOs whose used particle ID has |PDG| 11, whether or not the PFO
                // passes the acceptance cut below.
                int pidu = pfo.getParticleIDUsed().getPDG();
                if (Math.abs(pidu) == 11) {
                    nelec++;
                }
            } // if pfo.getParticleIDUsed() != null

            // Unlike the track sum, PFO sums use the PFO energy itself, for PFOs inside |cosTheta|
            // < 0.95 and below 1000 in energy.
            if (Math.abs(PZ / P) < 0.95 && energy < 1000.) {

                EsumPFO += energy;
                PsumPFOX += PX;
                PsumPFOY += PY;
                PsumPFOZ += PZ;

                eTotalInput += energy;
            }
        } // for (ReconstructedParticle pfo : PFOs)

        double MvisPFO = 0;
        double EvisPFO = EsumPFO;
        double PTvisPFO = Math.sqrt(PsumPFOX * PsumPFOX + PsumPFOY * PsumPFOY);
        double M2visPFO = EsumPFO * EsumPFO - PTvisPFO * PTvisPFO - PsumPFOZ * PsumPFOZ;

        aida.cloud1D("PFO:/Evis from PFO ( Flavor = " + did + " )").fill(EvisPFO);
        aida.cloud1D("PFO:/PTvis from PFO ( Flavor = " + did + " )").fill(PTvisPFO);
        mvispfo = aida.histogram1D("PFO:/Mvis from PFO ( Flavor = " + did + " )", 100, 1, 500);
        if (M2visPFO > 0) {
            MvisPFO = Math.sqrt(M2visPFO);
        }
        // MvisPFO stays 0 when the mass squared is not positive, so such events still fill the
        // lowest bin region and are written as 0.
        mvispfo.fill(MvisPFO);

        aida.cloud1D("Number of electrons per event ( Flavor = " + did + " )").fill(nelec);


        // Same window as the track selection, but on PFO pT and energy; the multiplicity cut still
        // uses the track count nTrks.
        if (PTvisPFO > 20. && PTvisPFO < 250. && EvisPFO > 100. && EvisPFO < 500. && nTrks >= 6 && nTrks <= 45) { /* signal-like events */

            aida.cloud1D("PFO:/Select M2vis from PFO").fill(M2visPFO);
            aida.cloud1D("PFO:/#Jets from PFO in PFO Selected Events").fill(nJets);

            if (M2visPFO > 0) {
                aida.cloud1D("PFO:/Mvis from PFO w/selection").fill(Math.sqrt(M2visPFO));
            }
            //
            for (MCParticle particle1 : particles) {
                // Fills Higgs-daughter IDs for selected events, with extra clouds split by
                // electron count (none, or three or more).
                for (MCParticle mcp2 : particle1.getParents()) {
                    //
                    // Get pdg of the parent                        
                    int parentid = mcp2.getPDGID();
                    //
                    if (Math.abs(parentid) == 25) { /* PDG : H0 =  25 */
                        int id = particle1.getPDGID();
                        aida.cloud1D("PFO:/PFO Selected MC H daughter ID").fill(id);

                        if (nelec == 0) {
                            aida.cloud1D("PFO:/PFO Selected MC H daughter ID nelec=0").fill(id);
                        }
                        if (nelec >= 3) {
                            aida.cloud1D("PFO:/PFO Selected MC H daughter ID nelec>=3").fill(id);
                        }
                    } // if parent
                } // for MCParticle mcp2 : particle.getParents()
            } // for i

        } // signal-bacground selection

        //
        // tag information    
        int ijet = -1;
        // Two slots per array: the refined-jet loop expects at most two jets, slot 0 and 1 in
        // collection order.
        double bprob[] = {0., 0.};
        double cprob[] = {0., 0.};
        int nvtxall[] = {0, 0};
        int nvtx[] = {0, 0};

        double btag[] = null;
        for (ReconstructedParticle rjet : colJet) {
            ijet++;
            // A relation belongs to this jet only when its from-object is the same instance;
            // nvtxall counts all related vertices and nvtx only those with chi2 above 0.
            for (LCRelation rjetrel : colJetrel) {
		ReconstructedParticle rjetcmp = (ReconstructedParticle) rjetrel.getFrom();		
		Vertex vtx = (Vertex) rjetrel.getTo();
		if ( rjetcmp == rjet ) {		    
		    nvtxall[ijet]++;
		    if ( vtx.getChi2()>0. ) nvtx[ijet]++;		
		}
            }

            if (rjet.getParticleIDs() != null) {
                List<ParticleID> parts = rjet.getParticleIDs();
                // Only parameter arrays of exactly three entries are read, taking the first two as
                // b and c probabilities; a later matching ParticleID overwrites an earlier one,
                // and a jet with none keeps 0.
                for (ParticleID pidh : parts) {
                    btag = pidh.getParameters();
                    if (btag != null) {
                        int nn = pidh.getAlgorithmType();
                        if (btag.length == 3) { /* first two parameters : b and c probabilities */
                            bprob[ijet] = btag[0];
                            cprob[ijet] = btag[1];
                        }
                    }
                }
            }

            aida.cloud1D("FLAV:/BPROB ( Flavor = " + did + " )").fill(bprob[ijet]);
            aida.cloud1D("FLAV:/CPROB ( Flavor = " + did + " )").fill(cprob[ijet]);

        } // for (ReconstructedParticle rjet : colJet)
        // ---- calculate expected vis. mass : using JETS  :
        //
        double EsumJETS = 0;
        double PsumJETSX = 0;
        double PsumJETSY = 0;
        double PsumJETSZ = 0;
        double eJETTotalInput = 0;
        double m2jet = 0;
        double mjet[] = {0., 0.};
        double phijet[] = {0., 0.};
        double cjet[] = {0., 0.};
        double ejet[] = {0., 0.};
        double qjet[] = {0., 0.};
        //
        int iijet = -1;
        //
        boolean passjetSelection = true;
        // JetOut is assumed to hold at most two jets, since per-jet values are stored at iijet in
        // two-slot arrays.
        for (ReconstructedParticle jet : jetList) {
            //
            iijet++;
            //
            int ntrksjet = jet.getParticles().size();
            aida.cloud1D("JETS:/#tracks in jet ( Flavor = " + did + " )").fill(ntrksjet);
            //
            SpaceVector momentum = new SpaceVector(jet.getMomentum());
            double Pti = momentum.rxy();
            double P = momentum.rxyz();
            double PX = momentum.x();
            double PY = momentum.y();
            double PZ = momentum.z();
            double cosTheta = momentum.cosTheta();
            double phi = momentum.phi();
            //
            double energy = jet.getEnergy();
            ejet[iijet] = energy;
            qjet[iijet] = jet.getCharge();
            // A jet fails when |cosTheta| exceeds 0.75 or its energy exceeds 2 * E_BEAM; passing
            // jets fill the good-jets cloud, and all jets enter the sums regardless.
            if (Math.abs(PZ / P) > 0.75 || energy > 2.0 * E_BEAM) {
                passjetSelection = false;
            } else {
                aida.cloud1D("JETS:/good JETS cos theta").fill(cosTheta);
            }

            EsumJETS += energy;

            PsumJETSX += PX;
            PsumJETSY += PY;
            PsumJETSZ += PZ;

            eJETTotalInput += energy;

            // Per-jet mass squared from E^2 - |p|^2; non-positive values leave mjet at 0.
            m2jet = energy * energy - (PX * PX + PY * PY + PZ * PZ);
            mjet[iijet] = 0;
            if (m2jet > 0) {
                mjet[iijet] = Math.sqrt(m2jet);
            }
            phijet[iijet] = phi;
            cjet[iijet] = cosTheta;
            aida.cloud1D("JETS:/all JETS cos theta").fill(cosTheta);

        } // for (ReconstructedParticle jet : jetList)

        double EvisJETS = EsumJETS;
        double PTvisJETS = Math.sqrt(PsumJETSX * PsumJETSX + PsumJETSY * PsumJETSY);
        double M2visJETS = EsumJETS * EsumJETS - PTvisJETS * PTvisJETS - PsumJETSZ * PsumJETSZ;

        double MvisJETS = 0.;
        if (M2visJETS > 0) {
            MvisJETS = Math.sqrt(M2visJETS);
        }

        evisjets = aida.histogram1D("JETS:/Evis from JETS ( Flavor = " + did + " )", 200, 1, 1000);
        evisjets.fill(EvisJETS);

        ptvisjets = aida.histogram1D("JETS:/PTvis from JETS ( Flavor = " + did + " )", 100, 1, 500);
        ptvisjets.fill(PTvisJETS);

        // The same jet mass fills three histograms: one per flavour, one for all events, and one
        // split by did, where any found Higgs daughter (did > 0) counts as signal and did = 0 as
        // background.
        mvisjets = aida.histogram1D("JETS:/Mvis from JETS (Kt " + ktval + ") ( Flavor = " + did + " )", 100, 1, 500);
        mvisjets.fill(MvisJETS);

        mvisjets = aida.histogram1D("JETS:/Mvis from JETS (Kt " + ktval + ") - ALL ", 100, 1, 500);
        mvisjets.fill(MvisJETS);

        if (did > 0) {
            mvisjets = aida.histogram1D("JETS:/Mvis from JETS (Kt " + ktval + ") - signal ", 100, 1, 500);
            mvisjets.fill(MvisJETS);
        } else {
            mvisjets = aida.histogram1D("JETS:/Mvis from JETS (Kt " + ktval + ") - background ", 100, 1, 500);
            mvisjets.fill(MvisJETS);
        }

        // two most energetic jet parts and their types
        double ejpart[] = {0., 0.};
        int tjpart[] = {0, 0};
        int njparts = 0;
        // Keeps the two highest jet-part energies and their types in descending order; for
        // energies 30, 50, 40 the pair goes from (30, 0) to (50, 30) to (50, 40). njparts counts
        // jet parts above 20 in energy.
        for (ReconstructedParticle jetPart : jetPartsList) {
            int type = jetPart.getType();
            double energy = jetPart.getEnergy();
            if (energy > ejpart[0]) {
                ejpart[1] = ejpart[0];
                tjpart[1] = tjpart[0];
                ejpart[0] = energy;
                tjpart[0] = type;
            } else if (energy > ejpart[1]) {
                ejpart[1] = energy;
                tjpart[1] = type;

            }
            if (energy > 20.0) {
                njparts++;
            }
        } /* for (ReconstructedParticle jetPart : jetPartsList) */
        // Thrust  -------
        //
        List<HepLorentzVector> recothrustlist = new ArrayList<HepLorentzVector>();
        for (ReconstructedParticle jetPart : jetPartsList) {
            recothrustlist.add(jetPart.asFourVector());
        }
        // Thrust is computed by the EventShape class from the four-vectors of all jet parts, and
        // only its magnitude is kept.
        EventShape myrecoshape = new EventShape();
        myrecoshape.setEvent(recothrustlist);
        double jetthrust = myrecoshape.thrust().magnitude();

        boolean btagged = false;
        // Both refined jets must pass: b-tagged needs both b probabilities above 0.85, c-tagged
        // both c probabilities above 0.60, so an event can be both or neither.
        if (bprob[0] > 0.85 && bprob[1] > 0.85) {
            btagged = true;
        }
        boolean ctagged = false;
        if (cprob[0] > 0.60 && cprob[1] > 0.60) {
            ctagged = true;
        }

        String line = null;

        // event : write the variables in the text file
        int hdecmode = 0;

        // One space-separated line of 36 columns per written event, in this fixed order, which any
        // reader of the file depends on; hdecmode is decided later and is not part of the line.
        line = String.valueOf(did)
                + " " + String.valueOf(nTrks)
                + " " + String.valueOf(bprob[0])
                + " " + String.valueOf(bprob[1])
                + " " + String.valueOf(cprob[0])
                + " " + String.valueOf(cprob[1])
                + " " + String.valueOf(nelec)
                + " " + String.valueOf(MvisJETS)
                + " " + String.valueOf(MvisPFO)
                + " " + String.valueOf(mjet[0])
                + " " + String.valueOf(mjet[1])
                + " " + String.valueOf(PTvisJETS)
                + " " + String.valueOf(EvisJETS)
                + " " + String.valueOf(event.getRunNumber())
                + " " + String.valueOf(evwgt)
                + " " + String.valueOf(idrup_value)
                + " " + String.valueOf(cjet[0])
                + " " + String.valueOf(cjet[1])
                + " " + String.valueOf(ejet[0])
                + " " + String.valueOf(ejet[1])
                + " " + String.valueOf(qjet[0])
                + " " + String.valueOf(qjet[1])
                + " " + String.valueOf(phijet[1] - phijet[0])
                + " " + String.valueOf(ejpart[0])
                + " " + String.valueOf(ejpart[1])
                + " " + String.valueOf(tjpart[0])
                + " " + String.valueOf(tjpart[1])
                + " " + String.valueOf(njparts)
                + " " + String.valueOf(nJetsParts)
                + " " + String.valueOf(nChTrks)
                + " " + String.valueOf(jetthrust)
                + " " + String.valueOf(nvtxall[0])
                + " " + String.valueOf(nvtxall[1])
                + " " + String.valueOf(nvtx[0])
                + " " + String.valueOf(nvtx[1])
                + " " + String.valueOf(hasanu);
        // A write failure is printed and processing continues, so that event's line may be missing
        // from the file.
        try {
            out.write(line);
            out.newLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("writing out variables: ievt=" + ievt);

        //
        // **** event selection on Jets vars : *****
        //
        // 4 different selections, for: b(b), c(c), gluon(gluon), uds tagged
        //
        if (PTvisJETS > 20. && PTvisJETS < 250. && EvisJETS > 100. && EvisJETS < 400.) { /* loose JETS event pre-selection */
            // The branches are tried in order and the first match wins. Because the gluon window
            // (16 to 60) comes before the uds window (11 to 70) with the same tag requirement, an
            // untagged event with 20 tracks gets 3, while 12 or 65 tracks gives 4; a preselected
            // event matching no branch keeps hdecmode 0.
            if (nTrks >= 6 && nTrks <= 45 && btagged && !ctagged) { /* select b(b) */
                hdecmode = 1;
            } else if (nTrks >= 5 && nTrks <= 30 && !btagged && ctagged) { /* select c(c) */
                hdecmode = 2;
            } else if (nTrks >= 16 && nTrks <= 60 && !btagged && !ctagged) { /* select gluon(gluon) */
                hdecmode = 3;
            } else if (nTrks >= 11 && nTrks <= 70 && !btagged && !ctagged) { /* select uds-tagged */
                hdecmode = 4;
            }
            //
            aida.cloud1D("JETS:/Mvis from JETS w/preselection (Kt " + ktval + ") ( Flavor = " + did + " )").fill(MvisJETS);
            // The folder and name include hdecmode, so preselected events with mode 0 also fill
            // their own selection#0 cloud.
            aida.cloud1D("JETS:/selection#" + hdecmode + "/Mvis from JETS passing selection#" + hdecmode + " (Kt " + ktval + ") ( Flavor = " + did + " )").fill(MvisJETS);
            // As in the PFO selection, fills Higgs-daughter IDs for preselected events, by
            // category and split by electron count.
            for (MCParticle particle1 : particles) {
                //
                for (MCParticle mcp2 : particle1.getParents()) {
                    //
                    // Get pdg of the parent                        
                    int parentid = mcp2.getPDGID();
                    //
                    if (Math.abs(parentid) == 25) { /* PDG : H0 =  25 */
                        int id = particle1.getPDGID();
                        aida.cloud1D("JETS:/selection#" + hdecmode + "/MC H daughter ID for events passing selection#" + hdecmode).fill(id);
                        if (nelec == 0) {
                            aida.cloud1D("JETS:/JETS Selected MC H daughter ID for nelec=0").fill(id);
                        }
                        if (nelec >= 3) {
                            aida.cloud1D("JETS:/JETS Selected MC H daughter ID for nelec>=3").fill(id);
                        }
                    } // if parent
                } // for MCParticle mcp2 : particle.getParents()
            } // for i
        } // 4 jet selections
    }
    
}
