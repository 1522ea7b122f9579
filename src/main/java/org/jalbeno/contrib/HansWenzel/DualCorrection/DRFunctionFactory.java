package org.jalbeno.contrib.HansWenzel.DualCorrection;

import hep.aida.IFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The correction functions of each detector configuration: polynomials for the deposited energy
 * (ec), the Cerenkov energy (cc) and the dual readout correction (dc), read from the calibration
 * data file DRCorrections.txt beside this class.
 */
public class DRFunctionFactory {

    private static DRFunctionFactory instance;

    /** Per configuration its ec, cc and dc functions. */
    private final Map<DetectorConfiguration, IFunction[]> functions = new HashMap<DetectorConfiguration, IFunction[]>();

    public static synchronized DRFunctionFactory getInstance() {
        if (instance == null) {
            instance = new DRFunctionFactory();
        }
        return instance;
    }

    private DRFunctionFactory() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                DRFunctionFactory.class.getResourceAsStream("DRCorrections.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] w = line.split("\\s+");
                DetectorConfiguration dc = new DetectorConfiguration(w[0], w[1], Double.valueOf(w[2]), Double.valueOf(w[3]),
                        w[4], Double.valueOf(w[5]), Double.valueOf(w[6]), w[7]);
                functions.put(dc, new IFunction[]{new Polynomial(w[8]), new Polynomial(w[9]), new Polynomial(w[10])});
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Whether there are correction functions for dc. */
    public boolean checkdc(DetectorConfiguration dc) {
        return functions.containsKey(dc);
    }

    /** The correction of the deposited energy. */
    public IFunction getecFunction(DetectorConfiguration dc) {
        return functions.get(dc)[0];
    }

    /** The correction of the Cerenkov energy. */
    public IFunction getccFunction(DetectorConfiguration dc) {
        return functions.get(dc)[1];
    }

    /** The dual readout correction, a function of the ratio of corrected Cerenkov to corrected deposited energy. */
    public IFunction getdcFunction(DetectorConfiguration dc) {
        return functions.get(dc)[2];
    }

    /** A polynomial of one argument, its parameters p0, p1, ... the coefficients from the lowest power. */
    private static class Polynomial implements IFunction {

        private final double[] p;

        /** coefficients: comma-separated, lowest power first. */
        Polynomial(String coefficients) {
            String[] c = coefficients.split(",");
            p = new double[c.length];
            for (int i = 0; i < c.length; i++) {
                p[i] = Double.parseDouble(c[i]);
            }
        }

        public void setParameter(String name, double value) {
            p[Integer.parseInt(name.substring(1))] = value;
        }

        public double value(double[] x) {
            double v = 0;
            for (int i = p.length - 1; i >= 0; i--) {
                v = v * x[0] + p[i];
            }
            return v;
        }
    }
}
