// Stand-in for the event-processing framework's plain track (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import hep.physics.matrix.SymmetricMatrix;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.Track;
import org.jalbeno.event.TrackState;

public class BaseTrack implements Track
{
    private final double[] parameters;
    private final SymmetricMatrix errorMatrix;
    private final List<TrackState> trackStates = new ArrayList<TrackState>();

    /** parameters: d0, phi0, omega, z0, tanLambda; errorDiagonal: the error matrix's diagonal. */
    public BaseTrack(double[] parameters, double[] errorDiagonal)
    {
        this.parameters = parameters.clone();
        this.errorMatrix = new SymmetricMatrix(errorDiagonal);
    }

    public double[] getTrackParameters() { return parameters.clone(); }

    public double getTrackParameter(int i) { return parameters[i]; }

    public SymmetricMatrix getErrorMatrix() { return errorMatrix; }

    public List<TrackState> getTrackStates() { return trackStates; }

    public void addTrackState(TrackState state) { trackStates.add(state); }
}
