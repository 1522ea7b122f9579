// Stand-in for the FreeHEP physics library's particle properties (hep.physics.particle.properties),
// not served here: a particle type's name and charge from a small table by PDG code; a code not in
// the table gets a name made from the number and charge 0.
package hep.physics.particle.properties;

import java.util.HashMap;
import java.util.Map;

public class ParticleType
{
    private static final Map<Integer, ParticleType> TABLE = new HashMap<Integer, ParticleType>();

    private static void add(int pdg, String name, String antiName, double charge)
    {
        TABLE.put(pdg, new ParticleType(pdg, name, charge));
        if (antiName != null) TABLE.put(-pdg, new ParticleType(-pdg, antiName, -charge));
    }

    static {
        add(1, "d", "dbar", -1. / 3);
        add(2, "u", "ubar", 2. / 3);
        add(3, "s", "sbar", -1. / 3);
        add(4, "c", "cbar", 2. / 3);
        add(5, "b", "bbar", -1. / 3);
        add(6, "t", "tbar", 2. / 3);
        add(11, "e-", "e+", -1);
        add(12, "nu_e", "nu_ebar", 0);
        add(13, "mu-", "mu+", -1);
        add(14, "nu_mu", "nu_mubar", 0);
        add(15, "tau-", "tau+", -1);
        add(16, "nu_tau", "nu_taubar", 0);
        add(21, "g", null, 0);
        add(22, "gamma", null, 0);
        add(23, "Z0", null, 0);
        add(24, "W+", "W-", 1);
        add(25, "H0", null, 0);
        add(111, "pi0", null, 0);
        add(211, "pi+", "pi-", 1);
        add(130, "K0L", null, 0);
        add(310, "K0S", null, 0);
        add(321, "K+", "K-", 1);
        add(2112, "neutron", "antineutron", 0);
        add(2212, "proton", "antiproton", 1);
    }

    private final int pdgid;
    private final String name;
    private final double charge;

    private ParticleType(int pdgid, String name, double charge)
    {
        this.pdgid = pdgid;
        this.name = name;
        this.charge = charge;
    }

    /** The type of a PDG code. */
    public static ParticleType forPDGID(int pdgid)
    {
        ParticleType t = TABLE.get(pdgid);
        return t != null ? t : new ParticleType(pdgid, "pdg" + pdgid, 0);
    }

    public int getPDGID() { return pdgid; }

    public String getName() { return name; }

    public double getCharge() { return charge; }
}
