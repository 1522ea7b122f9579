// Stand-in for a particle flow reconstruction template of another contributor, which the first
// commit does not hold: a plain chain of the reconstruction stand-ins (calorimeter information,
// digitisation, tracking, particle flow on "Tracks") that puts "AllRecoParticles", the clusters of
// its photons, neutral hadrons and charged particles as "PhotonClusters", "NeutralHadronClusters"
// and "TrackCALClusters", and its tracks as "ReconTracks".
package org.jalbeno.contrib.SteveMagill;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.digisim.DigiPackageDriver;
import org.jalbeno.event.Cluster;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.Track;
import org.jalbeno.recon.pfa.structural.SetUpPFA;
import org.jalbeno.recon.tracking.seedtracker.ReconTracking.SiD02ReconTrackingDriver;
import org.jalbeno.recon.util.CalInfoDriver;
import org.jalbeno.util.Driver;

public class HighPTemplate extends Driver
{
    public HighPTemplate()
    {
        add(new CalInfoDriver());
        add(new DigiPackageDriver());
        add(new SiD02ReconTrackingDriver());
        add(new SetUpPFA("Tracks"));
    }

    protected void process(EventHeader event)
    {
        super.process(event);
        List<ReconstructedParticle> particles = new ArrayList<ReconstructedParticle>(
            event.get(ReconstructedParticle.class, "DTreeReclusteredParticles"));
        List<Cluster> photons = new ArrayList<Cluster>(), neutralHadrons = new ArrayList<Cluster>();
        List<Cluster> charged = new ArrayList<Cluster>();
        for (ReconstructedParticle p : particles)
            (p.getCharge() != 0 ? charged : p.getMass() > 0 ? neutralHadrons : photons).addAll(p.getClusters());
        event.put("AllRecoParticles", particles, ReconstructedParticle.class);
        event.put("PhotonClusters", photons, Cluster.class);
        event.put("NeutralHadronClusters", neutralHadrons, Cluster.class);
        event.put("TrackCALClusters", charged, Cluster.class);
        event.put("ReconTracks", new ArrayList<Track>(event.get(Track.class, "Tracks")), Track.class);
    }
}
