// Small replacement of the Jstacs class GaussianNetwork, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable.continuous;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

import java.util.Arrays;
import java.util.Random;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;

/**
 * Continuous positions, each a linear Gaussian on the positions listed as its parents: x_i ~
 * N(b_i + sum_j w_ij x_parent(j), 1 / exp(t_i)). Each position is scored as a conditional term, so
 * the parent lists need not form a DAG. Prior: Gamma(ess/2 + 1, ess/2) on each precision and
 * N(0, 1/ess) on each weight.
 */
public class GaussianNetwork extends AbstractDifferentiableStatisticalModel {

	private int[][] parents;
	private double ess;
	/** per position: b, one weight per parent, t */
	private double[] params;
	private int[] offsets;
	private boolean initialized;

	public GaussianNetwork(AlphabetContainer alphabets, int[][] parents, double ess) {
		super(alphabets, parents.length);
		this.parents = parents.clone();
		this.ess = ess;
		params = new double[structure()];
	}

	public GaussianNetwork(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	private int structure() {
		offsets = new int[length + 1];
		for (int i = 0; i < length; i++) {
			offsets[i + 1] = offsets[i] + parents[i].length + 2;
		}
		return offsets[length];
	}

	private double residual(Sequence seq, int start, int i) {
		double r = seq.continuousVal(start + i) - params[offsets[i]];
		for (int j = 0; j < parents[i].length; j++) {
			r -= params[offsets[i] + 1 + j] * seq.continuousVal(start + parents[i][j]);
		}
		return r;
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		return getLogScoreAndPartialDerivation(seq, start, null, null);
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		double s = 0;
		for (int i = 0; i < length; i++) {
			double r = residual(seq, start, i), t = params[offsets[i + 1] - 1], tau = Math.exp(t);
			s += 0.5 * (t - Math.log(2 * Math.PI) - tau * r * r);
			for (int j = 0; indices != null && j <= parents[i].length; j++) {
				indices.add(offsets[i] + j);
				partialDer.add(tau * r * (j == 0 ? 1 : seq.continuousVal(start + parents[i][j - 1])));
			}
			if (indices != null) {
				indices.add(offsets[i + 1] - 1);
				partialDer.add(0.5 - 0.5 * tau * r * r);
			}
		}
		return s;
	}

	/**
	 * Weighted least squares of each position on its parents (the prior adds ess to the weights'
	 * diagonal), and the precision from the weighted residuals.
	 */
	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) {
		for (int i = 0; i < length; i++) {
			int m = parents[i].length + 1;
			double[][] xtx = new double[m][m];
			double[] xty = new double[m];
			for (int n = 0; n < data[index].getNumberOfElements(); n++) {
				Sequence seq = data[index].getElementAt(n);
				for (int r = 0; r < m; r++) {
					double zr = r == 0 ? 1 : seq.continuousVal(parents[i][r - 1]);
					xty[r] += weights[index][n] * zr * seq.continuousVal(i);
					for (int c = 0; c < m; c++) {
						xtx[r][c] += weights[index][n] * zr * (c == 0 ? 1 : seq.continuousVal(parents[i][c - 1]));
					}
				}
			}
			for (int r = 1; r < m; r++) {
				xtx[r][r] += ess;
			}
			double[] beta = new LUDecomposition(new Array2DRowRealMatrix(xtx)).getSolver().solve(new ArrayRealVector(xty)).toArray();
			System.arraycopy(beta, 0, params, offsets[i], m);
			double sr = ess, sw = ess;
			for (int n = 0; n < data[index].getNumberOfElements(); n++) {
				double r = residual(data[index].getElementAt(n), 0, i);
				sr += weights[index][n] * r * r;
				sw += weights[index][n];
			}
			params[offsets[i + 1] - 1] = Math.log(sw / sr);
		}
		initialized = true;
	}

	/**
	 * Standard normal means, no dependence, unit precision.
	 */
	@Override
	public void initializeFunctionRandomly(boolean freeParams) {
		Random r = new Random();
		Arrays.fill(params, 0);
		for (int i = 0; i < length; i++) {
			params[offsets[i]] = r.nextGaussian();
		}
		initialized = true;
	}

	@Override
	public double getLogPriorTerm() {
		double s = 0;
		for (int i = 0; i < length; i++) {
			double t = params[offsets[i + 1] - 1];
			s += ess / 2 * (t - Math.exp(t));
			for (int j = offsets[i] + 1; j < offsets[i + 1] - 1; j++) {
				s -= ess / 2 * params[j] * params[j];
			}
		}
		return s;
	}

	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) {
		for (int i = 0; i < length; i++) {
			grad[start + offsets[i + 1] - 1] += ess / 2 * (1 - Math.exp(params[offsets[i + 1] - 1]));
			for (int j = offsets[i] + 1; j < offsets[i + 1] - 1; j++) {
				grad[start + j] -= ess * params[j];
			}
		}
	}

	@Override
	public int getNumberOfParameters() {
		return params.length;
	}

	@Override
	public double[] getCurrentParameterValues() {
		return params.clone();
	}

	@Override
	public void setParameters(double[] p, int start) {
		System.arraycopy(p, start, params, 0, params.length);
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public double getESS() {
		return ess;
	}

	@Override
	public String getInstanceName() {
		return "GaussianNetwork";
	}

	@Override
	public GaussianNetwork clone() throws CloneNotSupportedException {
		GaussianNetwork c = (GaussianNetwork) super.clone();
		c.params = params.clone();
		return c;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		appendBaseXML(xml);
		XMLParser.appendObjectWithTags(xml, parents, "parents");
		XMLParser.appendObjectWithTags(xml, ess, "ess");
		XMLParser.appendObjectWithTags(xml, params, "params");
		XMLParser.appendObjectWithTags(xml, initialized, "initialized");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		extractBaseXML(xml);
		parents = (int[][]) XMLParser.extractObjectForTags(xml, "parents");
		ess = (Double) XMLParser.extractObjectForTags(xml, "ess");
		structure();
		params = (double[]) XMLParser.extractObjectForTags(xml, "params");
		initialized = (Boolean) XMLParser.extractObjectForTags(xml, "initialized");
	}
}
