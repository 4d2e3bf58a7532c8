// Small replacement of the Jstacs class AucROC, written from this project's calls.
package de.jstacs.classifiers.performanceMeasures;

import de.jstacs.classifiers.performanceMeasures.ROCCurve.Curve;
import de.jstacs.results.NumericalResultSet;

/**
 * The weighted area under the ROC curve (see {@link Curve#ROC}), as result 0.
 */
public class AucROC {

	/** Data set 0 holds the positives, weighted by weights[0], data set 1 the negatives. */
	public NumericalResultSet compute(double[][][] scores, double[][] weights) {
		return Curve.ROC.areaSet(Curve.counts(scores, weights));
	}

	/** Decision values of positives and negatives with their weights. */
	public NumericalResultSet compute(double[] fgSorted, double[] fgWeights, double[] bgSorted, double[] bgWeights) {
		return Curve.ROC.areaSet(Curve.counts(fgSorted, fgWeights, bgSorted, bgWeights));
	}
}
