/*
 * Analyses single generated particles, one per event, by running reconstruction drivers as
 * children and then histogramming what they produce. Each event takes the last Monte Carlo
 * particle and drops it if its endpoint lies inside the calorimeter's inner surfaces. Otherwise
 * the event is reconstructed. The particle is then put in a cell by nominal energy, polar-angle
 * range and folded azimuth. Calorimeter hit energies, reconstructed-particle counts and energies,
 * and four 0/1 efficiency flags are filled into AIDA plots under path prefixes built from PDG
 * code, energy and angle range. The same values are also summed into per-cell arrays that persist
 * across events.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;
import hep.physics.vec.Hep3Vector;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.CalorimeterHit;
import org.jalbeno.event.Cluster;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.Track;
import org.jalbeno.recon.cluster.util.BasicCluster;
import org.jalbeno.recon.cluster.util.ClusterEnergyCalculator;
import org.jalbeno.recon.cluster.util.QNeutralHadronClusterEnergyCalculator;
import org.jalbeno.recon.cluster.util.QPhotonClusterEnergyCalculator;
import org.jalbeno.recon.ui.ReconDriver;
import org.jalbeno.recon.util.CalorimeterInformation;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

public class SingleChargedReconAnal extends Driver {

    IAnalysisFactory af;
    ITree tree;
    IDataPointSetFactory dpsf;
    IHistogramFactory hf;
    IDataPointSet dataPointSet;
    private AIDA aida = AIDA.defaultInstance();
    int ievt;
    String CheatReconRname = "ReconPerfectReconParticles";
    String CheatReconFSname = "ReconFSParticles";
    CalorimeterInformation ci;
    ClusterEnergyCalculator cecnh;
    ClusterEnergyCalculator cecph;

    /**
     * Per-cell event counters indexed [Ebin][Abin][phibin], allocated in the constructor with
     * sizes taken from Evals, ctlims and nphibins. ntot counts accepted events per cell. p0..p3
     * add the 0/1 efficiency flags, so each stays at or below ntot for the same cell.
     */
    int[][][] ntot;
    int[][][] p0;
    int[][][] p1;
    int[][][] p2;
    int[][][] p3;

    /**
     * Per-cell sums of reconstructed photon, neutral hadron and total particle counts, added once
     * per accepted event.
     */
    int[][][] nrph;
    int[][][] nrnh;
    int[][][] nr;

    /**
     * Per-cell energy sums: total reconstructed energy, calorimeter corrected-hit energy, and
     * energy of clusters attached to neutral reconstructed particles.
     */
    double[][][] rE;
    double[][][] calEsf;
    double[][][] nEsf;

    /**
     * Nominal generated energies. An event joins energy bin i only when its energy is within 0.2
     * of Evals[i].
     */
    double[] Evals = {1, 2, 5, 10, 20, 50, 100};
    /**
     * Upper edges of the |cos theta| ranges. Bin 0 covers 0 to 0.8 and bin 1 covers 0.8 to 0.97.
     * The last entry is also the acceptance cut in process.
     */
    double[] ctlims = {0.8, 0.97};
    /**
     * Number of azimuth bins across the folded 30 degree sector, giving 3 degrees per bin.
     */
    int nphibins = 10;

    boolean useNewInitialMipFinding = false;

    /**
     * Stores the flag and pushes it straight into the child ReconDriver. The constructor passed
     * the default value earlier, so calling this after construction is what changes the
     * reconstruction setting.
     */
    public void setUseNewInitialMipFinding(boolean x) {
        this.useNewInitialMipFinding = x;
        rd.setUseNewInitialMipFinding(useNewInitialMipFinding);
    }
    /**
     * Created by a field initializer, so it exists before the constructor body runs and before any
     * setter can reach it.
     */
    ReconDriver rd = new ReconDriver();

    /**
     * Adds ReconDriver first and then SPFinderSingleParticleTest as child drivers, which sets the
     * order they run in. The arrays are allocated here with the lengths of Evals and ctlims, which
     * are already set because field initializers run before this body.
     */
    public SingleChargedReconAnal() {
        rd.setUseNewInitialMipFinding(useNewInitialMipFinding);
        add(rd);
        add(new SPFinderSingleParticleTest());
        ievt = 0;

        cecnh = new QNeutralHadronClusterEnergyCalculator();
        cecph = new QPhotonClusterEnergyCalculator();

        ntot = new int[Evals.length][ctlims.length][nphibins];
        p0 = new int[Evals.length][ctlims.length][nphibins];
        p1 = new int[Evals.length][ctlims.length][nphibins];
        p2 = new int[Evals.length][ctlims.length][nphibins];
        p3 = new int[Evals.length][ctlims.length][nphibins];
        nrph = new int[Evals.length][ctlims.length][nphibins];
        nrnh = new int[Evals.length][ctlims.length][nphibins];
        nr = new int[Evals.length][ctlims.length][nphibins];
        rE = new double[Evals.length][ctlims.length][nphibins];
        calEsf = new double[Evals.length][ctlims.length][nphibins];
        nEsf = new double[Evals.length][ctlims.length][nphibins];
    }

    /**
     * Reads MCParticle, Tracks, the digitized calorimeter collections and ReconstructedParticles.
     * The reconstructed collections are read only after super.process has passed the event to the
     * child drivers.
     */
    protected void process(EventHeader event) {
        if (ci == null) {
            // Fetched lazily on the first event rather than in the constructor, and reused for all
            // later events.
            ci = CalorimeterInformation.instance();
        }
        List<MCParticle> mcl = event.get(MCParticle.class, "MCParticle");
        // The last entry of the MC list is taken as the particle under study.
        MCParticle thisp = mcl.get(mcl.size() - 1);
        int pdg = Math.abs(thisp.getPDGID());
        Hep3Vector ep = thisp.getEndPoint();
        // Transverse radius and absolute z of the particle's endpoint, compared against the
        // electromagnetic barrel inner radius and endcap inner z.
        double R = Math.sqrt(ep.x() * ep.x() + ep.y() * ep.y());
        double Z = Math.abs(ep.z());

        // skip particles that end before reaching the calorimeter
        if (R < ci.getRMin("EM_BARREL")
                && Z < ci.getZMin("EM_ENDCAP")) {
            // Returning before super.process means the child reconstruction drivers never see
            // these events, and none of the plots or counters below are filled.
            return;
        }
        super.process(event);


        double E = thisp.getEnergy();
        Hep3Vector p = thisp.getMomentum();
        // costh is |pz|/|p| and is used for binning and the acceptance cut. scth keeps the sign
        // and is used for the signed cos theta plots over -1 to 1.
        double costh = Math.abs(p.z()) / p.magnitude();
        double scth = p.z() / p.magnitude();

        // Filled before the acceptance cut below, so these two plots cover all angles.
        aida.cloud1D("Gen cos theta").fill(scth);
        if (event.get(Track.class, "Tracks").size() > 0) {
            aida.cloud1D("Gen ct with Track").fill(scth);
        }

        // Drops particles with |cos theta| above 0.97. This guarantees the angle loop below finds
        // a bin, so Abin ends up 0 or 1.
        if (costh > ctlims[ctlims.length - 1]) {
            return;
        }

        // Both start at -1 and are set by the first matching entry.
        int Ebin = -1;
        int Abin = -1;
        // First Evals entry within 0.2 of E. For example, E = 10.1 gives Ebin 3. Ebin indexes
        // every per-cell array below, so later steps rely on E lying in one of these windows.
        for (int i = 0; i < Evals.length; i++) {
            if (Math.abs(E - Evals[i]) < .2) {
                Ebin = i;
                break;
            }
        }
        // First upper edge that costh does not exceed. For example, costh 0.5 gives Abin 0 and
        // costh 0.9 gives Abin 1.
        for (int i = 0; i < ctlims.length; i++) {
            if (costh <= ctlims[i]) {
                Abin = i;
                break;
            }
        }

        // fold phi into a single 30 degree sector
        double phi = Math.atan2(p.y(), p.x());
        double phif = phi;
        // Shifts phi by 30 degree steps into the range -15 to +15 degrees. For example, phi = 90
        // degrees goes 90, 60, 30, 0 and stops. phi = 20 degrees becomes -10.
        while (phif > Math.PI / 12) {
            phif = phif - Math.PI / 6;
        }
        while (phif < -Math.PI / 12) {
            phif = phif + Math.PI / 6;
        }
        // Folded azimuth in degrees, used as the x value of the plots with range -15 to 15.
        double phidf2 = (phif * 180 / Math.PI);

        // Each bin is 3 degrees wide, starting at -15 degrees.
        double phistep = (Math.PI / 6) / nphibins;
        double minphi = -Math.PI / 12;
        int phibin = 0;
        // Counts how many bin upper edges lie at or below phif. For example, phif = 0 passes the
        // edges at -12, -9, -6, -3 and 0, then stops at 3, giving phibin 5.
        for (int i = 0; i < nphibins; i++) {
            if (phif < minphi + (i + 1) * phistep) {
                break;
            }
            phibin++;
        }
        // phif exactly at +15 degrees passes all ten edges and would give 10, so it is clamped
        // into the last bin.
        if (phibin > nphibins - 1) {
            phibin = nphibins - 1;
        }

        ntot[Ebin][Abin][phibin]++;


        // Rounds the energy to the nearest integer for the path. A 10 GeV charged pion, for
        // example, gives the prefix "PDG211/E=10/".
        int Est = (int) (E + .5);
        String pre = "PDG" + pdg + "/E=" + Est + "/";

        aida.cloud1D(pre + "Gen folded phi").fill(phif);
        aida.cloud1D(pre + "Gen cos theta").fill(scth);
        if (event.get(Track.class, "Tracks").size() > 0) {
            aida.cloud1D(pre + "Gen ct with Track").fill(scth);
        }
        // fill histos from lower ct limit to upper ct limit

        double lct = 0;
        // Lower edge of the angle range: 0 for the first bin, otherwise the previous upper edge.
        // Abin 1 gives the suffix "0.8<ct<0.97/".
        if (Abin > 0) {
            lct = ctlims[Abin - 1];
        }

        String pre2 = pre + lct + "<ct<" + ctlims[Abin] + "/";

        aida.cloud1D(pre2 + "Gen folded phi").fill(phif);
        aida.cloud1D(pre2 + "Gen cos theta").fill(scth);
        if (event.get(Track.class, "Tracks").size() > 0) {
            aida.cloud1D(pre2 + "Gen ct with Track").fill(scth);
        }

        // Three clusters gathered from all hits: the whole calorimeter, the electromagnetic part
        // and everything else. Each has a matching corrected-energy sum.
        BasicCluster allcal = new BasicCluster();
        BasicCluster allcalEM = new BasicCluster();
        BasicCluster allcalHAD = new BasicCluster();
        double totCalEsf = 0;
        double totCalEEMsf = 0;
        double totCalEHADsf = 0;

        // Order matters. The first two names are treated as electromagnetic by the i < 2 test
        // below, and the remaining three, including the muon endcap, go into the hadronic sums.
        String collnames[] = {ci.getDigiCollectionName("EM_BARREL"),
            ci.getDigiCollectionName("EM_ENDCAP"),
            ci.getDigiCollectionName("HAD_BARREL"),
            ci.getDigiCollectionName("HAD_ENDCAP"),
            ci.getDigiCollectionName("MUON_ENDCAP")};

        for (int i = 0; i < collnames.length; i++) {
            for (CalorimeterHit h : event.get(CalorimeterHit.class, collnames[i])) {
                allcal.addHit(h);
                totCalEsf += h.getCorrectedEnergy();
                if (i < 2) {
                    allcalEM.addHit(h);
                    totCalEEMsf += h.getCorrectedEnergy();
                } else {
                    allcalHAD.addHit(h);
                    totCalEHADsf += h.getCorrectedEnergy();
                }
            }
        }

        // One calculator is used for every calibrated energy below, including the
        // electromagnetic-only cluster.
        ClusterEnergyCalculator cec = cecnh;

        aida.cloud1D(pre + "Total Cal energy from sf").fill(totCalEsf);
        aida.cloud1D(pre + "Total Cal energy from calibration").fill(cec.getEnergy(allcal));
        aida.cloud1D(pre + "Total EMCal energy from sf").fill(totCalEEMsf);
        aida.cloud1D(pre + "Total EMCal energy from calibration").fill(cec.getEnergy(allcalEM));
        aida.cloud1D(pre + "Total HADCal energy from sf").fill(totCalEHADsf);
        aida.cloud1D(pre + "Total HADCal energy from calibration").fill(cec.getEnergy(allcalHAD));
        aida.cloud1D(pre + "Total calE-sfE HAD").fill(cec.getEnergy(allcalHAD) - totCalEHADsf);
        // Ten bins over the folded range give the same 3 degree bins as phibin.
        aida.profile1D(pre + "<calEsf> vs phi", 10, -Math.PI / 12, Math.PI / 12).fill(phif, totCalEsf);
        aida.profile1D(pre + "<calEcalib> vs phi", 10, -Math.PI / 12, Math.PI / 12).fill(phif, cec.getEnergy(allcal));
        aida.profile1D(pre + "<calEsf> vs ct", 40, -1, 1).fill(scth, totCalEsf);
        aida.profile1D(pre + "<calEcalib> vs ct", 40, -1, 1).fill(scth, cec.getEnergy(allcal));

        aida.cloud1D(pre2 + "Total Cal energy from sf").fill(totCalEsf);
        aida.cloud1D(pre2 + "Total Cal energy from calibration").fill(cec.getEnergy(allcal));
        aida.cloud1D(pre2 + "Total EMCal energy from sf").fill(totCalEEMsf);
        aida.cloud1D(pre2 + "Total EMCal energy from calibration").fill(cec.getEnergy(allcalEM));
        aida.cloud1D(pre2 + "Total HADCal energy from sf").fill(totCalEHADsf);
        aida.cloud1D(pre2 + "Total HADCal energy from calibration").fill(cec.getEnergy(allcalHAD));
        aida.profile1D(pre2 + "<calEsf> vs phi", 10, -Math.PI / 12, Math.PI / 12).fill(phif, totCalEsf);
        aida.profile1D(pre2 + "<calEcalib> vs phi", 10, -Math.PI / 12, Math.PI / 12).fill(phif, cec.getEnergy(allcal));

        // Accumulated per cell using the sampling-fraction-corrected sum, not the calibrated
        // value.
        calEsf[Ebin][Abin][phibin] += totCalEsf;

        double totE = 0;
        double totnhE = 0;
        double totphE = 0;
        double totchE = 0;
        double totmuE = 0;
        double totelE = 0;
        // maxrpE starts at 0, so maxrp stays null when there are no reconstructed particles or
        // none has positive energy.
        double maxrpE = 0;

        int nrp = 0;
        int nnh = 0;
        int nph = 0;
        int nch = 0;
        int nmu = 0;
        int nel = 0;
        int ntr = event.get(Track.class, "Tracks").size();


        ReconstructedParticle maxrp = null;

        List<Cluster> ncls = new ArrayList<Cluster>();
        BasicCluster allncl = new BasicCluster();

        // Sorts each reconstructed particle by charge and mass. Neutral with positive mass is
        // counted as a neutral hadron, and any other neutral as a photon. Their clusters are kept
        // for the neutral-energy sum. A charged particle with mass below 0.01 goes to the electron
        // counter, a mass from 0.01 up to 0.11 goes to the muon counter, and heavier charged ones
        // count only in nch.
        for (ReconstructedParticle rp : event.get(ReconstructedParticle.class, "ReconstructedParticles")) {
            totE += rp.getEnergy();
            nrp++;
            // Strict comparison keeps the first particle among equal maximum energies.
            if (rp.getEnergy() > maxrpE) {
                maxrpE = rp.getEnergy();
                maxrp = rp;
            }
            if (rp.getCharge() == 0) {
                if (rp.getMass() > 0) {
                    nnh++;
                    totnhE += rp.getEnergy();

                    aida.cloud2D(pre + "Recon neutral hadron E vs phi").fill(phif, rp.getEnergy());
                } else {
                    nph++;
                    totphE += rp.getEnergy();

                    aida.cloud2D(pre + "Recon Photon E vs phi").fill(phif, rp.getEnergy());
                }
                ncls.addAll(rp.getClusters());
            } else {
                nch++;
                totchE += rp.getEnergy();

                if (rp.getMass() < .11) {
                    if (rp.getMass() < .01) {
                        nel++;
                        totelE += rp.getEnergy();
                    } else {
                        nmu++;
                        totmuE += rp.getEnergy();
                    }
                }
            }
        }

        // Per-cell running sums over all accepted events.
        nr[Ebin][Abin][phibin] += nrp;
        nrph[Ebin][Abin][phibin] += nph;
        nrnh[Ebin][Abin][phibin] += nnh;
        rE[Ebin][Abin][phibin] += totE;

        aida.cloud1D(pre + "Total recon E").fill(totE);
        // Ten unit-wide bins centred on the integers 0 through 9, so each count falls in its own
        // bin.
        aida.histogram1D(pre + "Total # recon particles", 10, -.5, 9.5).fill(nrp);
        aida.cloud1D(pre + "Total recon nh E").fill(totnhE);
        aida.histogram1D(pre + "Total # recon nh's", 10, -.5, 9.5).fill(nnh);
        aida.cloud1D(pre + "Total recon ph E").fill(totphE);
        aida.histogram1D(pre + "Total # recon photons", 10, -.5, 9.5).fill(nph);
        aida.cloud1D(pre + "Total recon ch E").fill(totchE);
        aida.histogram1D(pre + "Total # tracks", 10, -.5, 9.5).fill(ntr);
        aida.histogram1D(pre + "Total # charged particles", 10, -.5, 9.5).fill(nch);
        aida.histogram1D(pre + "Total # electrons", 10, -.5, 9.5).fill(nel);
        aida.histogram1D(pre + "Total # muons", 10, -.5, 9.5).fill(nmu);

        aida.profile1D(pre + "Total # tracks vs costh", 20, 0, 1).fill(costh, ntr);
        aida.profile1D(pre + "Total # charged particles vs costh", 20, 0, 1).fill(costh, nch);
        aida.profile1D(pre + "Total # recon particles vs costh", 20, 0, 1).fill(costh, nrp);
        aida.profile1D(pre + "Total # electrons vs costh", 20, 0, 1).fill(costh, nel);
        aida.profile1D(pre + "Total # muons vs costh", 20, 0, 1).fill(costh, nmu);

        aida.cloud1D(pre2 + "Total recon E").fill(totE);
        aida.histogram1D(pre2 + "Total # recon particles", 10, -.5, 9.5).fill(nrp);
        aida.cloud1D(pre2 + "Total recon nh E").fill(totnhE);
        aida.histogram1D(pre2 + "Total # recon nh's", 10, -.5, 9.5).fill(nnh);
        aida.cloud1D(pre2 + "Total recon ph E").fill(totphE);
        aida.histogram1D(pre2 + "Total # recon photons", 10, -.5, 9.5).fill(nph);
        aida.cloud1D(pre2 + "Total recon ch E").fill(totchE);
        aida.histogram1D(pre2 + "Total # charged particles", 10, -.5, 9.5).fill(nch);

        aida.profile1D(pre2 + "Total # recon particles vs costh", 20, 0, 1).fill(costh, nrp);

        aida.histogram1D(pre2 + "Total # electrons", 10, -.5, 9.5).fill(nel);
        aida.histogram1D(pre2 + "Total # muons", 10, -.5, 9.5).fill(nmu);

        aida.histogram1D(pre2 + "Total # tracks", 10, -.5, 9.5).fill(ntr);
        aida.profile1D(pre2 + "Total # tracks vs costh", 20, 0, 1).fill(costh, ntr);
        aida.profile1D(pre2 + "Total # charged particles vs costh", 20, 0, 1).fill(costh, nch);
        aida.profile1D(pre2 + "Total # electrons vs costh", 20, 0, 1).fill(costh, nel);
        aida.profile1D(pre2 + "Total # muons vs costh", 20, 0, 1).fill(costh, nmu);

        String pre3;

        // Nested selections: "with Recon Track/" for events with at least one track. Within it,
        // "with Ch Recon/" also requires a charged reconstructed particle. Both repeat the plots
        // filled above under the extra prefix.
        if (event.get(Track.class, "Tracks").size() > 0) {
            pre3 = "with Recon Track/";

            aida.cloud1D(pre + pre3 + "Total recon E").fill(totE);
            aida.histogram1D(pre + pre3 + "Total # recon particles", 10, -.5, 9.5).fill(nrp);
            aida.cloud1D(pre + pre3 + "Total recon nh E").fill(totnhE);
            aida.histogram1D(pre + pre3 + "Total # recon nh's", 10, -.5, 9.5).fill(nnh);
            aida.cloud1D(pre + pre3 + "Total recon ph E").fill(totphE);
            aida.histogram1D(pre + pre3 + "Total # recon photons", 10, -.5, 9.5).fill(nph);
            aida.cloud1D(pre + pre3 + "Total recon ch E").fill(totchE);
            aida.histogram1D(pre + pre3 + "Total # tracks", 10, -.5, 9.5).fill(ntr);
            aida.histogram1D(pre + pre3 + "Total # charged particles", 10, -.5, 9.5).fill(nch);
            aida.histogram1D(pre + pre3 + "Total # electrons", 10, -.5, 9.5).fill(nel);
            aida.histogram1D(pre + pre3 + "Total # muons", 10, -.5, 9.5).fill(nmu);

            aida.profile1D(pre + pre3 + "Total # tracks vs costh", 20, 0, 1).fill(costh, ntr);
            aida.profile1D(pre + pre3 + "Total # charged particles vs costh", 20, 0, 1).fill(costh, nch);
            aida.profile1D(pre + pre3 + "Total # recon particles vs costh", 20, 0, 1).fill(costh, nrp);
            aida.profile1D(pre + pre3 + "Total # electrons vs costh", 20, 0, 1).fill(costh, nel);
            aida.profile1D(pre + pre3 + "Total # muons vs costh", 20, 0, 1).fill(costh, nmu);



            aida.cloud1D(pre2 + pre3 + "Total recon E").fill(totE);
            aida.histogram1D(pre2 + pre3 + "Total # recon particles", 10, -.5, 9.5).fill(nrp);
            aida.cloud1D(pre2 + pre3 + "Total recon nh E").fill(totnhE);
            aida.histogram1D(pre2 + pre3 + "Total # recon nh's", 10, -.5, 9.5).fill(nnh);
            aida.cloud1D(pre2 + pre3 + "Total recon ph E").fill(totphE);
            aida.histogram1D(pre2 + pre3 + "Total # recon photons", 10, -.5, 9.5).fill(nph);
            aida.cloud1D(pre2 + pre3 + "Total recon ch E").fill(totchE);
            aida.histogram1D(pre2 + pre3 + "Total # charged particles", 10, -.5, 9.5).fill(nch);
            aida.histogram1D(pre2 + pre3 + "Total # electrons", 10, -.5, 9.5).fill(nel);
            aida.histogram1D(pre2 + pre3 + "Total # muons", 10, -.5, 9.5).fill(nmu);

            aida.histogram1D(pre2 + pre3 + "Total # tracks", 10, -.5, 9.5).fill(ntr);
            aida.profile1D(pre2 + pre3 + "Total # tracks vs costh", 20, 0, 1).fill(costh, ntr);
            aida.profile1D(pre2 + pre3 + "Total # charged particles vs costh", 20, 0, 1).fill(costh, nch);
            aida.profile1D(pre2 + pre3 + "Total # recon particles vs costh", 20, 0, 1).fill(costh, nrp);
            aida.profile1D(pre2 + pre3 + "Total # electrons vs costh", 20, 0, 1).fill(costh, nel);
            aida.profile1D(pre2 + pre3 + "Total # muons vs costh", 20, 0, 1).fill(costh, nmu);

            if (nch > 0) {
                pre3 = "with Ch Recon/";

                aida.cloud1D(pre + pre3 + "Total recon E").fill(totE);
                aida.histogram1D(pre + pre3 + "Total # recon particles", 10, -.5, 9.5).fill(nrp);
                aida.cloud1D(pre + pre3 + "Total recon nh E").fill(totnhE);
                aida.histogram1D(pre + pre3 + "Total # recon nh's", 10, -.5, 9.5).fill(nnh);
                aida.cloud1D(pre + pre3 + "Total recon ph E").fill(totphE);
                aida.histogram1D(pre + pre3 + "Total # recon photons", 10, -.5, 9.5).fill(nph);
                aida.cloud1D(pre + pre3 + "Total recon ch E").fill(totchE);
                aida.histogram1D(pre + pre3 + "Total # tracks", 10, -.5, 9.5).fill(ntr);
                aida.histogram1D(pre + pre3 + "Total # charged particles", 10, -.5, 9.5).fill(nch);
                aida.histogram1D(pre + pre3 + "Total # electrons", 10, -.5, 9.5).fill(nel);
                aida.histogram1D(pre + pre3 + "Total # muons", 10, -.5, 9.5).fill(nmu);

                aida.profile1D(pre + pre3 + "Total # tracks vs costh", 20, 0, 1).fill(costh, ntr);
                aida.profile1D(pre + pre3 + "Total # charged particles vs costh", 20, 0, 1).fill(costh, nch);
                aida.profile1D(pre + pre3 + "Total # recon particles vs costh", 20, 0, 1).fill(costh, nrp);
                aida.profile1D(pre + pre3 + "Total # electrons vs costh", 20, 0, 1).fill(costh, nel);
                aida.profile1D(pre + pre3 + "Total # muons vs costh", 20, 0, 1).fill(costh, nmu);

                aida.cloud1D(pre2 + pre3 + "Total recon E").fill(totE);
                aida.histogram1D(pre2 + pre3 + "Total # recon particles", 10, -.5, 9.5).fill(nrp);
                aida.cloud1D(pre2 + pre3 + "Total recon nh E").fill(totnhE);
                aida.histogram1D(pre2 + pre3 + "Total # recon nh's", 10, -.5, 9.5).fill(nnh);
                aida.cloud1D(pre2 + pre3 + "Total recon ph E").fill(totphE);
                aida.histogram1D(pre2 + pre3 + "Total # recon photons", 10, -.5, 9.5).fill(nph);
                aida.cloud1D(pre2 + pre3 + "Total recon ch E").fill(totchE);
                aida.histogram1D(pre2 + pre3 + "Total # charged particles", 10, -.5, 9.5).fill(nch);
                aida.histogram1D(pre2 + pre3 + "Total # electrons", 10, -.5, 9.5).fill(nel);
                aida.histogram1D(pre2 + pre3 + "Total # muons", 10, -.5, 9.5).fill(nmu);

                aida.histogram1D(pre2 + pre3 + "Total # tracks", 10, -.5, 9.5).fill(ntr);
                aida.profile1D(pre2 + pre3 + "Total # tracks vs costh", 20, 0, 1).fill(costh, ntr);
                aida.profile1D(pre2 + pre3 + "Total # charged particles vs costh", 20, 0, 1).fill(costh, nch);
                aida.profile1D(pre2 + pre3 + "Total # recon particles vs costh", 20, 0, 1).fill(costh, nrp);
                aida.profile1D(pre2 + pre3 + "Total # electrons vs costh", 20, 0, 1).fill(costh, nel);
                aida.profile1D(pre2 + pre3 + "Total # muons vs costh", 20, 0, 1).fill(costh, nmu);
            }
        }

        double mpE = 0;
        // Stays 0 when no particle has positive energy.
        if (maxrp != null) {
            mpE = maxrp.getEnergy();
        }

        aida.cloud1D(pre + "Max E recon E").fill(mpE);
        double snEsf = 0;

        // Sums the stored energy of the clusters attached to neutral particles and merges them
        // into one cluster so the calibrated calculator can be applied to the same hits.
        for (Cluster c : ncls) {
            snEsf += c.getEnergy();
            allncl.addCluster(c);
        }
        nEsf[Ebin][Abin][phibin] += snEsf;

        if (event.get(Track.class, "Tracks").size() > 0) {
            pre3 = "with Recon Track/";
            // Fraction of calorimeter energy assigned to neutral particles, computed once with
            // corrected-hit sums and once with the calibration applied to both numerator and
            // denominator.
            aida.cloud1D(pre + pre3 + "fraction of CalE IDed as neutral from sf").fill(snEsf / totCalEsf);
            aida.cloud1D(pre + pre3 + "fraction of CalE IDed as neutral from cal").fill(cec.getEnergy(allncl) / cec.getEnergy(allcal));
        }

        double fmn = 0;

        // Only a neutral highest-energy particle contributes. Its first cluster's energy is
        // divided by the total corrected calorimeter energy, and otherwise fmn stays 0.
        if (maxrp != null) {
            if (maxrp.getCharge() == 0) {
                fmn = maxrp.getClusters().get(0).getEnergy() / totCalEsf;
            }
        }

        if (event.get(Track.class, "Tracks").size() > 0) {
            pre3 = "with Recon Track/";

            aida.cloud1D(pre + pre3 + "fraction of CalE in maxRP IDed as neutral from sf").fill(fmn);
            // Azimuth in degrees over -15 to 15 in ten bins, each a 3 degree bin. The profile
            // shows the mean of the filled value in each bin.
            aida.profile1D(pre + pre3 + "<reconE> vs phi", 10, -15, 15).fill(phidf2, totE);
            aida.profile1D(pre + pre3 + "<# particles> vs phi", 10, -15, 15).fill(phidf2, nrp);
            aida.profile1D(pre + pre3 + "<photonE> vs phi", 10, -15, 15).fill(phidf2, totphE);
            aida.profile1D(pre + pre3 + "<# photons> vs phi", 10, -15, 15).fill(phidf2, nph);
            aida.profile1D(pre + pre3 + "<nhE> vs phi", 10, -15, 15).fill(phidf2, totnhE);
            aida.profile1D(pre + pre3 + "<# nhs> vs phi", 10, -15, 15).fill(phidf2, nnh);



            aida.cloud1D(pre2 + pre3 + "fraction of CalE in maxRP IDed as neutral from sf").fill(fmn);
            aida.profile1D(pre2 + pre3 + "<reconE> vs phi", 10, -15, 15).fill(phidf2, totE);
            aida.profile1D(pre2 + pre3 + "<# particles> vs phi", 10, -15, 15).fill(phidf2, nrp);
            aida.profile1D(pre2 + pre3 + "<photonE> vs phi", 10, -15, 15).fill(phidf2, totphE);
            aida.profile1D(pre2 + pre3 + "<# photons> vs phi", 10, -15, 15).fill(phidf2, nph);
            aida.profile1D(pre2 + pre3 + "<nhE> vs phi", 10, -15, 15).fill(phidf2, totnhE);
            aida.profile1D(pre2 + pre3 + "<# nhs> vs phi", 10, -15, 15).fill(phidf2, nnh);

            if (nch > 0) {
                pre3 = "with Ch Recon/";

                aida.cloud1D(pre + pre3 + "fraction of CalE in maxRP IDed as neutral from sf").fill(fmn);
                aida.profile1D(pre + pre3 + "<reconE> vs phi", 10, -15, 15).fill(phidf2, totE);
                aida.profile1D(pre + pre3 + "<# particles> vs phi", 10, -15, 15).fill(phidf2, nrp);
                aida.profile1D(pre + pre3 + "<photonE> vs phi", 10, -15, 15).fill(phidf2, totphE);
                aida.profile1D(pre + pre3 + "<# photons> vs phi", 10, -15, 15).fill(phidf2, nph);
                aida.profile1D(pre + pre3 + "<nhE> vs phi", 10, -15, 15).fill(phidf2, totnhE);
                aida.profile1D(pre + pre3 + "<# nhs> vs phi", 10, -15, 15).fill(phidf2, nnh);




                aida.cloud1D(pre2 + pre3 + "fraction of CalE in maxRP IDed as neutral from sf").fill(fmn);
                aida.profile1D(pre2 + pre3 + "<reconE> vs phi", 10, -15, 15).fill(phidf2, totE);
                aida.profile1D(pre2 + pre3 + "<# particles> vs phi", 10, -15, 15).fill(phidf2, nrp);
                aida.profile1D(pre2 + pre3 + "<photonE> vs phi", 10, -15, 15).fill(phidf2, totphE);
                aida.profile1D(pre2 + pre3 + "<# photons> vs phi", 10, -15, 15).fill(phidf2, nph);
                aida.profile1D(pre2 + pre3 + "<nhE> vs phi", 10, -15, 15).fill(phidf2, totnhE);
                aida.profile1D(pre2 + pre3 + "<# nhs> vs phi", 10, -15, 15).fill(phidf2, nnh);

            }
        }

        // Efficiency plots

        int ieff0 = 0;
        int ieff1 = 0;
        int ieff2 = 0;
        int ieff3 = 0;

        // Efr is charged energy over total reconstructed energy. For example, 9.5 of 10 gives
        // 0.95, which passes the 0.9 cut below.
        int nf = nch;
        double Ef = totchE;
        double Efr = (Ef / totE);

        boolean mrpm = false;
        if (maxrp != null) {
            mrpm = (maxrp.getCharge() != 0);
        }

        // ieff0 is set only when the event holds exactly one reconstructed particle and it is
        // charged.
        if (nf == 1 && nrp == 1) {
            ieff0 = 1;
        }

        // ieff1 is set when tracking found at least one track.
        if (event.get(Track.class, "Tracks").size() > 0) {
            ieff1 = 1;
        }

        // ieff2 requires a charged particle and more than 90 percent of reconstructed energy in
        // charged particles. With totE zero the ratio is NaN, the comparison is false, and the
        // flag stays 0.
        if (nf > 0 && Efr > .9) {
            ieff2 = 1;
        }

        // ieff3 is set whenever any charged reconstructed particle exists.
        if (nf > 0) {
            ieff3 = 1;
        }

        // Each flag adds 0 or 1, so these sums never exceed ntot for the same cell.
        p0[Ebin][Abin][phibin] += ieff0;
        p1[Ebin][Abin][phibin] += ieff1;
        p2[Ebin][Abin][phibin] += ieff2;
        p3[Ebin][Abin][phibin] += ieff3;


        // Filling 0 or 1 into a profile makes each bin's mean the fraction of events passing that
        // selection.
        aida.profile1D(pre + "eff-1ch only vs phi", 10, -15, 15).fill(phidf2, ieff0);
        aida.profile1D(pre + "eff-tracking vs phi", 10, -15, 15).fill(phidf2, ieff1);
        aida.profile1D(pre + "eff-1ch > .9Erecon vs phi", 10, -15, 15).fill(phidf2, ieff2);
        aida.profile1D(pre + "eff-used track vs phi", 10, -15, 15).fill(phidf2, ieff3);


        aida.profile1D(pre2 + "eff-1ch only vs phi", 10, -15, 15).fill(phidf2, ieff0);
        aida.profile1D(pre2 + "eff-tracking vs phi", 10, -15, 15).fill(phidf2, ieff1);
        aida.profile1D(pre2 + "eff-1ch > .9Erecon vs phi", 10, -15, 15).fill(phidf2, ieff2);
        aida.profile1D(pre2 + "eff-used track vs phi", 10, -15, 15).fill(phidf2, ieff3);


// single ct bin
        pre = lct + "<ct<" + ctlims[Abin] + "/";
        aida.profile1D(pre + "eff-1ch only vs phi", 10, -15, 15).fill(phidf2, ieff0);
        aida.profile1D(pre + "eff-tracking vs phi", 10, -15, 15).fill(phidf2, ieff1);
        aida.profile1D(pre + "eff-1ch > .9Erecon vs phi", 10, -15, 15).fill(phidf2, ieff2);
        aida.profile1D(pre + "eff-used track vs phi", 10, -15, 15).fill(phidf2, ieff3);
        aida.profile1D(pre + "eff-1ch only vs ct", 50, 0, 1).fill(costh, ieff0);
        aida.profile1D(pre + "eff-tracking vs ct", 50, 0, 1).fill(costh, ieff1);
        aida.profile1D(pre + "eff-1ch > .9Erecon vs ct", 50, 0, 1).fill(costh, ieff2);
        aida.profile1D(pre + "eff-used track vs ct", 50, 0, 1).fill(costh, ieff3);
        // The x axis is the energy bin index: Evals.length unit bins centred on 0 through
        // Evals.length-1.
        aida.profile1D(pre + "eff-1ch only vs Ebin", Evals.length, -.5, Evals.length - .5).fill(Ebin, ieff0);
        aida.profile1D(pre + "eff-tracking vs Ebin", Evals.length, -.5, Evals.length - .5).fill(Ebin, ieff1);
        aida.profile1D(pre + "eff-1ch > .9Erecon vs Ebin", Evals.length, -.5, Evals.length - .5).fill(Ebin, ieff2);
        aida.profile1D(pre + "eff-used track vs E", Evals.length, -.5, Evals.length - .5).fill(Ebin, ieff3);

    }
}
