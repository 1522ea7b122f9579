// Stand-in for the AIDA histogramming library's fitter (hep.aida), not served here: commons-math3's
// Levenberg-Marquardt least squares fits a gaussian to a histogram's bin heights at the bin centres.
// "Chi2" takes each bin's error as the square root of its height (1 for an empty bin);
// "leastsquares" takes all bins alike.
package org.jalbeno.util.aida;

import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.IHistogram1D;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

public class Fitter implements IFitter
{
    private final boolean chi2;

    Fitter(String method)
    {
        // Only these two methods exist here, and any other name throws; AIDA also offers others,
        // such as binned maximum likelihood.
        if (method.equalsIgnoreCase("chi2")) chi2 = true;
        else if (method.equalsIgnoreCase("leastsquares")) chi2 = false;
        else throw new IllegalArgumentException("No fit method " + method);
    }

    public IFitResult fit(IHistogram1D histogram, IFunction function)
    {
        // Both casts throw ClassCastException for any other histogram or function class, whereas
        // AIDA's fitter takes any IHistogram1D and IFunction.
        Histogram1D h = (Histogram1D) histogram;
        double[] x = new double[h.bins], weights = new double[h.bins];
        for (int i = 0; i < h.bins; i++) {
            x[i] = (h.binLow(i) + h.binHigh(i)) / 2;
            weights[i] = chi2 && h.heights[i] > 0 ? 1 / h.heights[i] : 1;
        }
        MultivariateJacobianFunction model = point -> {
            double[] p = point.toArray();
            RealVector value = new ArrayRealVector(h.bins);
            RealMatrix jacobian = new Array2DRowRealMatrix(h.bins, p.length);
            for (int i = 0; i < h.bins; i++) {
                value.setEntry(i, GaussFunction.value(x[i], p));
                jacobian.setRow(i, GaussFunction.gradient(x[i], p));
            }
            return new Pair<RealVector, RealMatrix>(value, jacobian);
        };
        LeastSquaresOptimizer.Optimum optimum = new LevenbergMarquardtOptimizer().optimize(
            new LeastSquaresBuilder().start(((GaussFunction) function).parameters).model(model).target(h.heights)
                .weight(new DiagonalMatrix(weights)).maxEvaluations(10000).maxIterations(10000).build());
        final GaussFunction fitted = new GaussFunction();
        final double[] parameters = optimum.getPoint().toArray();
        System.arraycopy(parameters, 0, fitted.parameters, 0, parameters.length);
        final double[] errors = optimum.getSigma(1e-14).toArray();
        final double quality = optimum.getCost() * optimum.getCost() / (h.bins - parameters.length);
        return new IFitResult() {
            public double[] fittedParameters() { return parameters.clone(); }

            public double[] errors() { return errors.clone(); }

            public double quality() { return quality; }

            public IFunction fittedFunction() { return fitted; }
        };
    }
}
