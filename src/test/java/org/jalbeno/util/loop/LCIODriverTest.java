package org.jalbeno.util.loop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hep.physics.vec.BasicHep3Vector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jalbeno.event.Cluster;
import org.jalbeno.event.EventHeader;
import org.jalbeno.event.MCParticle;
import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.event.Track;
import org.jalbeno.event.base.BaseCluster;
import org.jalbeno.event.base.BaseEventHeader;
import org.jalbeno.event.base.BaseMCParticle;
import org.jalbeno.event.base.BaseParticleID;
import org.jalbeno.event.base.BaseReconstructedParticle;
import org.jalbeno.event.base.BaseTrack;
import org.jalbeno.util.Driver;
import org.junit.Test;

public class LCIODriverTest
{
    private static EventHeader event(int number)
    {
        BaseEventHeader event = new BaseEventHeader(5, number, 0.5);
        event.getIntegerParameters().put("n", new int[] {1, 2});
        BaseMCParticle quark = new BaseMCParticle(1, 3, new BasicHep3Vector(0, 0, 50), 50, 0.3, new BasicHep3Vector(), 0);
        BaseMCParticle pion = new BaseMCParticle(211, 1, new BasicHep3Vector(1, 2, 3), 4, 0.14, new BasicHep3Vector(), 0);
        pion.addParent(quark);
        BaseTrack track = new BaseTrack(new double[] {0, 1, 0.002, 0, 0.5}, new double[] {1, 1, 1, 1, 1});
        BaseCluster cluster = new BaseCluster(7);
        BaseReconstructedParticle p = new BaseReconstructedParticle(4, new BasicHep3Vector(1, 2, 3));
        p.setCharge(1);
        p.addTrack(track);
        p.addCluster(cluster);
        p.addParticleID(new BaseParticleID(11, 0, new double[0]));
        p.addParticleID(new BaseParticleID(211, 2, new double[] {0.9}));
        p.setParticleIdUsed(p.getParticleIDs().get(1));
        event.put("MCParticle", Arrays.asList(quark, pion), MCParticle.class);
        event.put("Clusters", Arrays.asList(cluster), Cluster.class);
        event.put("Tracks", Arrays.asList(track), Track.class);
        event.put("Recon", Arrays.asList(p), ReconstructedParticle.class);
        return event;
    }

    /** Written with setWriteOnlyCollections, an event reads back (EventLoop -i) with just those collections and their references. */
    @Test
    public void writesOnlyTheNamedCollectionsWithTheirReferences() throws Exception
    {
        File file = new File("lcio-driver-test.txt");
        LCIODriver writer = new LCIODriver(file);
        writer.setWriteOnlyCollections(new String[] {"Recon", "Tracks", "MCParticle", "Absent"});
        TestRunner.run(writer, Arrays.asList(event(1), event(2)));

        final List<EventHeader> read = new ArrayList<EventHeader>();
        Driver capture = new Driver() {
            protected void process(EventHeader event) { read.add(event); }
        };
        assertEquals(1, new EventLoop().run(capture, file, 1));
        BaseEventHeader e = (BaseEventHeader) read.get(0);
        assertEquals(Arrays.asList("Recon", "Tracks", "MCParticle"), e.getCollectionNames());
        assertEquals(1, e.getEventNumber());
        assertEquals(0.5, e.getWeight(), 0);
        assertArrayEquals(new int[] {1, 2}, e.getIntegerParameters().get("n"));
        try {
            e.get("Clusters");
            fail("Clusters were not to be written");
        } catch (IllegalArgumentException expected) {
        }
        ReconstructedParticle p = e.get(ReconstructedParticle.class, "Recon").get(0);
        assertSame(e.getTracks().get(0), p.getTracks().get(0));
        assertTrue(p.getClusters().isEmpty());
        assertEquals(211, p.getParticleIDUsed().getPDG());
        assertEquals(0.9, p.getParticleIDUsed().getParameters()[0], 0);
        assertEquals(1, p.getCharge(), 0);
        assertEquals(3, p.getMomentum().z(), 0);
        List<MCParticle> mc = e.get(MCParticle.class, "MCParticle");
        assertSame(mc.get(0), mc.get(1).getParents().get(0));
        assertSame(mc.get(1), mc.get(0).getDaughters().get(0));
        assertEquals(0.002, e.getTracks().get(0).getTrackParameters()[2], 0);
    }
}
