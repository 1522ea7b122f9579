package org.jalbeno.contrib.Cassell.recon.UI;

import org.jalbeno.digisim.DigiPackageDriver;
import org.jalbeno.recon.pfa.output.FlushReconstructedParticlesDriver;
import org.jalbeno.recon.pfa.structural.SetUpPFA;
import org.jalbeno.recon.util.CalInfoDriver;
import org.jalbeno.util.Driver;

/**
 * Runs calorimeter info, digitisation, PFA on "Tracks" and the flush, so "Tracks" must already be
 * in the event.
 */
public class PostTrackingReconDriver extends Driver
{
        private boolean useNewInitialMipFinding = false;
        SetUpPFA setup;
        
        // If the new style initial MIP finder should be used, set flag to true.
        // Default is false.
        public void setUseNewInitialMipFinding(boolean x)
        {
	    useNewInitialMipFinding = x;
	    // The field alone changes nothing; the flag takes effect only by being forwarded to setup,
	    // which the constructor creates.
	    setup.setUseNewInitialMipFinding(useNewInitialMipFinding);
        }

        public PostTrackingReconDriver()
        {
           //Add the driver to the list
            
            // cheat information

            add (new CalInfoDriver());

            // digi package

            add (new DigiPackageDriver());

            setup = new SetUpPFA("Tracks");

            // At construction this passes the default false; the setter above can change it later.
            setup.setUseNewInitialMipFinding(useNewInitialMipFinding);

            add (setup);

            add (new FlushReconstructedParticlesDriver ("DTreeReclusteredParticles","ReconstructedParticles","Clusters") );
            

        }
}
