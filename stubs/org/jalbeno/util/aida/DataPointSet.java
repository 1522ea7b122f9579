// Stand-in for the AIDA histogramming library's data point set (hep.aida), not served here: points
// of a fixed dimension, each coordinate a value with its plus and minus errors.
package org.jalbeno.util.aida;

import hep.aida.IDataPoint;
import hep.aida.IDataPointSet;
import hep.aida.IMeasurement;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps points in insertion order, each with dimension measurements starting at zero; mean and rms
 * use each point's last coordinate value, and saving writes one line per point of each
 * coordinate's value and its plus and minus errors.
 */
public class DataPointSet extends AidaObject implements IDataPointSet
{
    private final int dimension;
    private final List<Point> points = new ArrayList<Point>();

    public DataPointSet(int dimension)
    {
        this.dimension = dimension;
    }

    String kind() { return "dataPointSet"; }

    public IDataPoint addPoint()
    {
        Point p = new Point(dimension);
        points.add(p);
        return p;
    }

    public IDataPoint point(int index)
    {
        return points.get(index);
    }

    public int entries() { return points.size(); }

    /** The mean of the last coordinate's values. */
    public double mean()
    {
        double s = 0;
        for (Point p : points) s += p.last();
        return mean(points.size(), s);
    }

    /** The rms of the last coordinate's values. */
    public double rms()
    {
        double s = 0, s2 = 0;
        for (Point p : points) {
            s += p.last();
            s2 += p.last() * p.last();
        }
        return rms(points.size(), s, s2);
    }

    void writeContents(PrintWriter out)
    {
        for (Point p : points) {
            StringBuilder line = new StringBuilder(" ");
            for (Measurement m : p.coordinates)
                line.append(" ").append(m.value).append(" +").append(m.errorPlus).append(" -").append(m.errorMinus);
            out.println(line);
        }
    }

    static class Point implements IDataPoint
    {
        final Measurement[] coordinates;

        Point(int dimension)
        {
            coordinates = new Measurement[dimension];
            for (int i = 0; i < dimension; i++) coordinates[i] = new Measurement();
        }

        public IMeasurement coordinate(int coord) { return coordinates[coord]; }

        double last() { return coordinates[coordinates.length - 1].value; }
    }

    static class Measurement implements IMeasurement
    {
        double value, errorPlus, errorMinus;

        public void setValue(double value) { this.value = value; }

        public void setErrorPlus(double errorPlus) { this.errorPlus = errorPlus; }

        public void setErrorMinus(double errorMinus) { this.errorMinus = errorMinus; }
    }
}
