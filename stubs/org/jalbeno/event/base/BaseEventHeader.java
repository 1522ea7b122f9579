// Stand-in for the event-processing framework's plain event (org.jalbeno.event.base), not served here.
package org.jalbeno.event.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jalbeno.event.EventHeader;
import org.jalbeno.event.LCMetaData;
import org.jalbeno.event.Track;

public class BaseEventHeader implements EventHeader
{
    private final int run, event;
    private final double weight;
    private final Map<String, Collection> collections = new LinkedHashMap<String, Collection>();
    private final Map<String, int[]> integerParameters = new HashMap<String, int[]>();

    public BaseEventHeader(int run, int event)
    {
        this(run, event, 1);
    }

    public BaseEventHeader(int run, int event, double weight)
    {
        this.run = run;
        this.event = event;
        this.weight = weight;
    }

    /** A collection with its name and element type. */
    private static class Collection implements LCMetaData
    {
        final String name;
        final Class<?> type;
        final List<?> list;

        Collection(String name, Class<?> type, List<?> list)
        {
            this.name = name;
            this.type = type;
            this.list = list;
        }

        public String getName() { return name; }
    }

    private Collection collection(String name)
    {
        Collection c = collections.get(name);
        if (c == null) throw new IllegalArgumentException("No collection " + name + " in event " + event);
        return c;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> get(Class<T> type, String name)
    {
        Collection c = collection(name);
        if (!type.isAssignableFrom(c.type))
            throw new IllegalArgumentException("Collection " + name + " holds " + c.type.getSimpleName() + ", not " + type.getSimpleName());
        return (List<T>) c.list;
    }

    public List<?> get(String name)
    {
        return collection(name).list;
    }

    @SuppressWarnings("unchecked")
    public <T> List<List<T>> get(Class<T> type)
    {
        List<List<T>> result = new ArrayList<List<T>>();
        for (Collection c : collections.values())
            if (type.isAssignableFrom(c.type)) result.add((List<T>) c.list);
        return result;
    }

    public LCMetaData getMetaData(List<?> list)
    {
        for (Collection c : collections.values())
            if (c.list == list) return c;
        throw new IllegalArgumentException("The list is not a collection of event " + event);
    }

    /** The names of the collections, in the order they were put. */
    public List<String> getCollectionNames()
    {
        return new ArrayList<String>(collections.keySet());
    }

    public void put(String name, List<?> list, Class<?> type)
    {
        collections.remove(name);
        collections.put(name, new Collection(name, type, list));
    }

    public int getRunNumber() { return run; }

    public int getEventNumber() { return event; }

    public double getWeight() { return weight; }

    public Map<String, int[]> getIntegerParameters() { return integerParameters; }

    public List<Track> getTracks()
    {
        return get(Track.class, "Tracks");
    }
}
