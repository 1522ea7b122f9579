// Stand-in for the event-processing framework's Driver (org.jalbeno.util), not served here.
// A driver holds child drivers; the default lifecycle methods run each child's, in order.
package org.jalbeno.util;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;

public class Driver
{
    private final List<Driver> children = new ArrayList<Driver>();

    public void add(Driver child)
    {
        children.add(child);
    }

    /** A copy, so that a child added while the children run takes part from the next call on. */
    private List<Driver> children()
    {
        return new ArrayList<Driver>(children);
    }

    protected void process(EventHeader event)
    {
        for (Driver d : children()) d.process(event);
    }

    protected void startOfData()
    {
        for (Driver d : children()) d.startOfData();
    }

    protected void suspend()
    {
        for (Driver d : children()) d.suspend();
    }

    protected void resume()
    {
        for (Driver d : children()) d.resume();
    }

    protected void endOfData()
    {
        for (Driver d : children()) d.endOfData();
    }
}
