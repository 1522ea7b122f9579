// Stand-in for the event-processing framework's track state (org.jalbeno.event), not served here.
package org.jalbeno.event;

public interface TrackState
{
    /** px, py, pz. */
    double[] getMomentum();

    double getOmega();

    double getTanLambda();
}
