/*
 * Checks the jstacs measures AucROC, AucPR and ROCCurve on tiny inputs whose areas are traced by
 * hand. scores builds two-class score rows from decision values, and roc and pr wrap the
 * score-matrix form of compute with one foreground and one background set. The tests cover perfect
 * and reversed rankings, weights acting as replicate counts, agreement of the sorted-array form
 * with the score form, and the ROC table and its plot.
 */
package SelleRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import de.jstacs.classifiers.AbstractScoreBasedClassifier.DoubleTableResult;
import de.jstacs.classifiers.performanceMeasures.AucPR;
import de.jstacs.classifiers.performanceMeasures.AucROC;
import de.jstacs.classifiers.performanceMeasures.ROCCurve;
import de.jstacs.results.ResultSet;
import de.jstacs.utils.REnvironment;
import de.jstacs.utils.ToolBox;

public class PerformanceMeasuresTest {

	/** [element][class] scores whose decision values are the given ones. */
	private static double[][] scores(double... d) {
		double[][] s = new double[d.length][];
		for (int i = 0; i < d.length; i++) {
			// For example, d = 3 gives the row {4, 1}, whose class difference is 3.
			s[i] = new double[] { d[i] + 1, 1 };
		}
		return s;
	}

	private static double roc(double[] fg, double[] fw, double[] bg, double[] bw) {
		// Result 0 of the returned set holds the area.
		return new AucROC().compute(new double[][][] { scores(fg), scores(bg) }, new double[][] { fw, bw }).getResultAt(0).getValue();
	}

	private static double pr(double[] fg, double[] fw, double[] bg, double[] bw) {
		return new AucPR().compute(new double[][][] { scores(fg), scores(bg) }, new double[][] { fw, bw }).getResultAt(0).getValue();
	}

	private static final double[] ONES = { 1, 1 };

	@Test
	public void perfectAndReversedRankings() {
		// Every foreground value lies above every background value, so both areas are 1. Swapping
		// the sets makes ROC 0.
		double[] high = { 3, 2 }, low = { 0, -1 };
		assertEquals(1, roc(high, ONES, low, ONES), 1e-12);
		assertEquals(1, pr(high, ONES, low, ONES), 1e-12);
		assertEquals(0, roc(low, ONES, high, ONES), 1e-12);
	}

	@Test
	public void weightsActLikeReplicates() {
		double[] fg = { 3, 1 }, bg = { 2, 0 };
		// order +, -, +, -: 3 of 4 pairs right; average precision 1/2 * 1 + 1/2 * 2/3
		assertEquals(0.75, roc(fg, ONES, bg, ONES), 1e-12);
		assertEquals(5 / 6.0, pr(fg, ONES, bg, ONES), 1e-12);
		// weight moved onto the misranked positive lowers the area, onto the well ranked one raises it
		assertEquals(4 / 6.0, roc(fg, new double[] { 1, 2 }, bg, ONES), 1e-12);
		// With weights {2, 1}, 3 gives 4 weighted pairs and 1 gives 1, so the area is 5/6.
		assertEquals(5 / 6.0, roc(fg, new double[] { 2, 1 }, bg, ONES), 1e-12);
		// weight 2 equals a replicated element, also with ties
		double[] rep = { 3, 3, 1 }, one = { 1, 1, 1 };
		assertEquals(roc(rep, one, bg, ONES), roc(fg, new double[] { 2, 1 }, bg, ONES), 1e-12);
		assertEquals(pr(rep, one, bg, ONES), pr(fg, new double[] { 2, 1 }, bg, ONES), 1e-12);
	}

	@Test
	public void sortedFormAgreesWithScoreForm() {
		// the callers' way: one score matrix, weighted once as foreground and once as background
		double[] d = { 0.3, -1.2, 2.5, 0.3, 1.1, -0.4, 2.5 }, w = { 0.9, 0.1, 0.8, 0.4, 0.6, 0.2, 0.3 }, w2 = new double[d.length];
		for (int i = 0; i < d.length; i++) {
			// The background weight is the complement of the foreground weight, so each element
			// counts partly toward both classes.
			w2[i] = 1 - w[i];
		}
		double roc = roc(d, w, d, w2), pr = pr(d, w, d, w2);
		// The sorted-array form of compute takes values in ascending order, so d is sorted and
		// both weight arrays are reordered with it.
		ToolBox.sortAlongWith(d, w, w2);
		assertEquals(roc, new AucROC().compute(d, w, d, w2).getResultAt(0).getValue(), 1e-12);
		assertEquals(pr, new AucPR().compute(d, w, d, w2).getResultAt(0).getValue(), 1e-12);
		// The result is expected to lie strictly between random and perfect ranking.
		assertTrue(roc > 0.5 && roc < 1);
	}

	@Test
	public void rocCurveTableAndPlot() {
		double[] fg = { 3, 1, 1 }, bg = { 2, 1, 0 }, one = { 1, 1, 1 };
		ResultSet rs = new ROCCurve().compute(new double[][][] { scores(fg), scores(bg) }, new double[][] { one, one });
		DoubleTableResult table = (DoubleTableResult) rs.getResultAt(1);
		double[][] p = table.getValue();
		// The curve starts at (0, 0) and ends at (1, 1).
		assertEquals(0, p[0][0] + p[0][1], 0);
		assertEquals(1, p[p.length - 1][0], 1e-12);
		assertEquals(1, p[p.length - 1][1], 1e-12);
		assertEquals(roc(fg, one, bg, one), (Double) rs.getResultAt(0).getValue(), 1e-12);
		// The table is plotted through an R environment.
		BufferedImage img = DoubleTableResult.plot(new REnvironment(), table).getValue();
		int colours = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				// This counts pixels that differ from the corner colour. More than 500 means more
				// than a blank image was drawn.
				colours += img.getRGB(x, y) == img.getRGB(0, 0) ? 0 : 1;
			}
		}
		assertTrue(colours > 500);
	}
}
