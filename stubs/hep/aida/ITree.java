// Stand-in for the AIDA histogramming library's tree of managed objects (hep.aida), not served here.
package hep.aida;

public interface ITree
{
    /** Makes path, relative ones from the current directory, the current directory. */
    void cd(String path);

    void mkdir(String path);
}
