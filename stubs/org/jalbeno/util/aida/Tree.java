// Stand-in for the AIDA histogramming library's tree (hep.aida), not served here: objects under
// slash-separated paths, relative ones taken from the current directory.
package org.jalbeno.util.aida;

import hep.aida.ITree;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tree implements ITree
{
    private final Map<String, AidaObject> objects = new LinkedHashMap<String, AidaObject>();
    private String cwd = "/";

    /** The absolute form of path, without repeated or trailing slashes. */
    String absolute(String path)
    {
        String p = path.startsWith("/") ? path : cwd + "/" + path;
        p = p.replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /** The object at path, or null. */
    AidaObject find(String path)
    {
        return objects.get(absolute(path));
    }

    /** Puts o at path, replacing what stands there. */
    void put(String path, AidaObject o)
    {
        String p = absolute(path);
        objects.remove(p);
        objects.put(p, o);
    }

    void write(PrintWriter out)
    {
        for (Map.Entry<String, AidaObject> e : objects.entrySet()) e.getValue().write(out, e.getKey());
    }

    public void cd(String path)
    {
        cwd = absolute(path);
    }

    /** Directories are made by the paths of the objects put in them, so there is nothing to record. */
    public void mkdir(String path)
    {
    }
}
