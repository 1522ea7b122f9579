// Stand-in for the framework's cluster built hit by hit (org.jalbeno.recon.cluster.util), not
// served here: its energy is the sum of its hits' corrected energies.
package org.jalbeno.recon.cluster.util;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.CalorimeterHit;
import org.jalbeno.event.Cluster;

public class BasicCluster implements Cluster
{
    private final List<CalorimeterHit> hits = new ArrayList<CalorimeterHit>();

    public void addHit(CalorimeterHit hit)
    {
        hits.add(hit);
    }

    /** Adds the hits of c. */
    public void addCluster(Cluster c)
    {
        hits.addAll(c.getCalorimeterHits());
    }

    public double getEnergy()
    {
        return ClusterEnergyCalculator.hitEnergy(this);
    }

    public List<CalorimeterHit> getCalorimeterHits() { return hits; }
}
