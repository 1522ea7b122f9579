package org.jalbeno.util.loop;

import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.util.Driver;

/** Runs a driver through its lifecycle in a new event loop, as the runner does, on events a test makes. */
public class TestRunner extends EventLoop
{
    public static void run(Driver driver, List<EventHeader> events)
    {
        TestRunner loop = new TestRunner();
        loop.add(driver);
        loop.startOfData();
        for (EventHeader event : events) loop.process(event);
        loop.suspend();
        loop.endOfData();
    }
}
