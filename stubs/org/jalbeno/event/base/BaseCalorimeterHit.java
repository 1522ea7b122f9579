// Stand-in for the event-processing framework's plain calorimeter hit (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import org.jalbeno.event.CalorimeterHit;

public class BaseCalorimeterHit implements CalorimeterHit
{
    private final double correctedEnergy;
    private final double[] position;

    public BaseCalorimeterHit(double correctedEnergy, double[] position)
    {
        this.correctedEnergy = correctedEnergy;
        this.position = position.clone();
    }

    public double getCorrectedEnergy() { return correctedEnergy; }

    public double[] getPosition() { return position.clone(); }
}
