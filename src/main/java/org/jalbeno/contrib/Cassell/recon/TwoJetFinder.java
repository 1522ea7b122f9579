package org.jalbeno.contrib.Cassell.recon;

import hep.physics.jet.FixNumberOfJetsFinder;

import org.jalbeno.event.util.JetDriver;

/**
 * Puts under name+"TwoJet" the particles of collection name forced into two jets.
 */
public class TwoJetFinder extends JetDriver {

    public TwoJetFinder(String name) {
	setFinder(new FixNumberOfJetsFinder(2));
	setInputCollectionName(name);
	setOutputCollectionName(name+"TwoJet");
    }
}
