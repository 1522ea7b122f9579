// Stand-in for the framework's cluster energy calculator (org.jalbeno.recon.cluster.util), not
// served here.
package org.jalbeno.recon.cluster.util;

import org.jalbeno.event.CalorimeterHit;
import org.jalbeno.event.Cluster;

public interface ClusterEnergyCalculator
{
    double getEnergy(Cluster c);

    /** The sum of the corrected energies of the hits of c. */
    static double hitEnergy(Cluster c)
    {
        double e = 0;
        for (CalorimeterHit h : c.getCalorimeterHits()) e += h.getCorrectedEnergy();
        return e;
    }
}
