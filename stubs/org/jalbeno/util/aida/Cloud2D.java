// Stand-in for the AIDA histogramming library's 2D cloud (hep.aida), not served here: it keeps its
// (x, y) pairs until it holds more than its maximum number of entries, then bins them in a grid.
package org.jalbeno.util.aida;

import hep.aida.ICloud2D;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Cloud2D extends AidaObject implements ICloud2D
{
    private final int maxEntries;
    private final List<double[]> points = new ArrayList<double[]>();
    private int entries;
    private double sum, sum2;
    /** The grid once converted: x and y ranges split into CONVERSION_BINS each. */
    private double[][] grid;
    private double xlow, xhigh, ylow, yhigh;

    /** maxEntries of 0 or less: never converted. */
    public Cloud2D(int maxEntries)
    {
        this.maxEntries = maxEntries;
    }

    String kind() { return "cloud2D"; }

    public boolean fill(double x, double y)
    {
        entries++;
        sum += x;
        sum2 += x * x;
        if (grid != null) return addToGrid(x, y);
        points.add(new double[] {x, y});
        if (maxEntries > 0 && entries > maxEntries) convert();
        return true;
    }

    private void convert()
    {
        xlow = ylow = Double.POSITIVE_INFINITY;
        xhigh = yhigh = Double.NEGATIVE_INFINITY;
        for (double[] p : points) {
            xlow = Math.min(xlow, p[0]);
            xhigh = Math.max(xhigh, p[0]);
            ylow = Math.min(ylow, p[1]);
            yhigh = Math.max(yhigh, p[1]);
        }
        xhigh += Math.max(Math.ulp(xhigh), 1e-9 * (xhigh - xlow));
        yhigh += Math.max(Math.ulp(yhigh), 1e-9 * (yhigh - ylow));
        int n = Cloud1D.CONVERSION_BINS;
        grid = new double[n][n];
        for (double[] p : points) addToGrid(p[0], p[1]);
        points.clear();
    }

    private boolean addToGrid(double x, double y)
    {
        int n = Cloud1D.CONVERSION_BINS;
        if (!(x >= xlow && x < xhigh && y >= ylow && y < yhigh)) return false;
        grid[(int) ((x - xlow) / (xhigh - xlow) * n)][(int) ((y - ylow) / (yhigh - ylow) * n)] += 1;
        return true;
    }

    public int entries() { return entries; }

    /** The mean of x. */
    public double mean() { return mean(entries, sum); }

    /** The rms of x. */
    public double rms() { return rms(entries, sum, sum2); }

    void writeContents(PrintWriter out)
    {
        if (grid == null) {
            for (double[] p : points) out.println("  " + p[0] + " " + p[1]);
            return;
        }
        int n = Cloud1D.CONVERSION_BINS;
        double dx = (xhigh - xlow) / n, dy = (yhigh - ylow) / n;
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
                if (grid[i][j] != 0)
                    out.println("  " + (xlow + i * dx) + " " + (xlow + (i + 1) * dx) + " "
                        + (ylow + j * dy) + " " + (ylow + (j + 1) * dy) + " " + grid[i][j]);
    }
}
