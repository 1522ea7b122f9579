// Stand-in for the AIDA histogramming library's tree factory, declared as a field type only (hep.aida), not served here.
package hep.aida;

public interface ITreeFactory
{
}
