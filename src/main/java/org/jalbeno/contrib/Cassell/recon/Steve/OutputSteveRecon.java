package org.jalbeno.contrib.Cassell.recon.Steve;

import java.io.File;

import org.jalbeno.util.Driver;
import org.jalbeno.util.loop.LCIODriver;

/**
 * Runs the Steve reconstruction first, then writes only the collections listed in outcolls to an
 * LCIO file.
 */
public class OutputSteveRecon extends Driver
{
    //                                         PFA output
    String[] outcolls =
    {
          "MCParticle",
          "AllRecoParticles",
          "NeutralHadronClusters",
          "TrackCALClusters",
          "PhotonClusters",
          "ReconTracks",
          "ReconTracksToMCP",
          "TkrForwardHitsCheatTrackerHits",
          "TkrBarrHitsCheatTrackerHits",
          "TkrEndcapHitsCheatTrackerHits",
          "VtxBarrHitsCheatTrackerHits",
          "VtxEndcapHitsCheatTrackerHits",
          "EcalBarrDigiHits",
          "EcalEndcapDigiHits",
          "HcalBarrDigiHits",
          "HcalEndcapDigiHits",
          "MuonBarrDigiHits",
          "MuonEndcapDigiHits",
          "TracksToParent",
          "ForVtxingReconParticles"
    };

   
    public OutputSteveRecon(File output)
    {
        // Added before the writer, so the collections it produces already exist when each event is
        // written.
        add(new SteveReconDriver());
        //
        // Create an LCIODriver to output the events to the file
        LCIODriver driver = new LCIODriver(output);
         
        // Any collection not named in outcolls is left out of the file.
        driver.setWriteOnlyCollections(outcolls);
 
        //add it to the list 
        add(driver);
        
    }

    /**
     * Same chain as the File constructor; the file is name inside directory path.
     */
    public OutputSteveRecon(String path, String name)
    {
        add(new SteveReconDriver());
        //
        // Create an LCIODriver to output the events to the file
        File output = new File(path,name);
        LCIODriver driver = new LCIODriver(output);
         
        driver.setWriteOnlyCollections(outcolls);
 
        //add it to the list 
        add(driver);
        
    }
}
