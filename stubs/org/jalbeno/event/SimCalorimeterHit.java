// Stand-in for the event-processing framework's simulated calorimeter hit (org.jalbeno.event), not served here.
package org.jalbeno.event;

public interface SimCalorimeterHit
{
    double getRawEnergy();

    /** x, y, z. */
    double[] getPosition();
}
