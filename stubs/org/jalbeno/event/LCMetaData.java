// Stand-in for the event-processing framework's collection description (org.jalbeno.event), not served here.
package org.jalbeno.event;

public interface LCMetaData
{
    String getName();
}
