// Small replacement of the Jstacs class projects.dimont.Interpolation, written from this project's calls.
package projects.dimont;

import de.jstacs.data.DataSet;
import de.jstacs.utils.ToolBox;

/**
 * Turns measured signals into foreground weights in (0, 1).
 */
public class Interpolation {

	/** a logistic function of each signal's percentile rank */
	public static final int PERCENTILE_LOGISTIC = 1;

	/** steepness of the logistic over the percentile rank in [0, 1] */
	private static final double SLOPE = 10;

	/**
	 * The weight of a signal whose percentile rank (ties get their mean rank) is r is 1 / (1 +
	 * exp(-SLOPE * (r - (1 - p)))), so about the top fraction p of the signals get weights above
	 * 0.5. The data set holds the sequences the signals belong to, one signal each.
	 */
	public static double[] getWeight(DataSet data, double[] signals, double p, int method) {
		// Here method is ignored, unlike Jstacs, which picks the interpolation by it.
		double[] w = new double[signals.length], ranks = ToolBox.ranks(signals);
		for (int i = 0; i < signals.length; i++) {
			double r = signals.length > 1 ? ranks[i] / (signals.length - 1) : 0.5;
			w[i] = 1 / (1 + Math.exp(-SLOPE * (r - (1 - p))));
		}
		return w;
	}

	public static double[] getBgWeight(double[] weights) {
		double[] bg = new double[weights.length];
		for (int i = 0; i < bg.length; i++) {
			bg[i] = 1 - weights[i];
		}
		return bg;
	}
}
