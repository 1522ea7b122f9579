// Stand-in for the AIDA histogramming library's 1D profile (hep.aida), not served here: per bin of
// x the mean of y, with the error of that mean.
package org.jalbeno.util.aida;

import hep.aida.IProfile1D;

import java.io.PrintWriter;

public class Profile1D extends AidaObject implements IProfile1D
{
    private final Histogram1D xbins;
    private final double[] n, sumy, sumy2;
    private int entries;
    private double sum, sum2;

    public Profile1D(int bins, double low, double high)
    {
        xbins = new Histogram1D(bins, low, high);
        n = new double[bins];
        sumy = new double[bins];
        sumy2 = new double[bins];
    }

    String kind() { return "profile1D"; }

    public boolean fill(double x, double y)
    {
        int b = xbins.bin(x);
        if (b < 0) return false;
        n[b]++;
        sumy[b] += y;
        sumy2[b] += y * y;
        entries++;
        sum += x;
        sum2 += x * x;
        return true;
    }

    public int entries() { return entries; }

    /** The mean of x. */
    public double mean() { return mean(entries, sum); }

    /** The rms of x. */
    public double rms() { return rms(entries, sum, sum2); }

    void writeContents(PrintWriter out)
    {
        for (int i = 0; i < n.length; i++) {
            if (n[i] == 0) continue;
            double error = rms(n[i], sumy[i], sumy2[i]) / Math.sqrt(n[i]);
            out.println("  " + xbins.binLow(i) + " " + xbins.binHigh(i) + " " + mean(n[i], sumy[i]) + " " + error);
        }
    }
}
