// Stand-in for the AIDA histogramming library's analysis factory (hep.aida), not served here.
package hep.aida;

import org.jalbeno.util.aida.AnalysisFactory;

public interface IAnalysisFactory
{
    static IAnalysisFactory create()
    {
        return new AnalysisFactory();
    }

    IDataPointSetFactory createDataPointSetFactory(ITree tree);

    IFitFactory createFitFactory();

    IFunctionFactory createFunctionFactory(ITree tree);
}
