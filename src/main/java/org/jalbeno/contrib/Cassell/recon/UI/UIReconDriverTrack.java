/*
 * Chains digitization, SiD02 track reconstruction, PFA setup on the Tracks collection, and a flush
 * of DTreeReclusteredParticles into ReconstructedParticles and Clusters, which are names on the
 * OutputUIReconTrack write list.
 */
package org.jalbeno.contrib.Cassell.recon.UI;

import org.jalbeno.digisim.DigiPackageDriver;
import org.jalbeno.recon.pfa.output.FlushReconstructedParticlesDriver;
import org.jalbeno.recon.pfa.structural.SetUpPFA;
import org.jalbeno.recon.tracking.seedtracker.ReconTracking.SiD02ReconTrackingDriver;
import org.jalbeno.util.Driver;

public class UIReconDriverTrack extends Driver
{
    
    public UIReconDriverTrack( )
    {
	// digi package
	
	add (new DigiPackageDriver());

	// Add recon driver
	
	add (new SiD02ReconTrackingDriver());

	// Add and run recon specific drivers

        add (new SetUpPFA("Tracks"));
        
        add (new FlushReconstructedParticlesDriver ("DTreeReclusteredParticles","ReconstructedParticles","Clusters") );
        
    }    
}
