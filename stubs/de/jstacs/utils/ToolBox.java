// Small replacement of the Jstacs class ToolBox, written from this project's calls.
package de.jstacs.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.IntStream;

/**
 * Sums, means, spreads and correlations of double arrays.
 */
public class ToolBox {

	public static double sum(double... values) {
		double s = 0;
		for (double v : values) {
			s += v;
		}
		return s;
	}

	/**
	 * log(sum(exp(values))), computed without overflow.
	 */
	public static double logSum(double... values) {
		double max = Double.NEGATIVE_INFINITY, s = 0;
		for (double v : values) {
			max = Math.max(max, v);
		}
		for (double v : values) {
			s += Math.exp(v - max);
		}
		return max + Math.log(s);
	}

	public static double mean(double... values) {
		return sum(values) / values.length;
	}

	public static double median(double... values) {
		double[] v = values.clone();
		Arrays.sort(v);
		return v.length % 2 == 1 ? v[v.length / 2] : (v[v.length / 2 - 1] + v[v.length / 2]) / 2;
	}

	/**
	 * The sample standard deviation of the values from start to end (exclusive).
	 */
	public static double sd(int start, int end, double... values) {
		double m = mean(Arrays.copyOfRange(values, start, end)), ss = 0;
		for (int i = start; i < end; i++) {
			ss += (values[i] - m) * (values[i] - m);
		}
		return Math.sqrt(ss / (end - start - 1));
	}

	public static double pearsonCorrelation(double[] x, double[] y) {
		double[] w = new double[x.length];
		Arrays.fill(w, 1);
		return pearsonCorrelation(x, y, w);
	}

	/**
	 * The Pearson correlation of x and y with each pair weighted by w.
	 */
	public static double pearsonCorrelation(double[] x, double[] y, double[] w) {
		double sw = 0, mx = 0, my = 0;
		for (int i = 0; i < x.length; i++) {
			sw += w[i];
			mx += w[i] * x[i];
			my += w[i] * y[i];
		}
		mx /= sw;
		my /= sw;
		double cov = 0, vx = 0, vy = 0;
		for (int i = 0; i < x.length; i++) {
			cov += w[i] * (x[i] - mx) * (y[i] - my);
			vx += w[i] * (x[i] - mx) * (x[i] - mx);
			vy += w[i] * (y[i] - my) * (y[i] - my);
		}
		return cov / Math.sqrt(vx * vy);
	}

	/**
	 * The weighted Pearson correlation of the ranks of x and y (ties get their mean rank).
	 */
	public static double spearmanCorrelation(double[] x, double[] y, double[] w) {
		return pearsonCorrelation(ranks(x), ranks(y), w);
	}

	/**
	 * The 0-based rank of each value; tied values get their mean rank.
	 */
	public static double[] ranks(double[] v) {
		int[] order = order(v);
		double[] r = new double[v.length];
		for (int i = 0, j; i < order.length; i = j) {
			for (j = i; j < order.length && v[order[j]] == v[order[i]]; j++) {
			}
			for (int k = i; k < j; k++) {
				r[order[k]] = (i + j - 1) / 2.0;
			}
		}
		return r;
	}

	/**
	 * Sorts keys ascending and puts the entries of each other array in the same order.
	 */
	public static void sortAlongWith(double[] keys, double[]... others) {
		int[] order = order(keys);
		double[][] all = Arrays.copyOf(others, others.length + 1);
		all[others.length] = keys;
		for (double[] a : all) {
			double[] c = a.clone();
			for (int i = 0; i < order.length; i++) {
				a[i] = c[order[i]];
			}
		}
	}

	/**
	 * The indices of the values in ascending order of the values.
	 */
	private static int[] order(double[] v) {
		return IntStream.range(0, v.length).boxed().sorted(Comparator.comparingDouble(i -> v[i])).mapToInt(i -> i).toArray();
	}
}
