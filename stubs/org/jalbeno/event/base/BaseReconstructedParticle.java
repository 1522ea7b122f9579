// Stand-in for the event-processing framework's plain reconstructed particle (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.BasicHepLorentzVector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.HepLorentzVector;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.Cluster;
import org.jalbeno.event.ParticleID;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.Track;

public class BaseReconstructedParticle implements ReconstructedParticle
{
    private int type;
    private double energy, charge, mass;
    private Hep3Vector momentum;
    private final List<ReconstructedParticle> particles = new ArrayList<ReconstructedParticle>();
    private final List<Track> tracks = new ArrayList<Track>();
    private final List<Cluster> clusters = new ArrayList<Cluster>();
    private final List<ParticleID> particleIDs = new ArrayList<ParticleID>();
    private ParticleID particleIDUsed;

    public BaseReconstructedParticle()
    {
        this(0, new BasicHep3Vector());
    }

    /** The mass is the invariant mass of (energy, momentum). */
    public BaseReconstructedParticle(double energy, Hep3Vector momentum)
    {
        this.energy = energy;
        this.momentum = momentum;
        this.mass = Math.max(0, asFourVector().magnitude());
    }

    public int getType() { return type; }

    public Hep3Vector getMomentum() { return momentum; }

    public double getEnergy() { return energy; }

    public double getCharge() { return charge; }

    public double getMass() { return mass; }

    public HepLorentzVector asFourVector() { return new BasicHepLorentzVector(energy, momentum); }

    public List<ReconstructedParticle> getParticles() { return particles; }

    public List<Track> getTracks() { return tracks; }

    public List<Cluster> getClusters() { return clusters; }

    public List<ParticleID> getParticleIDs() { return particleIDs; }

    public ParticleID getParticleIDUsed() { return particleIDUsed; }

    public void setType(int type) { this.type = type; }

    public void setCharge(double charge) { this.charge = charge; }

    public void setMass(double mass) { this.mass = mass; }

    public void addParticle(ReconstructedParticle p) { particles.add(p); }

    public void addTrack(Track t) { tracks.add(t); }

    public void addCluster(Cluster c) { clusters.add(c); }

    public void addParticleID(ParticleID id) { particleIDs.add(id); }

    public void setParticleIdUsed(ParticleID id) { particleIDUsed = id; }
}
