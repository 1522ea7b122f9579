// Stand-in for the framework's neutral hadron cluster calibration (org.jalbeno.recon.cluster.util),
// not served here: one calibration constant times the hits' corrected energies.
package org.jalbeno.recon.cluster.util;

import org.jalbeno.event.Cluster;

public class QNeutralHadronClusterEnergyCalculator implements ClusterEnergyCalculator
{
    static final double CALIBRATION = 1.2;

    public double getEnergy(Cluster c)
    {
        return CALIBRATION * ClusterEnergyCalculator.hitEnergy(c);
    }
}
