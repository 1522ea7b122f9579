/*
 * Builds a two-stage driver chain: a UIReconDriverTrack reconstruction driver first, then an
 * LCIODriver that writes to the given file and is given the outcolls list of collection names. The
 * two constructors differ only in how the output File is formed, and both add the reconstruction
 * driver before the writer.
 */
package org.jalbeno.contrib.Cassell.recon.UI;

import java.io.File;

import org.jalbeno.util.Driver;
import org.jalbeno.util.loop.LCIODriver;

public class OutputUIReconTrack extends Driver
{
    /**
     * Collection names passed to the writer's write-only setting. The trailing index comments are
     * labels only, and the comma after the last entry is legal in a Java array initializer.
     */
    String[] outcolls =
    {
          "MCParticle",                      // 0
          "ReconstructedParticles",                   // 1
          "Clusters",                  // 2
          "Tracks",            // 3
          "HelicalTrackHits",                     // 4
          "MCParticleEndPointEnergy",                // 5
          "HelicalTrackMCRelations",               // 6
          "EcalBarrHits",                // 7
          "EcalEndcapHits",      // 8
          "HcalBarrHits",       // 9
          "HcalEndcapHits",      // 10
          "MuonBarrHits",           // 11
          "MuonEndcapHits",             // 12
          "TkrBarrHits",          // 13
          "TkrEndcapHits",              // 14
          "TkrForwardHits",             // 15
          "VtxBarrHits",           // 16
          "VtxEndcapHits",           // 17
          "LumiCalHits",           // 18
          "BeamCalHits",           // 19
          
    };
    

    public OutputUIReconTrack(File output)
    {
        add(new UIReconDriverTrack());
        //
        // Create an LCIODriver to output the events to the file
        LCIODriver driver = new LCIODriver(output);
         
        driver.setWriteOnlyCollections(outcolls);
 
        //add it to the list 
        add(driver);
        
    }

    public OutputUIReconTrack(String path, String name)
    {
        add(new UIReconDriverTrack());
        //
        // Create an LCIODriver to output the events to the file
        File output = new File(path,name);
        // The File is built from a parent directory and a child name, so name may itself hold
        // subdirectories relative to path.
        LCIODriver driver = new LCIODriver(output);
         
        driver.setWriteOnlyCollections(outcolls);
 
        //add it to the list 
        add(driver);
        
    }
}
