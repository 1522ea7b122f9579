// Stand-in for the AIDA histogramming library's analysis factory (hep.aida), not served here.
package org.jalbeno.util.aida;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.ITree;
import hep.aida.IFitFactory;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;

public class AnalysisFactory implements IAnalysisFactory
{
    public IDataPointSetFactory createDataPointSetFactory(final ITree tree)
    {
        return new IDataPointSetFactory() {
            public IDataPointSet create(String path, String title, int dimension)
            {
                // The title is dropped, though an AIDA data point set keeps it.
                DataPointSet dps = new DataPointSet(dimension);
                ((Tree) tree).put(path, dps);
                return dps;
            }
        };
    }

    public IFitFactory createFitFactory()
    {
        return (method, engine) -> new Fitter(method);
    }

    public IFunctionFactory createFunctionFactory(final ITree tree)
    {
        return new IFunctionFactory() {
            public IFunction createFunctionByName(String name, String model)
            {
                // Only model "G" exists here, and any other model throws; AIDA also offers others,
                // such as polynomials.
                if (!model.equals("G")) throw new IllegalArgumentException("No function model " + model);
                return new GaussFunction();
            }

            public IFunction cloneFunction(String path, IFunction function)
            {
                GaussFunction copy = ((GaussFunction) function).copy();
                ((Tree) tree).put(path, copy);
                return copy;
            }
        };
    }
}
