// Stand-in for the FreeHEP physics library's symmetric matrix (hep.physics.matrix), not served
// here: only its diagonal is kept, as the event text format carries only that.
package hep.physics.matrix;

public class SymmetricMatrix
{
    private final double[] diagonal;

    public SymmetricMatrix(double[] diagonal)
    {
        this.diagonal = diagonal.clone();
    }

    public double diagonal(int i)
    {
        return diagonal[i];
    }
}
