// Stand-in for the AIDA histogramming library's 1D histogram (hep.aida), not served here.
package org.jalbeno.util.aida;

import hep.aida.IHistogram1D;

import java.io.PrintWriter;

public class Histogram1D extends AidaObject implements IHistogram1D
{
    final int bins;
    final double low, high;
    final double[] heights, errors2;
    private int entries;
    private double sum, sum2;

    public Histogram1D(int bins, double low, double high)
    {
        this.bins = bins;
        this.low = low;
        this.high = high;
        heights = new double[bins];
        errors2 = new double[bins];
    }

    String kind() { return "histogram1D"; }

    /** The bin of x, or -1 outside [low, high). */
    int bin(double x)
    {
        if (!(x >= low && x < high)) return -1;
        return Math.min(bins - 1, (int) ((x - low) / (high - low) * bins));
    }

    double binLow(int i) { return low + (high - low) * i / bins; }

    double binHigh(int i) { return low + (high - low) * (i + 1) / bins; }

    public boolean fill(double x)
    {
        int b = bin(x);
        // A value outside [low, high) is dropped and counted nowhere, where AIDA would count it in
        // an underflow or overflow bin.
        if (b < 0) return false;
        heights[b] += 1;
        errors2[b] += 1;
        entries++;
        sum += x;
        sum2 += x * x;
        return true;
    }

    public int entries() { return entries; }

    public double mean() { return mean(entries, sum); }

    public double rms() { return rms(entries, sum, sum2); }

    void writeContents(PrintWriter out)
    {
        for (int i = 0; i < bins; i++) {
            if (heights[i] != 0)
                out.println("  " + binLow(i) + " " + binHigh(i) + " " + heights[i] + " " + Math.sqrt(errors2[i]));
        }
    }

    public double maxBinHeight()
    {
        double max = 0;
        for (double h : heights) max = Math.max(max, h);
        return max;
    }
}
