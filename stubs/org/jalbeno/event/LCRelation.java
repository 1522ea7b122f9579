// Stand-in for the event-processing framework's relation between two objects of an event (org.jalbeno.event), not served here.
package org.jalbeno.event;

public interface LCRelation
{
    Object getFrom();

    Object getTo();
}
