// Stand-in for the event-processing framework's jet-finding driver (org.jalbeno.event.util), not
// served here: it clusters a collection of reconstructed particles with a jet finder and puts the
// jets, each a particle holding its constituents, under the output name.
package org.jalbeno.event.util;

import hep.physics.jet.JetFinder;
import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.util.Driver;

public class JetDriver extends Driver
{
    private JetFinder finder;
    private String inputCollectionName, outputCollectionName;
    private boolean continueOnError;

    public void setFinder(JetFinder finder)
    {
        this.finder = finder;
    }

    public void setInputCollectionName(String name)
    {
        inputCollectionName = name;
    }

    public void setOutputCollectionName(String name)
    {
        outputCollectionName = name;
    }

    /** When set, an event on which the finder fails goes on without the output collection. */
    public void setContinueOnError(boolean continueOnError)
    {
        this.continueOnError = continueOnError;
    }

    protected void process(EventHeader event)
    {
        List<ReconstructedParticle> particles = event.get(ReconstructedParticle.class, inputCollectionName);
        List<HepLorentzVector> vectors = new ArrayList<HepLorentzVector>();
        for (ReconstructedParticle p : particles) vectors.add(p.asFourVector());
        try {
            finder.setEvent(vectors);
        } catch (RuntimeException x) {
            if (continueOnError) return;
            throw x;
        }
        List<ReconstructedParticle> jets = new ArrayList<ReconstructedParticle>();
        for (int i = 0; i < finder.njets(); i++) {
            HepLorentzVector sum = null;
            double charge = 0;
            for (int k : finder.particlesInJet(i)) {
                sum = sum == null ? vectors.get(k) : VecOp.add(sum, vectors.get(k));
                charge += particles.get(k).getCharge();
            }
            BaseReconstructedParticle jet = new BaseReconstructedParticle(sum.t(), sum.v3());
            jet.setCharge(charge);
            for (int k : finder.particlesInJet(i)) jet.addParticle(particles.get(k));
            jets.add(jet);
        }
        event.put(outputCollectionName, jets, ReconstructedParticle.class);
    }
}
