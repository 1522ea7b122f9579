package org.jalbeno.contrib.Cassell.recon.UI;

import java.io.File;

import org.jalbeno.util.Driver;
import org.jalbeno.util.loop.LCIODriver;

/**
 * Runs UIReconDriver, then writes the flushed particles and clusters with the tracks and hits in
 * outcolls.
 */
public class OutputUIRecon extends Driver
{
    //                                         PFA output
    String[] outcolls =
    {
          "MCParticle",
          "FlushedDTreeReclusteredParticles",
          "FlushedDTreeReclusteredClusters",
          "ReconTracks",
          "ReconTracksToMCP",
          "TkrForwardHitsCheatTrackerHits",
          "TkrBarrHitsCheatTrackerHits",
          "TkrEndcapHitsCheatTrackerHits",
          "VtxBarrHitsCheatTrackerHits",
          "VtxEndcapHitsCheatTrackerHits",
          "EcalBarrHits",
          "EcalEndcapHits",
          "HcalBarrHits",
          "HcalEndcapHits",
          "MuonBarrHits",
          "MuonEndcapHits",
          "TracksToParent",
          "ForVtxingReconParticles"
    };

    public OutputUIRecon(File output)
    {
        // Must precede the writer: the two "Flushed..." names in outcolls are the output names of
        // UIReconDriver's flush step.
        add(new UIReconDriver());
        //
        // Create an LCIODriver to output the events to the file
        LCIODriver driver = new LCIODriver(output);
         
        driver.setWriteOnlyCollections(outcolls);
 
        //add it to the list 
        add(driver);
        
    }

    /**
     * Same chain as the File constructor, with the file built from path and name.
     */
    public OutputUIRecon(String path, String name)
    {
        add(new UIReconDriver());
        //
        // Create an LCIODriver to output the events to the file
        File output = new File(path,name);
        LCIODriver driver = new LCIODriver(output);
         
        driver.setWriteOnlyCollections(outcolls);
 
        //add it to the list 
        add(driver);
        
    }
}
