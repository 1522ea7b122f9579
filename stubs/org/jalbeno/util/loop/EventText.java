// Stand-in for the event-processing framework's event file format, not served here: events as
// plain text (see README.md), read by EventLoop -i and written by LCIODriver.
package org.jalbeno.util.loop;

import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.Hep3Vector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jalbeno.event.CalorimeterHit;
import org.jalbeno.event.Cluster;
import org.jalbeno.event.LCRelation;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ParticleID;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.SimCalorimeterHit;
import org.jalbeno.event.Track;
import org.jalbeno.event.TrackState;
import org.jalbeno.event.Vertex;
import org.jalbeno.event.base.BaseCalorimeterHit;
import org.jalbeno.event.base.BaseCluster;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseLCRelation;
import org.jalbeno.event.base.BaseMCParticle;
import org.jalbeno.event.base.BaseParticleID;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.event.base.BaseSimCalorimeterHit;
import org.jalbeno.event.base.BaseTrack;
import org.jalbeno.event.base.BaseTrackState;
import org.jalbeno.event.base.BaseVertex;

/**
 * Reads and writes events as plain text, one line per element made of KEY=VALUE words. Only the
 * fields that make, link and line handle are carried, so anything else an event object holds is
 * lost across a write and a read.
 */
class EventText
{
    /** The element types by their name in the text. */
    static final Map<String, Class<?>> TYPES = new LinkedHashMap<String, Class<?>>();
    static {
        for (Class<?> c : Arrays.asList(MCParticle.class, ReconstructedParticle.class, Track.class, Cluster.class,
                                         CalorimeterHit.class, SimCalorimeterHit.class, Vertex.class, LCRelation.class))
            TYPES.put(c.getSimpleName(), c);
    }

    private final BufferedReader in;
    private int lineNumber;

    EventText(BufferedReader in)
    {
        this.in = in;
    }

    // ---------------------------------------------------------------- reading

    /** One element as read: its keys, a key that repeats keeping every value. */
    private static class Element
    {
        final Map<String, List<String>> keys = new HashMap<String, List<String>>();

        String get(String key)
        {
            List<String> v = keys.get(key);
            return v == null ? "" : v.get(0);
        }

        List<String> all(String key)
        {
            List<String> v = keys.get(key);
            return v == null ? new ArrayList<String>() : v;
        }

        double number(String key)
        {
            String v = get(key);
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        }

        double[] numbers(String key, int n)
        {
            return parse(get(key), n);
        }

        static double[] parse(String v, int n)
        {
            double[] d = new double[n];
            if (v.isEmpty()) return d;
            String[] s = v.split(",");
            for (int i = 0; i < s.length && i < n; i++) d[i] = Double.parseDouble(s[i]);
            return d;
        }

        Hep3Vector vector(String key)
        {
            double[] d = numbers(key, 3);
            return new BasicHep3Vector(d[0], d[1], d[2]);
        }
    }

    private String line() throws IOException
    {
        String l;
        while ((l = in.readLine()) != null) {
            lineNumber++;
            l = l.trim();
            if (!l.isEmpty() && !l.startsWith("#")) return l;
        }
        return null;
    }

    private IOException error(String what)
    {
        return new IOException("Event text line " + lineNumber + ": " + what);
    }

    /** The next event, or null at the end of the input. */
    BaseEventHeader read() throws IOException
    {
        String l = line();
        if (l == null) return null;
        String[] w = l.split("\\s+");
        if (!w[0].equals("event") || w.length < 3) throw error("expected 'event RUN EVENT [WEIGHT]'");
        BaseEventHeader event = new BaseEventHeader(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                                                    w.length > 3 ? Double.parseDouble(w[3]) : 1);
        Map<String, List<Element>> raw = new LinkedHashMap<String, List<Element>>();
        Map<String, List<Object>> made = new HashMap<String, List<Object>>();
        Map<String, String> types = new HashMap<String, String>();
        List<Element> current = null;
        while (true) {
            l = line();
            if (l == null) throw error("event without 'end'");
            w = l.split("\\s+");
            if (w[0].equals("end")) break;
            if (w[0].equals("param")) {
                int[] v = new int[w.length - 2];
                for (int i = 0; i < v.length; i++) v[i] = Integer.parseInt(w[i + 2]);
                event.getIntegerParameters().put(w[1], v);
            } else if (w[0].equals("collection")) {
                if (w.length != 3 || !TYPES.containsKey(w[2])) throw error("expected 'collection NAME TYPE' with a known TYPE");
                current = new ArrayList<Element>();
                raw.put(w[1], current);
                types.put(w[1], w[2]);
            } else {
                if (current == null) throw error("element before any collection");
                Element e = new Element();
                for (String kv : w) {
                    int eq = kv.indexOf('=');
                    String key = eq < 0 ? kv : kv.substring(0, eq);
                    e.keys.computeIfAbsent(key, k -> new ArrayList<String>()).add(eq < 0 ? "" : kv.substring(eq + 1));
                }
                current.add(e);
            }
        }
        for (Map.Entry<String, List<Element>> c : raw.entrySet()) {
            List<Object> objects = new ArrayList<Object>();
            for (Element e : c.getValue()) objects.add(make(types.get(c.getKey()), e));
            made.put(c.getKey(), objects);
        }
        for (Map.Entry<String, List<Element>> c : raw.entrySet())
            for (int i = 0; i < c.getValue().size(); i++)
                link(made.get(c.getKey()).get(i), c.getValue().get(i), made.get(c.getKey()), made);
        for (String name : raw.keySet()) event.put(name, made.get(name), TYPES.get(types.get(name)));
        return event;
    }

    /** The element without its references. */
    private static Object make(String type, Element e)
    {
        switch (type) {
        case "MCParticle":
            return new BaseMCParticle((int) e.number("pdg"), (int) e.number("status"), e.vector("p"), e.number("e"),
                                      e.number("m"), e.vector("end"), e.number("t"));
        case "ReconstructedParticle":
            BaseReconstructedParticle p = new BaseReconstructedParticle(e.number("e"), e.vector("p"));
            p.setType((int) e.number("type"));
            p.setCharge(e.number("q"));
            p.setMass(e.number("m"));
            for (String pid : e.all("pid")) {
                double[] d = Element.parse(pid, pid.split(",").length);
                p.addParticleID(new BaseParticleID((int) d[0], (int) d[1], Arrays.copyOfRange(d, 2, d.length)));
            }
            if (!e.get("used").isEmpty()) p.setParticleIdUsed(p.getParticleIDs().get((int) e.number("used")));
            return p;
        case "Track":
            BaseTrack t = new BaseTrack(e.numbers("par", 5), e.numbers("err", 5));
            for (String s : e.all("state")) {
                double[] d = Element.parse(s, 5);
                t.addTrackState(new BaseTrackState(Arrays.copyOf(d, 3), d[3], d[4]));
            }
            return t;
        // In this text a cluster keeps only its energy and its hits, and a vertex keeps only its
        // chi2.
        case "Cluster":
            return new BaseCluster(e.number("e"));
        case "CalorimeterHit":
            return new BaseCalorimeterHit(e.number("e"), e.numbers("pos", 3));
        case "SimCalorimeterHit":
            return new BaseSimCalorimeterHit(e.number("raw"), e.numbers("pos", 3));
        case "Vertex":
            return new BaseVertex(e.number("chi2"));
        default:
            return new Object[2];  // an LCRelation's ends, made in link
        }
    }

    /** The objects named by a list of references COLLECTION:INDEX. */
    private List<Object> refs(String value, Map<String, List<Object>> made) throws IOException
    {
        List<Object> result = new ArrayList<Object>();
        if (value.isEmpty()) return result;
        for (String r : value.split(",")) {
            int colon = r.lastIndexOf(':');
            List<Object> c = colon < 0 ? null : made.get(r.substring(0, colon));
            int i = colon < 0 ? -1 : Integer.parseInt(r.substring(colon + 1));
            if (c == null || i < 0 || i >= c.size()) throw error("no element " + r);
            result.add(c.get(i));
        }
        return result;
    }

    /** Sets the references of o, read as e, in its collection own. */
    private void link(Object o, Element e, List<Object> own, Map<String, List<Object>> made) throws IOException
    {
        if (o instanceof BaseMCParticle) {
            if (e.get("parents").isEmpty()) return;
            // Parents are bare indices into the particle's own collection, and writing leaves out
            // any parent held in another collection.
            for (String i : e.get("parents").split(","))
                ((BaseMCParticle) o).addParent((BaseMCParticle) own.get(Integer.parseInt(i)));
        } else if (o instanceof BaseReconstructedParticle) {
            BaseReconstructedParticle p = (BaseReconstructedParticle) o;
            for (Object x : refs(e.get("parts"), made)) p.addParticle((ReconstructedParticle) x);
            for (Object x : refs(e.get("tracks"), made)) p.addTrack((Track) x);
            for (Object x : refs(e.get("clusters"), made)) p.addCluster((Cluster) x);
        } else if (o instanceof BaseCluster) {
            for (Object x : refs(e.get("hits"), made)) ((BaseCluster) o).addHit((CalorimeterHit) x);
        } else if (o instanceof Object[]) {
            List<Object> from = refs(e.get("from"), made), to = refs(e.get("to"), made);
            own.set(own.indexOf(o), new BaseLCRelation(from.isEmpty() ? null : from.get(0), to.isEmpty() ? null : to.get(0)));
        }
    }

    // ---------------------------------------------------------------- writing

    private static String join(double... d)
    {
        StringBuilder s = new StringBuilder();
        for (double x : d) s.append(s.length() == 0 ? "" : ",").append(x);
        return s.toString();
    }

    private static String join(Hep3Vector v)
    {
        return join(v.x(), v.y(), v.z());
    }

    /**
     * Writes the named collections of event (all of them when names is null) that it has, with their
     * element type. A reference into a collection that is not written is left out.
     */
    static void write(PrintWriter out, org.jalbeno.event.EventHeader event, List<String> names)
    {
        out.println("event " + event.getRunNumber() + " " + event.getEventNumber()
                    + (event.getWeight() == 1 ? "" : " " + event.getWeight()));
        for (Map.Entry<String, int[]> p : event.getIntegerParameters().entrySet()) {
            StringBuilder s = new StringBuilder("param " + p.getKey());
            for (int v : p.getValue()) s.append(" ").append(v);
            out.println(s);
        }
        Map<String, List<?>> written = new LinkedHashMap<String, List<?>>();
        Map<String, String> typeNames = new HashMap<String, String>();
        for (Map.Entry<String, Class<?>> t : TYPES.entrySet()) {
            for (List<?> c : event.get(t.getValue())) {
                String name = event.getMetaData(c).getName();
                if (names == null || names.contains(name)) {
                    written.put(name, c);
                    typeNames.put(name, t.getKey());
                }
            }
        }
        Map<Object, String> where = new IdentityHashMap<Object, String>();
        for (Map.Entry<String, List<?>> c : written.entrySet())
            for (int i = 0; i < c.getValue().size(); i++) where.put(c.getValue().get(i), c.getKey() + ":" + i);
        List<String> order = names == null ? new ArrayList<String>(written.keySet()) : names;
        for (String name : order) {
            List<?> c = written.get(name);
            if (c == null) continue;
            out.println("collection " + name + " " + typeNames.get(name));
            for (Object o : c) out.println(line(o, c, where));
        }
        out.println("end");
    }

    private static String refs(List<?> objects, Map<Object, String> where)
    {
        StringBuilder s = new StringBuilder();
        for (Object o : objects) {
            String r = where.get(o);
            if (r != null) s.append(s.length() == 0 ? "" : ",").append(r);
        }
        return s.toString();
    }

    private static String line(Object o, List<?> own, Map<Object, String> where)
    {
        if (o instanceof MCParticle) {
            MCParticle p = (MCParticle) o;
            StringBuilder parents = new StringBuilder();
            for (MCParticle m : p.getParents()) {
                int i = indexOf(own, m);
                if (i >= 0) parents.append(parents.length() == 0 ? "" : ",").append(i);
            }
            return "pdg=" + p.getPDGID() + " status=" + p.getGeneratorStatus() + " p=" + join(p.getMomentum())
                + " e=" + p.getEnergy() + " m=" + p.getMass() + " end=" + join(p.getEndPoint())
                + " t=" + p.getProductionTime() + (parents.length() == 0 ? "" : " parents=" + parents);
        }
        if (o instanceof ReconstructedParticle) {
            ReconstructedParticle p = (ReconstructedParticle) o;
            StringBuilder s = new StringBuilder("type=" + p.getType() + " p=" + join(p.getMomentum()) + " e=" + p.getEnergy()
                                                + " q=" + p.getCharge() + " m=" + p.getMass());
            String r = refs(p.getParticles(), where);
            if (!r.isEmpty()) s.append(" parts=").append(r);
            r = refs(p.getTracks(), where);
            if (!r.isEmpty()) s.append(" tracks=").append(r);
            r = refs(p.getClusters(), where);
            if (!r.isEmpty()) s.append(" clusters=").append(r);
            for (ParticleID id : p.getParticleIDs()) {
                s.append(" pid=").append(id.getPDG()).append(",").append(id.getAlgorithmType());
                if (id.getParameters().length > 0) s.append(",").append(join(id.getParameters()));
            }
            if (p.getParticleIDUsed() != null) s.append(" used=").append(p.getParticleIDs().indexOf(p.getParticleIDUsed()));
            return s.toString();
        }
        if (o instanceof Track) {
            Track t = (Track) o;
            double[] err = new double[5];
            // Only the five diagonal entries of the error matrix are written, so any off-diagonal
            // terms are lost, and reading gives the track just these five.
            for (int i = 0; i < 5; i++) err[i] = t.getErrorMatrix().diagonal(i);
            StringBuilder s = new StringBuilder("par=" + join(t.getTrackParameters()) + " err=" + join(err));
            for (TrackState ts : t.getTrackStates()) {
                double[] m = ts.getMomentum();
                s.append(" state=").append(join(m[0], m[1], m[2], ts.getOmega(), ts.getTanLambda()));
            }
            return s.toString();
        }
        if (o instanceof Cluster) {
            Cluster c = (Cluster) o;
            String r = refs(c.getCalorimeterHits(), where);
            return "e=" + c.getEnergy() + (r.isEmpty() ? "" : " hits=" + r);
        }
        if (o instanceof CalorimeterHit)
            return "e=" + ((CalorimeterHit) o).getCorrectedEnergy() + " pos=" + join(((CalorimeterHit) o).getPosition());
        if (o instanceof SimCalorimeterHit)
            return "raw=" + ((SimCalorimeterHit) o).getRawEnergy() + " pos=" + join(((SimCalorimeterHit) o).getPosition());
        if (o instanceof Vertex) return "chi2=" + ((Vertex) o).getChi2();
        LCRelation r = (LCRelation) o;
        String from = where.get(r.getFrom()), to = where.get(r.getTo());
        // An end that lies in no written collection is written empty, and reading turns an empty
        // end into null.
        return "from=" + (from == null ? "" : from) + " to=" + (to == null ? "" : to);
    }

    private static int indexOf(List<?> list, Object o)
    {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == o) return i;
        return -1;
    }
}
