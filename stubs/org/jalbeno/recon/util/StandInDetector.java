// Stand-in for the detector description that the framework reads from its geometry files, not
// served here: the one table of values that the reconstruction stand-ins share.
package org.jalbeno.recon.util;

import java.util.Arrays;
import java.util.List;

public class StandInDetector
{
    /** The solenoid's field, in tesla. */
    public static final double FIELD = 5;

    /** One calorimeter: its name, the X of its hit collections "XHits" and "XDigiHits", its inner radius and lowest z (mm). */
    public static class Calorimeter
    {
        public final String name, prefix;
        public final double rMin, zMin;

        Calorimeter(String name, String prefix, double rMin, double zMin)
        {
            this.name = name;
            this.prefix = prefix;
            this.rMin = rMin;
            this.zMin = zMin;
        }

        /** True for the electromagnetic calorimeters. */
        public boolean isEM() { return name.startsWith("EM_"); }

        public String simHitCollection() { return prefix + "Hits"; }

        public String digiHitCollection() { return prefix + "DigiHits"; }
    }

    /** A barrel's lowest z is the negative of its half length; an endcap's is its inner face. */
    public static final List<Calorimeter> CALORIMETERS = Arrays.asList(
        new Calorimeter("EM_BARREL", "EcalBarr", 1250, -1800),
        new Calorimeter("EM_ENDCAP", "EcalEndcap", 200, 1800),
        new Calorimeter("HAD_BARREL", "HcalBarr", 1420, -2900),
        new Calorimeter("HAD_ENDCAP", "HcalEndcap", 200, 2000),
        new Calorimeter("MUON_BARREL", "MuonBarr", 3400, -3400),
        new Calorimeter("MUON_ENDCAP", "MuonEndcap", 200, 3400));
}
