// Stand-in for the event-processing framework's reconstructed particle (org.jalbeno.event), not served here.
package org.jalbeno.event;

import hep.physics.vec.Hep3Vector;
import hep.physics.vec.HepLorentzVector;

import java.util.List;

public interface ReconstructedParticle
{
    int getType();

    Hep3Vector getMomentum();

    double getEnergy();

    double getCharge();

    double getMass();

    HepLorentzVector asFourVector();

    /** The particles this one is made of (a jet's constituents). */
    List<ReconstructedParticle> getParticles();

    List<Track> getTracks();

    List<Cluster> getClusters();

    List<ParticleID> getParticleIDs();

    /** The particle ID chosen, or null. */
    ParticleID getParticleIDUsed();
}
