// Stand-in for the AIDA histogramming library's 1D profile (hep.aida), not served here: per bin of
// x the mean of y, with the error of that mean.
package org.jalbeno.util.aida;

import hep.aida.IProfile1D;

import java.io.PrintWriter;

public class Profile1D extends AidaObject implements IProfile1D
{
    /** The entries per bin of x, and the mean and rms of x. */
    private final Histogram1D xbins;
    private final double[] sumy, sumy2;

    public Profile1D(int bins, double low, double high)
    {
        xbins = new Histogram1D(bins, low, high);
        sumy = new double[bins];
        sumy2 = new double[bins];
    }

    String kind() { return "profile1D"; }

    public boolean fill(double x, double y)
    {
        int b = xbins.bin(x);
        if (b < 0) return false;
        xbins.fill(x);
        sumy[b] += y;
        sumy2[b] += y * y;
        return true;
    }

    public int entries() { return xbins.entries(); }

    /** The mean of x. */
    public double mean() { return xbins.mean(); }

    /** The rms of x. */
    public double rms() { return xbins.rms(); }

    void writeContents(PrintWriter out)
    {
        for (int i = 0; i < sumy.length; i++) {
            double n = xbins.heights[i];
            if (n == 0) continue;
            double error = rms(n, sumy[i], sumy2[i]) / Math.sqrt(n);
            out.println("  " + xbins.binLow(i) + " " + xbins.binHigh(i) + " " + mean(n, sumy[i]) + " " + error);
        }
    }
}
