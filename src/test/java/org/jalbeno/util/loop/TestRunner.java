/*
 * Feeds test-made events through one driver in lifecycle order, and parses an event text file by
 * pulling events from EventText until it returns null.
 */
package org.jalbeno.util.loop;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.util.Driver;

/** Runs a driver as EventLoop does, on events made in a test, and reads event files back. */
public class TestRunner extends EventLoop
{
    public static void run(Driver driver, List<EventHeader> events)
    {
        TestRunner loop = new TestRunner();
        loop.add(driver);
        loop.startOfData();
        // An empty list still gets startOfData, suspend and endOfData, with no process call
        // between them.
        for (EventHeader event : events) loop.process(event);
        loop.suspend();
        loop.endOfData();
    }

    public static List<BaseEventHeader> read(File file) throws IOException
    {
        List<BaseEventHeader> events = new ArrayList<BaseEventHeader>();
        // The file is read as UTF-8, and try-with-resources closes the reader even when reading
        // fails, with the IOException passed to the caller.
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            EventText text = new EventText(in);
            // A null marks the end of the file, and events keep their file order.
            for (BaseEventHeader event; (event = text.read()) != null;) events.add(event);
        }
        return events;
    }
}
