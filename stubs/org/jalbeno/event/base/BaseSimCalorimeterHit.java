// Stand-in for the event-processing framework's plain simulated calorimeter hit (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import org.jalbeno.event.SimCalorimeterHit;

public class BaseSimCalorimeterHit implements SimCalorimeterHit
{
    private final double rawEnergy;
    private final double[] position;

    public BaseSimCalorimeterHit(double rawEnergy, double[] position)
    {
        this.rawEnergy = rawEnergy;
        this.position = position.clone();
    }

    public double getRawEnergy() { return rawEnergy; }

    public double[] getPosition() { return position.clone(); }
}
