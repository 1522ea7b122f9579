// Stand-in for the AIDA histogramming library's measurement: one coordinate of a data point (hep.aida), not served here.
package hep.aida;

public interface IMeasurement
{
    void setValue(double value);

    void setErrorPlus(double errorPlus);

    void setErrorMinus(double errorMinus);
}
