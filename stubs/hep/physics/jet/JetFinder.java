// Stand-in for the FreeHEP physics library's jet finder interface (hep.physics.jet), not served
// here: it groups the particles of an event into jets.
package hep.physics.jet;

import hep.physics.vec.HepLorentzVector;

import java.util.List;

public interface JetFinder
{
    /** Finds the jets of these particles; IllegalArgumentException when they cannot be found. */
    void setEvent(List<HepLorentzVector> particles);

    int njets();

    /** The indices, in the list given to setEvent, of the particles of jet i. */
    List<Integer> particlesInJet(int i);
}
