// Stand-in for the AIDA histogramming library's function factory (hep.aida), not served here.
package hep.aida;

public interface IFunctionFactory
{
    /** A new function of the named model ("G": a gaussian with amplitude, mean and sigma). */
    IFunction createFunctionByName(String name, String model);

    /** A copy of function, kept at path in the factory's tree. */
    IFunction cloneFunction(String path, IFunction function);
}
