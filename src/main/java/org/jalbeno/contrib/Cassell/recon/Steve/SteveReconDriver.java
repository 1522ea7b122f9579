/*
 * Wraps one HighPTemplate child driver so callers can add it as a unit.
 */
package org.jalbeno.contrib.Cassell.recon.Steve;

import org.jalbeno.contrib.SteveMagill.HighPTemplate;
import org.jalbeno.util.Driver;

public class SteveReconDriver extends Driver
{
    
    public SteveReconDriver()
    {
	add(new HighPTemplate());
    }

}
