// Stand-in for the FreeHEP physics library's Durham jet finder (hep.physics.jet), not served here:
// it merges the closest pair, by y_ij = 2 min(Ei^2, Ej^2)(1 - cos theta_ij) / Evis^2, adding their
// four-vectors, until no pair is below ycut.
package hep.physics.jet;

import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.List;

public class DurhamJetFinder implements JetFinder
{
    private final double ycut;
    private final List<List<Integer>> jets = new ArrayList<List<Integer>>();

    public DurhamJetFinder(double ycut)
    {
        this.ycut = ycut;
    }

    public void setEvent(List<HepLorentzVector> particles)
    {
        jets.clear();
        List<HepLorentzVector> v = new ArrayList<HepLorentzVector>(particles);
        double evis = 0;
        for (int i = 0; i < v.size(); i++) {
            jets.add(new ArrayList<Integer>(List.of(i)));
            evis += v.get(i).t();
        }
        while (v.size() > 1) {
            int a = 0, b = 1;
            double ymin = y(v.get(0), v.get(1), evis);
            for (int i = 0; i < v.size(); i++)
                for (int j = i + 1; j < v.size(); j++) {
                    double y = y(v.get(i), v.get(j), evis);
                    if (y < ymin) {
                        ymin = y;
                        a = i;
                        b = j;
                    }
                }
            if (done(v.size(), ymin)) break;
            v.set(a, VecOp.add(v.get(a), v.remove(b)));
            jets.get(a).addAll(jets.remove(b));
        }
    }

    /** Whether clustering stops at n jets whose closest pair is at ymin. */
    boolean done(int n, double ymin)
    {
        return ymin >= ycut;
    }

    private static double y(HepLorentzVector i, HepLorentzVector j, double evis)
    {
        double m = i.v3().magnitude() * j.v3().magnitude();
        double cos = m > 0 ? VecOp.dot(i.v3(), j.v3()) / m : 1;
        double e = Math.min(i.t(), j.t());
        return 2 * e * e * (1 - cos) / (evis * evis);
    }

    public int njets()
    {
        return jets.size();
    }

    public List<Integer> particlesInJet(int i)
    {
        return jets.get(i);
    }
}
