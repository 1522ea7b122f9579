// Stand-in for the event-processing framework's rms90 calculator (org.jalbeno.recon.analysis), not
// served here: the rms and mean of the 90% of a cloud's entries that lie closest together.
package org.jalbeno.recon.analysis;

import hep.aida.ICloud1D;

import java.util.Arrays;

public class RMS90Calculator
{
    private double mean90 = Double.NaN;

    /**
     * The rms of the run of round(0.9 n) consecutive sorted values (at least one) with the smallest
     * rms; NaN for an empty cloud. Its mean is kept for getMEAN90.
     */
    public double calculateRMS90(ICloud1D cloud)
    {
        int n = cloud.entries();
        double[] v = new double[n];
        for (int i = 0; i < n; i++) v[i] = cloud.value(i);
        Arrays.sort(v);
        int m = Math.max(1, (int) Math.round(0.9 * n));
        double best = Double.NaN;
        mean90 = Double.NaN;
        // Sums of the values less the median, so that the squares do not lose precision.
        double ref = n == 0 ? 0 : v[n / 2], s = 0, s2 = 0;
        for (int i = 0; i < n; i++) {
            s += v[i] - ref;
            s2 += (v[i] - ref) * (v[i] - ref);
            if (i >= m) {
                s -= v[i - m] - ref;
                s2 -= (v[i - m] - ref) * (v[i - m] - ref);
            }
            if (i < m - 1) continue;
            double mean = s / m, rms = Math.sqrt(Math.max(0, s2 / m - mean * mean));
            if (i == m - 1 || rms < best) {
                best = rms;
                mean90 = mean + ref;
            }
        }
        return best;
    }

    /** The mean of the run chosen by the last calculateRMS90. */
    public double getMEAN90()
    {
        return mean90;
    }
}
