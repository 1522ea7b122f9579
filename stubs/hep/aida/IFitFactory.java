// Stand-in for the AIDA histogramming library's fit factory (hep.aida), not served here.
package hep.aida;

public interface IFitFactory
{
    /** A fitter of the method "Chi2" or "leastsquares"; the engine name is taken as given. */
    IFitter createFitter(String method, String engine);
}
