package org.jalbeno.contrib.Cassell.recon.analysis;

import java.util.List;

import org.jalbeno.event.MCParticle;

/**
 * Names the decay of the Higgs of an event by a code: -1 when there is no Higgs (|PDG| 25), 0 for a
 * photon and a Z, 24 for two W that both decay to quarks and 25 for two W otherwise, else the |PDG|
 * of the Higgs's first daughter (5 for b bbar, 15 for tau pairs, 21, 22, 23, ...).
 */
public class HDecayID {

    public int decayID(List<MCParticle> mcl) {
	MCParticle h=null;
	for (MCParticle p : mcl) {
	    if (Math.abs(p.getPDGID())==25) { h=p; break; }
	}
	if (h==null) { return -1; }
	// follow the copies of the Higgs down to the one that decays
	for (boolean copy=true; copy; ) {
	    copy=false;
	    for (MCParticle d : h.getDaughters()) {
		if (Math.abs(d.getPDGID())==25) { h=d; copy=true; break; }
	    }
	}
	List<MCParticle> dl=h.getDaughters();
	if (dl.isEmpty()) { return -1; }
	boolean photon=false;
	boolean Z=false;
	int nW=0;
	int nWhad=0;
	for (MCParticle d : dl) {
	    int id=Math.abs(d.getPDGID());
	    if (id==22) { photon=true; }
	    if (id==23) { Z=true; }
	    if (id==24) {
		++nW;
		if (toQuarks(d)) { ++nWhad; }
	    }
	}
	if (photon && Z) { return 0; }
	if (nW==2) { return nWhad==2 ? 24 : 25; }
	return Math.abs(dl.get(0).getPDGID());
    }

    // Whether the W, followed through its copies, decays to quarks.
    private boolean toQuarks(MCParticle w) {
	for (MCParticle d : w.getDaughters()) {
	    int id=Math.abs(d.getPDGID());
	    if (id==24) { return toQuarks(d); }
	    if (id>=1 && id<=6) { return true; }
	}
	return false;
    }
}
