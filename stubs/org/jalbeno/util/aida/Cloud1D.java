// Stand-in for the AIDA histogramming library's 1D cloud (hep.aida), not served here: it keeps its
// values until it holds more than its maximum number of entries, then turns into a histogram.
package org.jalbeno.util.aida;

import hep.aida.ICloud1D;
import hep.aida.IHistogram1D;

import java.io.PrintWriter;
import java.util.Arrays;

public class Cloud1D extends AidaObject implements ICloud1D
{
    static final int CONVERSION_BINS = 50;

    private final int maxEntries;
    private double[] values = new double[16];
    private int entries;
    private double sum, sum2;
    private Histogram1D histogram;

    /** maxEntries of 0 or less: never converted. */
    public Cloud1D(int maxEntries)
    {
        this.maxEntries = maxEntries;
    }

    String kind() { return "cloud1D"; }

    /**
     * No weight is taken or kept, unlike an AIDA cloud, whose fill also accepts one.
     */
    public boolean fill(double x)
    {
        entries++;
        sum += x;
        sum2 += x * x;
        if (histogram != null) return histogram.fill(x);
        if (entries > values.length) values = Arrays.copyOf(values, 2 * values.length);
        values[entries - 1] = x;
        // Automatic conversion ignores setConversionParameters and always uses CONVERSION_BINS
        // bins over the values' range; AIDA uses the set parameters here when they are given.
        if (maxEntries > 0 && entries > maxEntries) convert(CONVERSION_BINS, lowerEdge(), upperEdge());
        return true;
    }

    private double lowerEdge()
    {
        double m = Double.POSITIVE_INFINITY;
        for (int i = 0; i < entries; i++) m = Math.min(m, values[i]);
        return m;
    }

    /** Just above the largest value, so that it falls in the last bin. */
    private double upperEdge()
    {
        double m = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < entries; i++) m = Math.max(m, values[i]);
        return m + Math.max(Math.ulp(m), 1e-9 * Math.abs(m - lowerEdge()));
    }

    void convert(int bins, double low, double high)
    {
        histogram = new Histogram1D(bins, low, high);
        for (int i = 0; i < entries; i++) histogram.fill(values[i]);
        values = new double[0];
    }

    public int entries() { return entries; }

    public double mean() { return mean(entries, sum); }

    public double rms() { return rms(entries, sum, sum2); }

    public double value(int i)
    {
        if (histogram != null || i >= entries) throw new IndexOutOfBoundsException("no value " + i);
        return values[i];
    }

    public void reset()
    {
        values = new double[16];
        entries = 0;
        sum = sum2 = 0;
        histogram = null;
    }

    void writeContents(PrintWriter out)
    {
        if (histogram != null) {
            histogram.writeContents(out);
            return;
        }
        for (int i = 0; i < entries; i++) out.println("  " + values[i]);
    }

    private int conversionBins;
    private double conversionLow, conversionHigh;

    public boolean isConverted() { return histogram != null; }

    public void setConversionParameters(int bins, double low, double high)
    {
        conversionBins = bins;
        conversionLow = low;
        conversionHigh = high;
    }

    public void convertToHistogram()
    {
        convert(conversionBins, conversionLow, conversionHigh);
    }

    public IHistogram1D histogram() { return histogram; }
}
