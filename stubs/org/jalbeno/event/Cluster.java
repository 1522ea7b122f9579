// Stand-in for the event-processing framework's calorimeter cluster (org.jalbeno.event), not served here.
package org.jalbeno.event;

import java.util.List;

public interface Cluster
{
    double getEnergy();

    List<CalorimeterHit> getCalorimeterHits();
}
