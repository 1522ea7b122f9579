// Stand-in for the event-processing framework's vertex (org.jalbeno.event), not served here.
package org.jalbeno.event;

public interface Vertex
{
    double getChi2();
}
