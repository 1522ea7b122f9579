// Stand-in for the event-processing framework's particle identification (org.jalbeno.event), not served here.
package org.jalbeno.event;

public interface ParticleID
{
    int getPDG();

    int getAlgorithmType();

    double[] getParameters();
}
