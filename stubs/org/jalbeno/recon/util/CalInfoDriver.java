// Stand-in for the framework's calorimeter information driver (org.jalbeno.recon.util), not served
// here: it fills CalorimeterInformation from the stand-in detector's table before the first event.
package org.jalbeno.recon.util;

import org.jalbeno.util.Driver;

public class CalInfoDriver extends Driver
{
    protected void startOfData()
    {
        for (StandInDetector.Calorimeter c : StandInDetector.CALORIMETERS) CalorimeterInformation.instance().put(c);
        super.startOfData();
    }
}
