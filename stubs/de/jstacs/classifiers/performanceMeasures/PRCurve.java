// Small replacement of the Jstacs class PRCurve, written from this project's calls.
package de.jstacs.classifiers.performanceMeasures;

import de.jstacs.classifiers.performanceMeasures.ROCCurve.Curve;
import de.jstacs.results.ResultSet;

/**
 * The weighted PR curve (see {@link Curve#PR}): result 0 its area, result 1 its points.
 */
public class PRCurve {

	/** Data set 0 holds the positives, weighted by weights[0], data set 1 the negatives. */
	public ResultSet compute(double[][][] scores, double[][] weights) {
		return Curve.PR.curveSet(Curve.counts(scores, weights));
	}
}
