// Stand-in for the event-processing framework's plain cluster (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.CalorimeterHit;
import org.jalbeno.event.Cluster;

public class BaseCluster implements Cluster
{
    private final double energy;
    private final List<CalorimeterHit> hits = new ArrayList<CalorimeterHit>();

    public BaseCluster(double energy)
    {
        this.energy = energy;
    }

    public double getEnergy() { return energy; }

    public List<CalorimeterHit> getCalorimeterHits() { return hits; }

    public void addHit(CalorimeterHit hit) { hits.add(hit); }
}
