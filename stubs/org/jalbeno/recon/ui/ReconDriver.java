// Stand-in for the framework's full reconstruction (org.jalbeno.recon.ui), not served here: a
// plain chain of the reconstruction stand-ins (calorimeter information, digitisation, tracking,
// particle flow on "Tracks", flush to "ReconstructedParticles" and "Clusters").
package org.jalbeno.recon.ui;

import org.jalbeno.digisim.DigiPackageDriver;
import org.jalbeno.recon.pfa.output.FlushReconstructedParticlesDriver;
import org.jalbeno.recon.pfa.structural.SetUpPFA;
import org.jalbeno.recon.tracking.seedtracker.ReconTracking.SiD02ReconTrackingDriver;
import org.jalbeno.recon.util.CalInfoDriver;
import org.jalbeno.util.Driver;

public class ReconDriver extends Driver
{
    private final SetUpPFA setup = new SetUpPFA("Tracks");

    public ReconDriver()
    {
        add(new CalInfoDriver());
        add(new DigiPackageDriver());
        add(new SiD02ReconTrackingDriver());
        add(setup);
        add(new FlushReconstructedParticlesDriver("DTreeReclusteredParticles", "ReconstructedParticles", "Clusters"));
    }

    public void setUseNewInitialMipFinding(boolean x)
    {
        setup.setUseNewInitialMipFinding(x);
    }
}
