package org.jalbeno.contrib.Cassell.recon.analysis;

import hep.physics.vec.Hep3Vector;
import hep.physics.vec.VecOp;

import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

/**
 * Tests whether the reconstruction found the single generated particle (the last MCParticle): found
 * means a particle of "ReconstructedParticles" with its charge within maxAngle of its direction,
 * the closest such one. Plots under "SPFinderSingleParticleTest/".
 */
public class SPFinderSingleParticleTest extends Driver {

    private AIDA aida = AIDA.defaultInstance();
    String dir = "SPFinderSingleParticleTest/";
    /** Largest angle (rad) between the generated and the found particle's momentum. */
    double maxAngle = 0.1;

    protected void process(EventHeader event) {
        List<MCParticle> mcl = event.get(MCParticle.class, "MCParticle");
        MCParticle thisp = mcl.get(mcl.size() - 1);
        Hep3Vector p = thisp.getMomentum();
        ReconstructedParticle found = null;
        double angle = maxAngle;
        for (ReconstructedParticle rp : event.get(ReconstructedParticle.class, "ReconstructedParticles")) {
            if (rp.getCharge() != thisp.getType().getCharge()) {
                continue;
            }
            double a = Math.acos(Math.min(1, VecOp.dot(p, rp.getMomentum()) / (p.magnitude() * rp.getMomentum().magnitude())));
            if (a < angle) {
                angle = a;
                found = rp;
            }
        }
        int ifound = found == null ? 0 : 1;
        aida.cloud1D(dir + "found").fill(ifound);
        aida.profile1D(dir + "found vs cos theta", 20, -1, 1).fill(p.z() / p.magnitude(), ifound);
        aida.profile1D(dir + "found vs E", 20, 0, 100).fill(thisp.getEnergy(), ifound);
        if (found != null) {
            aida.cloud1D(dir + "angle found to generated").fill(angle);
            aida.cloud1D(dir + "E found - E generated").fill(found.getEnergy() - thisp.getEnergy());
        }
    }
}
