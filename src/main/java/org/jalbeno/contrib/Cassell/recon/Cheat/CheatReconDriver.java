package org.jalbeno.contrib.Cassell.recon.Cheat;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.digisim.DigiPackageDriver;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.LCRelation;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.Track;
import org.jalbeno.event.base.BaseLCRelation;
import org.jalbeno.recon.tracking.seedtracker.ReconTracking.SiD02ReconTrackingDriver;
import org.jalbeno.util.Driver;

/**
 * Cheat reconstruction from MC truth: a track for each charged final-state MCParticle, put as
 * "ReconTracks" and "FSReconTracks", with "ReconTracksToMCP" relating each track to its MCParticle.
 * Its child digitises the calorimeter hits, which the particle flow reads next to the tracks.
 */
public class CheatReconDriver extends Driver
{
    public CheatReconDriver()
    {
        add(new DigiPackageDriver());
    }

    protected void process(EventHeader event)
    {
        List<Track> tracks = new ArrayList<Track>();
        List<LCRelation> toMCP = new ArrayList<LCRelation>();
        for (MCParticle p : SiD02ReconTrackingDriver.chargedFinalState(event.get(MCParticle.class, "MCParticle"))) {
            Track t = SiD02ReconTrackingDriver.track(p);
            tracks.add(t);
            toMCP.add(new BaseLCRelation(t, p));
        }
        event.put("ReconTracks", tracks, Track.class);
        // The same tracks in a list of their own: the event tells a list's name by its identity.
        event.put("FSReconTracks", new ArrayList<Track>(tracks), Track.class);
        event.put("ReconTracksToMCP", toMCP, LCRelation.class);
        super.process(event);
    }
}
