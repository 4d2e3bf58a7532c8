// Small replacement of the Jstacs class ROCCurve, written from this project's calls.
package de.jstacs.classifiers.performanceMeasures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.jstacs.classifiers.AbstractScoreBasedClassifier.DoubleTableResult;
import de.jstacs.results.NumericalResult;
import de.jstacs.results.NumericalResultSet;
import de.jstacs.results.ResultSet;
import de.jstacs.utils.ToolBox;

/**
 * The weighted ROC curve (see {@link Curve#ROC}): result 0 its area, result 1 its points.
 */
public class ROCCurve {

	/** Data set 0 holds the positives, weighted by weights[0], data set 1 the negatives. */
	public ResultSet compute(double[][][] scores, double[][] weights) {
		return Curve.ROC.curveSet(Curve.counts(scores, weights));
	}

	/**
	 * The weighted ROC and PR curves. An element counts its foreground weight as a true and its
	 * background weight as a false positive once the threshold falls to its decision value; tied
	 * decision values form one step of the curve.
	 */
	enum Curve {

		/** Rows (false positive rate, true positive rate) from (0,0) to (1,1); area by trapezoids. */
		ROC("AUC-ROC", "ROC curve", "false positive rate", "true positive rate") {
			@Override
			double[][] points(double[][] c) {
				double[] all = c[c.length - 1];
				double[][] p = new double[c.length][];
				for (int i = 0; i < c.length; i++) {
					p[i] = new double[] { c[i][0] / all[0], c[i][1] / all[1] };
				}
				return p;
			}

			@Override
			double area(double[][] p) {
				double a = 0;
				for (int i = 1; i < p.length; i++) {
					a += (p[i][0] - p[i - 1][0]) * (p[i][1] + p[i - 1][1]) / 2;
				}
				return a;
			}
		},
		/**
		 * Rows (recall, precision), one a step; the area is the weighted average precision, the sum of
		 * each step's recall gain times its precision.
		 */
		PR("AUC-PR", "PR curve", "recall", "precision") {
			@Override
			double[][] points(double[][] c) {
				double pos = c[c.length - 1][1];
				List<double[]> p = new ArrayList<>();
				for (double[] r : c) {
					if (r[0] + r[1] > 0) {
						p.add(new double[] { r[1] / pos, r[1] / (r[0] + r[1]) });
					}
				}
				return p.toArray(new double[0][]);
			}

			@Override
			double area(double[][] p) {
				// This step sum differs from Jstacs, which interpolates the weighted PR curve
				// between its points.
				double a = 0, recall = 0;
				for (double[] r : p) {
					a += (r[0] - recall) * r[1];
					recall = r[0];
				}
				return a;
			}
		};

		private final String areaName, curveName, x, y;

		Curve(String areaName, String curveName, String x, String y) {
			this.areaName = areaName;
			this.curveName = curveName;
			this.x = x;
			this.y = y;
		}

		abstract double[][] points(double[][] counts);

		abstract double area(double[][] points);

		private NumericalResult areaResult(double[][] points) {
			return new NumericalResult(areaName, "weighted area under the " + curveName, area(points));
		}

		NumericalResultSet areaSet(double[][] counts) {
			return new NumericalResultSet(List.of(areaResult(points(counts))));
		}

		ResultSet curveSet(double[][] counts) {
			double[][] p = points(counts);
			return new ResultSet(areaResult(p), new DoubleTableResult(curveName, curveName, p, x, y));
		}

		/** The decision values, class-0 minus class-1 score, of data set 0 and data set 1, weighted. */
		static double[][] counts(double[][][] scores, double[][] weights) {
			return counts(decisions(scores[0]), weights[0], decisions(scores[1]), weights[1]);
		}

		private static double[] decisions(double[][] s) {
			double[] d = new double[s.length];
			for (int i = 0; i < s.length; i++) {
				d[i] = s[i][0] - s[i][1];
			}
			return d;
		}

		/**
		 * Rows (false positive weight, true positive weight) summed over all elements with a decision
		 * value at least each threshold, from the highest down, after a first row (0,0). The inputs
		 * need not be sorted.
		 */
		static double[][] counts(double[] fg, double[] fgWeights, double[] bg, double[] bgWeights) {
			int n = fg.length, m = n + bg.length;
			double[] v = Arrays.copyOf(fg, m), fp = new double[m], tp = Arrays.copyOf(fgWeights, m);
			System.arraycopy(bg, 0, v, n, bg.length);
			System.arraycopy(bgWeights, 0, fp, n, bg.length);
			ToolBox.sortAlongWith(v, fp, tp);
			List<double[]> rows = new ArrayList<>(List.of(new double[2]));
			double f = 0, t = 0;
			for (int i = m - 1; i >= 0; i--) {
				f += fp[i];
				t += tp[i];
				if (i == 0 || v[i - 1] != v[i]) {
					rows.add(new double[] { f, t });
				}
			}
			return rows.toArray(new double[0][]);
		}
	}
}
