// Stand-in for the framework's track finding and fitting (org.jalbeno.recon.tracking), not served
// here: it puts "Tracks", a track for each charged final-state MCParticle, made from its momentum
// and charge in the stand-in detector's field.
package org.jalbeno.recon.tracking.seedtracker.ReconTracking;

import hep.physics.vec.Hep3Vector;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.Track;
import org.jalbeno.event.base.BaseTrack;
import org.jalbeno.event.base.BaseTrackState;
import org.jalbeno.recon.util.StandInDetector;
import org.jalbeno.util.Driver;

public class SiD02ReconTrackingDriver extends Driver
{
    /** Transverse momentum (GeV) over radius of curvature (mm) per unit charge and tesla. */
    public static final double PT_PER_MM_TESLA = 2.99792458e-4;

    /** The charged final-state (generator status 1) particles of mcps. */
    public static List<MCParticle> chargedFinalState(List<MCParticle> mcps)
    {
        List<MCParticle> result = new ArrayList<MCParticle>();
        for (MCParticle p : mcps)
            if (p.getGeneratorStatus() == 1 && p.getType().getCharge() != 0) result.add(p);
        return result;
    }

    /**
     * The track of p from the origin: d0 = z0 = 0, phi0 and tanLambda from its momentum, omega its
     * charge over its radius of curvature in the field; one track state with its momentum.
     */
    public static Track track(MCParticle p)
    {
        Hep3Vector m = p.getMomentum();
        double pt = Math.hypot(m.x(), m.y());
        double omega = p.getType().getCharge() * PT_PER_MM_TESLA * StandInDetector.FIELD / pt;
        double tanLambda = m.z() / pt;
        BaseTrack t = new BaseTrack(new double[] {0, Math.atan2(m.y(), m.x()), omega, 0, tanLambda}, new double[5]);
        t.addTrackState(new BaseTrackState(m.v(), omega, tanLambda));
        return t;
    }

    protected void process(EventHeader event)
    {
        List<Track> tracks = new ArrayList<Track>();
        for (MCParticle p : chargedFinalState(event.get(MCParticle.class, "MCParticle"))) tracks.add(track(p));
        event.put("Tracks", tracks, Track.class);
        super.process(event);
    }
}
