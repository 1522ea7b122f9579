/*
 * Chains cheat-based reconstruction, PFA setup on the FSReconTracks collection, and a flush step
 * that takes DTreeReclusteredParticles and writes it under the Flushed-prefixed particle and
 * cluster names.
 */
package org.jalbeno.contrib.Cassell.recon.UI;

import org.jalbeno.contrib.Cassell.recon.Cheat.CheatReconDriver;
import org.jalbeno.recon.pfa.output.FlushReconstructedParticlesDriver;
import org.jalbeno.recon.pfa.structural.SetUpPFA;
import org.jalbeno.util.Driver;

public class UIReconDriver extends Driver
{
    
    public UIReconDriver( )
    {
	//
	// Add and run recon specific drivers
	
	add (new CheatReconDriver());
        
        add (new SetUpPFA("FSReconTracks"));
        
        add (new FlushReconstructedParticlesDriver ("DTreeReclusteredParticles","FlushedDTreeReclusteredParticles","FlushedDTreeReclusteredClusters") );
    }    
}
