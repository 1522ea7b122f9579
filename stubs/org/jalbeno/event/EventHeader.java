// Stand-in for the event-processing framework's event (org.jalbeno.event), not served here.
package org.jalbeno.event;

import java.util.List;
import java.util.Map;

public interface EventHeader
{
    /** The named collection; IllegalArgumentException when the event has none of that name. */
    <T> List<T> get(Class<T> type, String name);

    /** The named collection, untyped; IllegalArgumentException when there is none. */
    List<?> get(String name);

    /** Every collection declared with that element type. */
    <T> List<List<T>> get(Class<T> type);

    /** The description of a collection of this event (found by identity). */
    LCMetaData getMetaData(List<?> collection);

    /** Adds the collection, or replaces the one of that name. */
    void put(String name, List<?> collection, Class<?> type);

    int getRunNumber();

    int getEventNumber();

    double getWeight();

    Map<String, int[]> getIntegerParameters();

    /** The collection "Tracks". */
    List<Track> getTracks();
}
