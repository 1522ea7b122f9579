// Stand-in for the event-processing framework's plain generated particle (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import hep.physics.particle.properties.ParticleType;
import hep.physics.vec.Hep3Vector;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.MCParticle;

public class BaseMCParticle implements MCParticle
{
    private final int pdgid, generatorStatus;
    private final Hep3Vector momentum, endPoint;
    private final double energy, mass, productionTime;
    private final List<MCParticle> parents = new ArrayList<MCParticle>();
    private final List<MCParticle> daughters = new ArrayList<MCParticle>();

    public BaseMCParticle(int pdgid, int generatorStatus, Hep3Vector momentum, double energy, double mass,
                          Hep3Vector endPoint, double productionTime)
    {
        this.pdgid = pdgid;
        this.generatorStatus = generatorStatus;
        this.momentum = momentum;
        this.energy = energy;
        this.mass = mass;
        this.endPoint = endPoint;
        this.productionTime = productionTime;
    }

    /** Makes parent a parent of this particle, and this particle a daughter of parent. */
    public void addParent(BaseMCParticle parent)
    {
        parents.add(parent);
        parent.daughters.add(this);
    }

    public int getPDGID() { return pdgid; }

    public ParticleType getType() { return ParticleType.forPDGID(pdgid); }

    public int getGeneratorStatus() { return generatorStatus; }

    public Hep3Vector getMomentum() { return momentum; }

    public double getEnergy() { return energy; }

    public double getMass() { return mass; }

    public Hep3Vector getEndPoint() { return endPoint; }

    public double getProductionTime() { return productionTime; }

    public List<MCParticle> getParents() { return parents; }

    public List<MCParticle> getDaughters() { return daughters; }
}
