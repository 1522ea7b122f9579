// Stand-in for the framework's calorimeter digitisation (org.jalbeno.digisim), not served here:
// for each calorimeter X of the stand-in detector it puts "XDigiHits", a digitised hit for each
// simulated hit of "XHits" (corrected energy = raw energy, same position), empty without "XHits".
package org.jalbeno.digisim;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.CalorimeterHit;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.SimCalorimeterHit;
import org.jalbeno.event.base.BaseCalorimeterHit;
import org.jalbeno.recon.util.StandInDetector;
import org.jalbeno.util.Driver;

public class DigiPackageDriver extends Driver
{
    protected void process(EventHeader event)
    {
        for (StandInDetector.Calorimeter c : StandInDetector.CALORIMETERS) {
            List<CalorimeterHit> digi = new ArrayList<CalorimeterHit>();
            List<SimCalorimeterHit> sim = new ArrayList<SimCalorimeterHit>();
            try {
                sim = event.get(SimCalorimeterHit.class, c.simHitCollection());
            } catch (IllegalArgumentException none) {
                // no simulated hits in this calorimeter
            }
            for (SimCalorimeterHit h : sim) digi.add(new BaseCalorimeterHit(h.getRawEnergy(), h.getPosition()));
            event.put(c.digiHitCollection(), digi, CalorimeterHit.class);
        }
        super.process(event);
    }
}
