// Stand-in for the event-processing framework's event-file writer (org.jalbeno.util.loop), not
// served here: it writes each processed event in the event text format of EventText.
package org.jalbeno.util.loop;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.util.Driver;

public class LCIODriver extends Driver
{
    private final File file;
    private PrintWriter out;
    private List<String> writeOnly;

    public LCIODriver(File file)
    {
        this.file = file;
    }

    /** Writes only these collections, where the event has them. */
    public void setWriteOnlyCollections(String[] names)
    {
        writeOnly = Arrays.asList(names);
    }

    protected void process(EventHeader event)
    {
        if (out == null) {
            try {
                out = new PrintWriter(file, "UTF-8");
            } catch (IOException x) {
                throw new UncheckedIOException(x);
            }
        }
        EventText.write(out, event, writeOnly);
        super.process(event);
    }

    protected void endOfData()
    {
        if (out != null) out.close();
        out = null;
        super.endOfData();
    }
}
