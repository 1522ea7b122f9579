// Stand-in for the event-processing framework's track (org.jalbeno.event), not served here.
package org.jalbeno.event;

import hep.physics.matrix.SymmetricMatrix;

import java.util.List;

public interface Track
{
    /** d0, phi0, omega, z0, tanLambda. */
    double[] getTrackParameters();

    double getTrackParameter(int i);

    SymmetricMatrix getErrorMatrix();

    List<TrackState> getTrackStates();
}
