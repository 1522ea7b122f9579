// Stand-in for the event-processing framework's AIDA helper (org.jalbeno.util.aida), not served
// here: one tree of clouds, histograms and profiles, reached by path and created on first use, and
// written as plain text by saveAs.
package org.jalbeno.util.aida;

import hep.aida.IAnalysisFactory;
import hep.aida.ICloud1D;
import hep.aida.ICloud2D;
import hep.aida.IHistogram1D;
import hep.aida.IProfile1D;
import hep.aida.ITree;
import hep.aida.IHistogramFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.Supplier;

public class AIDA
{
    private static final AIDA DEFAULT = new AIDA();

    private final Tree tree = new Tree();
    private final IAnalysisFactory analysisFactory = new AnalysisFactory();

    public static AIDA defaultInstance()
    {
        return DEFAULT;
    }

    /** The object at path when it is of type, else a new one from make, put there. */
    private <T> T get(String path, Class<T> type, Supplier<? extends AidaObject> make)
    {
        AidaObject o = tree.find(path);
        if (!type.isInstance(o)) {
            o = make.get();
            tree.put(path, o);
        }
        return type.cast(o);
    }

    public ICloud1D cloud1D(String path)
    {
        return cloud1D(path, -1);
    }

    public ICloud1D cloud1D(String path, int maxEntries)
    {
        return get(path, ICloud1D.class, () -> new Cloud1D(maxEntries));
    }

    public ICloud2D cloud2D(String path)
    {
        return cloud2D(path, -1);
    }

    public ICloud2D cloud2D(String path, int maxEntries)
    {
        return get(path, ICloud2D.class, () -> new Cloud2D(maxEntries));
    }

    public IHistogram1D histogram1D(String path, int bins, double low, double high)
    {
        return get(path, IHistogram1D.class, () -> new Histogram1D(bins, low, high));
    }

    public IProfile1D profile1D(String path, int bins, double low, double high)
    {
        return get(path, IProfile1D.class, () -> new Profile1D(bins, low, high));
    }

    public ITree tree()
    {
        return tree;
    }

    public IAnalysisFactory analysisFactory()
    {
        return analysisFactory;
    }

    public void saveAs(String file) throws IOException
    {
        try (PrintWriter out = new PrintWriter(new File(file), "UTF-8")) {
            tree.write(out);
        }
    }

    public IHistogramFactory histogramFactory()
    {
        return new IHistogramFactory() {
            // The title argument is ignored in this stub, unlike AIDA, whose factory gives the new
            // cloud that title. Of the options, only autoConvert=false is read, and it gives the
            // same maximum of -1 that cloud1D(path) uses.
            public ICloud1D createCloud1D(String path, String title, int max, String options)
            {
                boolean autoConvert = !options.replace(" ", "").contains("autoConvert=false");
                Cloud1D cloud = new Cloud1D(autoConvert ? max : -1);
                tree.put(path, cloud);
                return cloud;
            }
        };
    }
}
