// Small replacement of the Jstacs class LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable.localMixture;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.DiscreteAlphabet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.ToolBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * A model of discrete sequences in which the symbol at each position depends on a context of
 * order symbols that ends at one of the distance positions before it: the position's
 * distribution is a mixture over these contexts. A position without such a context (order 0, or
 * too close to the start) has a plain distribution. Distributions are softmax functions of the
 * parameters. The BDeu prior spreads the ess evenly over a position's components, their contexts
 * and symbols; the component weights get factor times ess as their Dirichlet prior.
 */
public class LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder extends AbstractDifferentiableStatisticalModel {

	public enum PriorType {
		BDeu
	}

	private int order, distance;
	private double ess, factor;
	private PriorType priorType;
	private double[] params;
	private boolean initialized;
	/** contexts[i][k]: last position of the context of component k of position i, -1 for no context */
	private int[][] contexts;
	/** offsets[i][0]: first component weight of position i; offsets[i][k + 1]: first parameter of component k */
	private int[][] offsets;
	private int a;

	public LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(AlphabetContainer alphabets, int length, int order, int distance,
			double ess, double factor, PriorType priorType) {
		super(alphabets, length);
		this.order = order;
		this.distance = distance;
		this.ess = ess;
		this.factor = factor;
		this.priorType = priorType;
		params = new double[structure()];
	}

	public LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	/**
	 * Sets contexts and offsets; returns the number of parameters.
	 */
	private int structure() {
		a = ((DiscreteAlphabet) alphabets.getAlphabetAt(0)).length();
		contexts = new int[length][];
		offsets = new int[length][];
		int n = 0;
		for (int i = 0; i < length; i++) {
			ArrayList<Integer> ends = new ArrayList<>();
			for (int j = i - 1; order > 0 && j >= i - distance && j >= order - 1; j--) {
				ends.add(j);
			}
			if (ends.isEmpty()) {
				ends.add(-1);
			}
			contexts[i] = ends.stream().mapToInt(Integer::intValue).toArray();
			offsets[i] = new int[ends.size() + 1];
			offsets[i][0] = n;
			n += ends.size();
			for (int k = 0; k < ends.size(); k++) {
				offsets[i][k + 1] = n;
				n += tableSize(i, k);
			}
		}
		return n;
	}

	private int tableSize(int i, int k) {
		return (int) Math.pow(a, contexts[i][k] < 0 ? 1 : order + 1);
	}

	/**
	 * The first parameter of the distribution of component k of position i in its context in seq.
	 */
	private int row(Sequence seq, int start, int i, int k) {
		int c = 0;
		for (int t = 0; contexts[i][k] >= 0 && t < order; t++) {
			c = c * a + seq.discreteVal(start + contexts[i][k] - t);
		}
		return offsets[i][k + 1] + c * a;
	}

	/**
	 * The log of the normaliser of the softmax over the parameters from first on.
	 */
	private double logNorm(int first, int size) {
		return ToolBox.logSum(Arrays.copyOfRange(params, first, first + size));
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		return getLogScoreAndPartialDerivation(seq, start, null, null);
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		double s = 0;
		for (int i = 0; i < length; i++) {
			int x = seq.discreteVal(start + i), K = contexts[i].length, w = offsets[i][0];
			double weightNorm = logNorm(w, K);
			double[] terms = new double[K], rowNorms = new double[K];
			int[] rows = new int[K];
			for (int k = 0; k < K; k++) {
				rows[k] = row(seq, start, i, k);
				rowNorms[k] = logNorm(rows[k], a);
				terms[k] = params[w + k] - weightNorm + params[rows[k] + x] - rowNorms[k];
			}
			double p = ToolBox.logSum(terms);
			s += p;
			for (int k = 0; indices != null && k < K; k++) {
				double q = Math.exp(terms[k] - p);
				indices.add(w + k);
				partialDer.add(q - Math.exp(params[w + k] - weightNorm));
				for (int b = 0; b < a; b++) {
					indices.add(rows[k] + b);
					partialDer.add(q * ((b == x ? 1 : 0) - Math.exp(params[rows[k] + b] - rowNorms[k])));
				}
			}
		}
		return s;
	}

	/**
	 * Plug-in estimate: component weights equal, each distribution the weighted counts plus the
	 * prior's pseudo counts.
	 */
	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) {
		Arrays.fill(params, 0);
		for (int n = 0; n < data[index].getNumberOfElements(); n++) {
			Sequence seq = data[index].getElementAt(n);
			for (int i = 0; i < length; i++) {
				for (int k = 0; k < contexts[i].length; k++) {
					params[row(seq, 0, i, k) + seq.discreteVal(i)] += weights[index][n];
				}
			}
		}
		for (int i = 0; i < length; i++) {
			for (int k = 0; k < contexts[i].length; k++) {
				for (int e = offsets[i][k + 1]; e < offsets[i][k + 1] + tableSize(i, k); e++) {
					params[e] = Math.log(params[e] + alpha(i, k));
				}
			}
		}
		initialized = true;
	}

	/**
	 * Draws every distribution from a flat Dirichlet.
	 */
	@Override
	public void initializeFunctionRandomly(boolean freeParams) {
		Random r = new Random();
		for (int e = 0; e < params.length; e++) {
			params[e] = Math.log(-Math.log(1 - r.nextDouble()));
		}
		initialized = true;
	}

	/**
	 * The BDeu pseudo count of each symbol in each context of component k of position i.
	 */
	private double alpha(int i, int k) {
		return ess / contexts[i].length / tableSize(i, k);
	}

	@Override
	public double getLogPriorTerm() {
		return prior(null, 0);
	}

	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) {
		prior(grad, start);
	}

	/**
	 * The log prior: a Dirichlet with factor * ess on each position's component weights and one
	 * with the BDeu pseudo counts on each distribution; its gradient is added to grad from start
	 * on unless grad is null.
	 */
	private double prior(double[] grad, int start) {
		double s = 0;
		for (int i = 0; i < length; i++) {
			int K = contexts[i].length;
			s += dirichlet(offsets[i][0], K, factor * ess / K, grad, start);
			for (int k = 0; k < K; k++) {
				for (int r = offsets[i][k + 1]; r < offsets[i][k + 1] + tableSize(i, k); r += a) {
					s += dirichlet(r, a, alpha(i, k), grad, start);
				}
			}
		}
		return s;
	}

	/**
	 * The log density, up to a constant, of a symmetric Dirichlet with this pseudo count at the
	 * softmax of the parameters from first on, with its gradient added to grad unless it is null.
	 */
	private double dirichlet(int first, int size, double alpha, double[] grad, int start) {
		double norm = logNorm(first, size), s = 0;
		for (int e = first; e < first + size; e++) {
			s += alpha * (params[e] - norm);
			if (grad != null) {
				grad[start + e] += alpha * (1 - size * Math.exp(params[e] - norm));
			}
		}
		return s;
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
		return "LSLIM(order " + order + ", distance " + distance + ", " + priorType + ")";
	}

	@Override
	public LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder clone() throws CloneNotSupportedException {
		LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder c = (LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder) super.clone();
		c.params = params.clone();
		return c;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		appendBaseXML(xml);
		XMLParser.appendObjectWithTags(xml, order, "order");
		XMLParser.appendObjectWithTags(xml, distance, "distance");
		XMLParser.appendObjectWithTags(xml, ess, "ess");
		XMLParser.appendObjectWithTags(xml, factor, "factor");
		XMLParser.appendObjectWithTags(xml, priorType, "priorType");
		XMLParser.appendObjectWithTags(xml, params, "params");
		XMLParser.appendObjectWithTags(xml, initialized, "initialized");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		extractBaseXML(xml);
		order = (Integer) XMLParser.extractObjectForTags(xml, "order");
		distance = (Integer) XMLParser.extractObjectForTags(xml, "distance");
		ess = (Double) XMLParser.extractObjectForTags(xml, "ess");
		factor = (Double) XMLParser.extractObjectForTags(xml, "factor");
		priorType = (PriorType) XMLParser.extractObjectForTags(xml, "priorType");
		structure();
		params = (double[]) XMLParser.extractObjectForTags(xml, "params");
		initialized = (Boolean) XMLParser.extractObjectForTags(xml, "initialized");
	}
}
