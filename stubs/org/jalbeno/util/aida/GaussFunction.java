// Stand-in for the AIDA histogramming library's gaussian function, model "G" (hep.aida), not served
// here: amplitude * exp(-(x - mean)^2 / (2 sigma^2)), written by AIDA.saveAs with its parameters.
package org.jalbeno.util.aida;

import hep.aida.IFunction;

import java.io.PrintWriter;
import java.util.Arrays;

public class GaussFunction extends AidaObject implements IFunction
{
    static final String[] NAMES = {"amplitude", "mean", "sigma"};

    final double[] parameters = new double[NAMES.length];

    String kind() { return "function"; }

    public void setParameter(String name, double value)
    {
        int i = Arrays.asList(NAMES).indexOf(name);
        if (i < 0) throw new IllegalArgumentException("No parameter " + name + " of a gaussian");
        parameters[i] = value;
    }

    public double value(double[] x)
    {
        return value(x[0], parameters);
    }

    static double value(double x, double[] p)
    {
        double z = (x - p[1]) / p[2];
        return p[0] * Math.exp(-0.5 * z * z);
    }

    /** The derivatives of the value at x by amplitude, mean and sigma. */
    static double[] gradient(double x, double[] p)
    {
        double z = (x - p[1]) / p[2];
        double e = Math.exp(-0.5 * z * z);
        return new double[] {e, p[0] * e * z / p[2], p[0] * e * z * z / p[2]};
    }

    GaussFunction copy()
    {
        GaussFunction f = new GaussFunction();
        System.arraycopy(parameters, 0, f.parameters, 0, parameters.length);
        return f;
    }

    public int entries() { return 0; }

    public double mean() { return parameters[1]; }

    public double rms() { return Math.abs(parameters[2]); }

    void writeContents(PrintWriter out)
    {
        for (int i = 0; i < NAMES.length; i++) out.println("  " + NAMES[i] + " " + parameters[i]);
    }
}
