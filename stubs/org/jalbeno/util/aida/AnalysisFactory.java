// Stand-in for the AIDA histogramming library's analysis factory (hep.aida), not served here.
package org.jalbeno.util.aida;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.ITree;

public class AnalysisFactory implements IAnalysisFactory
{
    public IDataPointSetFactory createDataPointSetFactory(final ITree tree)
    {
        return new IDataPointSetFactory() {
            public IDataPointSet create(String path, String title, int dimension)
            {
                DataPointSet dps = new DataPointSet(dimension);
                ((Tree) tree).put(path, dps);
                return dps;
            }
        };
    }
}
