/*
 * Serves as a map key built from eight settings. equals and hashCode both work on one ordered
 * array of them, so two instances parsed separately with equal values find the same entry.
 */
package org.jalbeno.contrib.HansWenzel.DualCorrection;

import java.util.Arrays;

/**
 * The settings of a simulated dual readout calorimeter that its correction functions depend on;
 * two configurations with the same settings are equal.
 */
public class DetectorConfiguration {

    private final String detector;
    private final String material;
    private final Double density;
    private final Double rindex;
    private final String collectionName;
    private final Double cerenkovThreshold;
    private final Double ionizationThreshold;
    private final String physicsList;

    public DetectorConfiguration(String detector, String material, Double density, Double rindex,
            String collectionName, Double cerenkovThreshold, Double ionizationThreshold, String physicsList) {
        this.detector = detector;
        this.material = material;
        this.density = density;
        this.rindex = rindex;
        this.collectionName = collectionName;
        this.cerenkovThreshold = cerenkovThreshold;
        this.ionizationThreshold = ionizationThreshold;
        this.physicsList = physicsList;
    }

    /**
     * This array alone decides equality and hashing, so a setting left out of it would let
     * configurations that differ only there share a key.
     */
    private Object[] settings() {
        return new Object[]{detector, material, density, rindex, collectionName, cerenkovThreshold, ionizationThreshold, physicsList};
    }

    @Override
    public boolean equals(Object o) {
        // The boxed Doubles compare with Double.equals, so 0.0 and -0.0 differ and a null setting
        // matches only null.
        return o instanceof DetectorConfiguration && Arrays.equals(settings(), ((DetectorConfiguration) o).settings());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(settings());
    }
}
