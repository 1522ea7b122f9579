// Stand-in for the event-processing framework's plain track state (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import org.jalbeno.event.TrackState;

public class BaseTrackState implements TrackState
{
    private final double[] momentum;
    private final double omega, tanLambda;

    public BaseTrackState(double[] momentum, double omega, double tanLambda)
    {
        this.momentum = momentum.clone();
        this.omega = omega;
        this.tanLambda = tanLambda;
    }

    public double[] getMomentum() { return momentum.clone(); }

    public double getOmega() { return omega; }

    public double getTanLambda() { return tanLambda; }
}
