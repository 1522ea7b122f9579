// Stand-in for the framework's calorimeter information (org.jalbeno.recon.util), not served here:
// the calorimeters' inner radius, lowest z and digitised-hit collection name by calorimeter name,
// as CalInfoDriver fills them.
package org.jalbeno.recon.util;

import java.util.HashMap;
import java.util.Map;

public class CalorimeterInformation
{
    private static final CalorimeterInformation INSTANCE = new CalorimeterInformation();

    private final Map<String, StandInDetector.Calorimeter> calorimeters = new HashMap<String, StandInDetector.Calorimeter>();

    public static CalorimeterInformation instance()
    {
        return INSTANCE;
    }

    void put(StandInDetector.Calorimeter c)
    {
        calorimeters.put(c.name, c);
    }

    private StandInDetector.Calorimeter calorimeter(String name)
    {
        StandInDetector.Calorimeter c = calorimeters.get(name);
        if (c == null) throw new IllegalArgumentException("No calorimeter " + name + " (has CalInfoDriver run?)");
        return c;
    }

    public double getRMin(String name) { return calorimeter(name).rMin; }

    public double getZMin(String name) { return calorimeter(name).zMin; }

    public String getDigiCollectionName(String name) { return calorimeter(name).digiHitCollection(); }
}
