// Stand-in for the event-processing framework's plain particle identification (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import org.jalbeno.event.ParticleID;

public class BaseParticleID implements ParticleID
{
    private final int pdg, algorithmType;
    private final double[] parameters;

    public BaseParticleID(int pdg, int algorithmType, double[] parameters)
    {
        this.pdg = pdg;
        this.algorithmType = algorithmType;
        this.parameters = parameters.clone();
    }

    public int getPDG() { return pdg; }

    public int getAlgorithmType() { return algorithmType; }

    public double[] getParameters() { return parameters.clone(); }
}
