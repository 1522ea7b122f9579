// Stand-in for the framework's particle flow reconstruction (org.jalbeno.recon.pfa), not served
// here: it puts "DTreeReclusteredParticles", a charged pion for each track of the named collection
// and, for each calorimeter with digitised hits (DigiPackageDriver runs before it in every chain),
// a neutral particle holding a cluster of them (a photon in the EM calorimeters, a neutral hadron
// elsewhere).
package org.jalbeno.recon.pfa.structural;

import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.CalorimeterHit;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.Track;
import org.jalbeno.event.base.BaseCluster;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.recon.tracking.seedtracker.ReconTracking.SiD02ReconTrackingDriver;
import org.jalbeno.recon.util.StandInDetector;
import org.jalbeno.util.Driver;

public class SetUpPFA extends Driver
{
    static final double PION_MASS = 0.13957, K0L_MASS = 0.497611;

    private final String trackCollection;
    private boolean useNewInitialMipFinding;

    public SetUpPFA(String trackCollection)
    {
        this.trackCollection = trackCollection;
    }

    public void setUseNewInitialMipFinding(boolean x)
    {
        useNewInitialMipFinding = x;
    }

    protected void startOfData()
    {
        System.out.println("SetUpPFA: tracks from " + trackCollection + ", new initial MIP finding " + useNewInitialMipFinding);
        super.startOfData();
    }

    /** A particle of the given energy, direction, mass, charge and type, its momentum from the first three. */
    private static BaseReconstructedParticle particle(double e, Hep3Vector direction, double mass, double charge, int type)
    {
        double p = Math.sqrt(Math.max(0, e * e - mass * mass));
        BaseReconstructedParticle rp = new BaseReconstructedParticle(e, VecOp.mult(p / direction.magnitude(), direction));
        rp.setMass(mass);
        rp.setCharge(charge);
        rp.setType(type);
        return rp;
    }

    protected void process(EventHeader event)
    {
        List<ReconstructedParticle> particles = new ArrayList<ReconstructedParticle>();
        for (Track t : event.get(Track.class, trackCollection)) {
            double omega = t.getTrackParameter(2), tanLambda = t.getTrackParameter(4), phi0 = t.getTrackParameter(1);
            double pt = SiD02ReconTrackingDriver.PT_PER_MM_TESLA * StandInDetector.FIELD / Math.abs(omega);
            Hep3Vector p = new BasicHep3Vector(pt * Math.cos(phi0), pt * Math.sin(phi0), pt * tanLambda);
            double charge = Math.signum(omega);
            BaseReconstructedParticle rp = particle(Math.sqrt(p.magnitudeSquared() + PION_MASS * PION_MASS), p, PION_MASS,
                                                    charge, (int) charge * 211);
            rp.addTrack(t);
            particles.add(rp);
        }
        for (StandInDetector.Calorimeter c : StandInDetector.CALORIMETERS) {
            List<CalorimeterHit> hits = event.get(CalorimeterHit.class, c.digiHitCollection());
            if (hits.isEmpty()) continue;
            double e = 0;
            double[] weighted = new double[3];
            for (CalorimeterHit h : hits) {
                e += h.getCorrectedEnergy();
                for (int i = 0; i < 3; i++) weighted[i] += h.getCorrectedEnergy() * h.getPosition()[i];
            }
            BaseCluster cluster = new BaseCluster(e);
            for (CalorimeterHit h : hits) cluster.addHit(h);
            Hep3Vector direction = new BasicHep3Vector(weighted[0], weighted[1], weighted[2]);
            BaseReconstructedParticle rp = c.isEM() ? particle(e, direction, 0, 0, 22) : particle(e, direction, K0L_MASS, 0, 130);
            rp.addCluster(cluster);
            particles.add(rp);
        }
        event.put("DTreeReclusteredParticles", particles, ReconstructedParticle.class);
        super.process(event);
    }
}
