// Stand-in for the event-processing framework's generated (Monte Carlo) particle (org.jalbeno.event), not served here.
package org.jalbeno.event;

import hep.physics.particle.properties.ParticleType;
import hep.physics.vec.Hep3Vector;

import java.util.List;

public interface MCParticle
{
    int getPDGID();

    /** The type of the PDG code: its name and charge. */
    ParticleType getType();

    int getGeneratorStatus();

    Hep3Vector getMomentum();

    double getEnergy();

    double getMass();

    Hep3Vector getEndPoint();

    double getProductionTime();

    List<MCParticle> getParents();

    List<MCParticle> getDaughters();
}
