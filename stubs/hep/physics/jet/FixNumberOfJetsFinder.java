// Stand-in for the FreeHEP physics library's fixed-number jet finder (hep.physics.jet), not served
// here: the Durham distance, merging until n jets remain.
package hep.physics.jet;

import hep.physics.vec.HepLorentzVector;

import java.util.List;

public class FixNumberOfJetsFinder extends DurhamJetFinder
{
    private final int n;

    public FixNumberOfJetsFinder(int n)
    {
        super(0);
        this.n = n;
    }

    public void setEvent(List<HepLorentzVector> particles)
    {
        if (particles.size() < n) throw new IllegalArgumentException(particles.size() + " particles cannot make " + n + " jets");
        super.setEvent(particles);
    }

    boolean done(int jets, double ymin)
    {
        return jets <= n;
    }
}
