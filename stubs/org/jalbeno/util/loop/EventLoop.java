// Stand-in for the event-processing framework's job runner (org.jalbeno.util.loop), not served
// here. It creates a driver from the command line, sets its parameters, runs its lifecycle over the
// events of a text event file and writes the AIDA tree:
//   EventLoop [-i EVENTFILE] [-n MAXEVENTS] [-o AIDAFILE] [-p NAME=VALUE]... DRIVERCLASS [ARG...]
package org.jalbeno.util.loop;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jalbeno.event.EventHeader;
import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

/** The top of the driver tree: the job's driver is its one child. */
public class EventLoop extends Driver
{
    private static final String USAGE = "usage: EventLoop [-i EVENTFILE] [-n MAXEVENTS] [-o AIDAFILE] "
        + "[-p NAME=VALUE]... DRIVERCLASS [ARG...]";

    /** Marks a string that does not convert to a parameter type. */
    private static final Object NO = new Object();

    /** value converted to type, or NO. */
    static Object convert(String value, Class<?> type)
    {
        try {
            if (type == String.class) return value;
            if (type == File.class) return new File(value);
            if (type == int.class || type == Integer.class) return Integer.valueOf(value.trim());
            if (type == double.class || type == Double.class) return Double.valueOf(value.trim());
            if (type == boolean.class || type == Boolean.class) {
                if (value.equalsIgnoreCase("true")) return true;
                if (value.equalsIgnoreCase("false")) return false;
                return NO;
            }
            if (type == String[].class) return value.isEmpty() ? new String[0] : value.split(",");
        } catch (NumberFormatException x) {
            return NO;
        }
        return NO;
    }

    private static boolean numeric(Class<?> type)
    {
        return type == int.class || type == double.class || type == Integer.class || type == Double.class;
    }

    /** The arguments converted to types, or null when one does not convert. */
    private static Object[] convertAll(List<String> args, Class<?>[] types)
    {
        if (types.length != args.size()) return null;
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args.get(i), types[i]);
            if (values[i] == NO) return null;
        }
        return values;
    }

    /** The driver made by the public constructor that the arguments fit, the one with the more numeric parameters first. */
    static Driver create(String className, List<String> args) throws ReflectiveOperationException
    {
        Class<?> c = Class.forName(className);
        Constructor<?> best = null;
        Object[] bestValues = null;
        int bestNumeric = -1;
        for (Constructor<?> k : c.getConstructors()) {
            Object[] values = convertAll(args, k.getParameterTypes());
            if (values == null) continue;
            int n = 0;
            for (Class<?> t : k.getParameterTypes()) if (numeric(t)) n++;
            if (n > bestNumeric) {
                best = k;
                bestValues = values;
                bestNumeric = n;
            }
        }
        if (best == null) throw new IllegalArgumentException("No public constructor of " + className + " takes " + args);
        return (Driver) best.newInstance(bestValues);
    }

    /** Calls the public setNAME of driver that VALUE converts for. */
    static void set(Driver driver, String nameValue) throws ReflectiveOperationException
    {
        int eq = nameValue.indexOf('=');
        if (eq <= 0) throw new IllegalArgumentException("-p takes NAME=VALUE, not " + nameValue);
        String name = nameValue.substring(0, eq), value = nameValue.substring(eq + 1);
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : driver.getClass().getMethods()) {
            // A setter that keeps the name's first letter (setnJetsmax for nJetsmax) is taken too.
            if (!m.getName().equals(setter) && !m.getName().equals("set" + name)) continue;
            Object[] values = convertAll(Arrays.asList(value), m.getParameterTypes());
            if (values != null) {
                m.invoke(driver, values);
                return;
            }
        }
        throw new IllegalArgumentException("No public " + setter + " of " + driver.getClass().getName() + " takes " + value);
    }

    /** Runs driver over at most maxEvents events of eventFile (none when it is null); returns how many ran. */
    int run(Driver driver, File eventFile, int maxEvents) throws IOException
    {
        add(driver);
        startOfData();
        int n = 0;
        if (eventFile != null) {
            try (BufferedReader in = Files.newBufferedReader(eventFile.toPath(), StandardCharsets.UTF_8)) {
                EventText text = new EventText(in);
                EventHeader event;
                while ((maxEvents < 0 || n < maxEvents) && (event = text.read()) != null) {
                    process(event);
                    n++;
                }
            }
        }
        suspend();
        endOfData();
        return n;
    }

    public static void main(String[] argv) throws Exception
    {
        File eventFile = null, aidaFile = null;
        int maxEvents = -1;
        List<String> settings = new ArrayList<String>();
        int i = 0;
        try {
            for (; i < argv.length && argv[i].startsWith("-"); i++) {
                switch (argv[i]) {
                case "-i": eventFile = new File(argv[++i]); break;
                case "-n": maxEvents = Integer.parseInt(argv[++i]); break;
                case "-o": aidaFile = new File(argv[++i]); break;
                case "-p": settings.add(argv[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + argv[i]);
                }
            }
            if (i >= argv.length) throw new IllegalArgumentException("no DRIVERCLASS");
        } catch (RuntimeException x) {
            System.err.println(x.getMessage() + "\n" + USAGE);
            System.exit(2);
        }
        Driver driver;
        try {
            driver = create(argv[i], Arrays.asList(argv).subList(i + 1, argv.length));
            for (String s : settings) set(driver, s);
        } catch (InvocationTargetException x) {
            if (x.getCause() instanceof Exception) throw (Exception) x.getCause();
            throw (Error) x.getCause();
        }
        int n = new EventLoop().run(driver, eventFile, maxEvents);
        if (aidaFile != null) AIDA.defaultInstance().saveAs(aidaFile.getPath());
        System.out.println("EventLoop: " + argv[i] + " ran over " + n + " events"
                           + (aidaFile == null ? "" : "; AIDA tree written to " + aidaFile));
    }
}
