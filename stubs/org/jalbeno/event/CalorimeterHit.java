// Stand-in for the event-processing framework's digitised calorimeter hit (org.jalbeno.event), not served here.
package org.jalbeno.event;

public interface CalorimeterHit
{
    double getCorrectedEnergy();

    /** x, y, z. */
    double[] getPosition();
}
