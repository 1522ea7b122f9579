// Stand-in for the framework's particle flow output step (org.jalbeno.recon.pfa.output), not served
// here: it puts the particles of one collection under a new name, and their clusters under another.
package org.jalbeno.recon.pfa.output;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.Cluster;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.util.Driver;

public class FlushReconstructedParticlesDriver extends Driver
{
    private final String in, outParticles, outClusters;

    public FlushReconstructedParticlesDriver(String in, String outParticles, String outClusters)
    {
        this.in = in;
        this.outParticles = outParticles;
        this.outClusters = outClusters;
    }

    protected void process(EventHeader event)
    {
        List<ReconstructedParticle> particles = new ArrayList<ReconstructedParticle>(event.get(ReconstructedParticle.class, in));
        List<Cluster> clusters = new ArrayList<Cluster>();
        for (ReconstructedParticle p : particles) clusters.addAll(p.getClusters());
        event.put(outParticles, particles, ReconstructedParticle.class);
        event.put(outClusters, clusters, Cluster.class);
        super.process(event);
    }
}
