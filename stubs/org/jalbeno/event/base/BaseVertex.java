// Stand-in for the event-processing framework's plain vertex (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import org.jalbeno.event.Vertex;

public class BaseVertex implements Vertex
{
    private final double chi2;

    public BaseVertex(double chi2)
    {
        this.chi2 = chi2;
    }

    public double getChi2() { return chi2; }
}
