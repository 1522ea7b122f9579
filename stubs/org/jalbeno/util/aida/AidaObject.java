// Stand-in for the AIDA histogramming library (hep.aida), not served here: the common part of the
// objects that the tree holds, and how each is written by AIDA.saveAs.
package org.jalbeno.util.aida;

import java.io.PrintWriter;

public abstract class AidaObject
{
    /** The kind named at the head of the object's line in the saved text. */
    abstract String kind();

    public abstract int entries();

    public abstract double mean();

    public abstract double rms();

    /** Writes the contents, each line indented. */
    abstract void writeContents(PrintWriter out);

    void write(PrintWriter out, String path)
    {
        out.println(kind() + " " + path + " entries=" + entries() + " mean=" + mean() + " rms=" + rms());
        writeContents(out);
    }

    /** The mean of n values from their sum. */
    static double mean(double n, double sum)
    {
        return n == 0 ? 0 : sum / n;
    }

    /** The rms about the mean of n values from their sum and sum of squares. */
    static double rms(double n, double sum, double sum2)
    {
        if (n == 0) return 0;
        double m = sum / n;
        return Math.sqrt(Math.max(0, sum2 / n - m * m));
    }
}
