// Stand-in for the event-processing framework's plain relation (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import org.jalbeno.event.LCRelation;

public class BaseLCRelation implements LCRelation
{
    private final Object from, to;

    public BaseLCRelation(Object from, Object to)
    {
        this.from = from;
        this.to = to;
    }

    public Object getFrom() { return from; }

    public Object getTo() { return to; }
}
