// Small replacement of the Jstacs class MixtureDiffSM, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable.mixture;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.ToolBox;

import java.util.Random;

/**
 * A mixture of components of the same length: the log score is the log of the sum of the
 * components' scores weighted by the softmax of the log weights, which come first among the
 * parameters. The weights have a Dirichlet prior with the components' ess.
 */
public class MixtureDiffSM extends AbstractDifferentiableStatisticalModel {

	protected int starts;
	protected boolean plugIn;
	protected DifferentiableStatisticalModel[] components;
	protected double[] logWeights;

	/**
	 * @param starts the number of random splits of the data tried when initialising; the best
	 *        split by weighted log likelihood is kept
	 * @param plugIn whether the weights are plugged in from the split, else equal
	 */
	public MixtureDiffSM(int starts, boolean plugIn, DifferentiableStatisticalModel... components) {
		super(null, components[0].getLength());
		this.starts = starts;
		this.plugIn = plugIn;
		this.components = components.clone();
		logWeights = new double[components.length];
	}

	public MixtureDiffSM(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		double[] t = new double[components.length];
		for (int k = 0; k < t.length; k++) {
			t[k] = logWeight(k) + components[k].getLogScoreFor(seq, start);
		}
		return ToolBox.logSum(t);
	}

	private double logWeight(int k) {
		return logWeights[k] - ToolBox.logSum(logWeights);
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		int K = components.length;
		double[] t = new double[K];
		IntList[] il = new IntList[K];
		DoubleList[] dl = new DoubleList[K];
		for (int k = 0; k < K; k++) {
			il[k] = new IntList();
			dl[k] = new DoubleList();
			t[k] = logWeight(k) + components[k].getLogScoreAndPartialDerivation(seq, start, il[k], dl[k]);
		}
		double s = ToolBox.logSum(t);
		for (int k = 0, first = K; k < K; first += components[k++].getNumberOfParameters()) {
			double r = Math.exp(t[k] - s);
			indices.add(k);
			partialDer.add(r - Math.exp(logWeight(k)));
			for (int i = 0; i < il[k].length(); i++) {
				indices.add(first + il[k].get(i));
				partialDer.add(r * dl[k].get(i));
			}
		}
		return s;
	}

	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {
		DataSet d = data[index];
		Random r = new Random();
		double best = Double.NEGATIVE_INFINITY;
		double[] bestParams = null;
		for (int s = 0; s < Math.max(1, starts); s++) {
			double[][] w = new double[components.length][d.getNumberOfElements()];
			for (int n = 0; n < d.getNumberOfElements(); n++) {
				double[] share = new double[components.length];
				for (int k = 0; k < share.length; k++) {
					share[k] = -Math.log(1 - r.nextDouble());
				}
				for (int k = 0; k < share.length; k++) {
					w[k][n] = weights[index][n] * share[k] / ToolBox.sum(share);
				}
			}
			for (int k = 0; k < components.length; k++) {
				initializeComponent(k, freeParams, d, w[k]);
				logWeights[k] = plugIn ? Math.log(ToolBox.sum(w[k])) : 0;
			}
			double ll = 0;
			for (int n = 0; n < d.getNumberOfElements(); n++) {
				ll += weights[index][n] * getLogScoreFor(d.getElementAt(n), 0);
			}
			if (ll > best || bestParams == null) {
				best = ll;
				bestParams = getCurrentParameterValues();
			}
		}
		setParameters(bestParams, 0);
	}

	/**
	 * Initialises component k on the data with the weights of its share.
	 */
	protected void initializeComponent(int k, boolean freeParams, DataSet data, double[] weights) throws Exception {
		components[k].initializeFunction(0, freeParams, new DataSet[] { data }, new double[][] { weights });
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		Random r = new Random();
		for (int k = 0; k < components.length; k++) {
			components[k].initializeFunctionRandomly(freeParams);
			logWeights[k] = Math.log(-Math.log(1 - r.nextDouble()));
		}
	}

	@Override
	public int getNumberOfParameters() {
		int n = components.length;
		for (DifferentiableStatisticalModel c : components) {
			n += c.getNumberOfParameters();
		}
		return n;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] all = new double[getNumberOfParameters()];
		System.arraycopy(logWeights, 0, all, 0, components.length);
		for (int k = 0, first = components.length; k < components.length; first += components[k++].getNumberOfParameters()) {
			System.arraycopy(components[k].getCurrentParameterValues(), 0, all, first, components[k].getNumberOfParameters());
		}
		return all;
	}

	@Override
	public void setParameters(double[] params, int start) {
		System.arraycopy(params, start, logWeights, 0, components.length);
		for (int k = 0, first = start + components.length; k < components.length; first += components[k++].getNumberOfParameters()) {
			components[k].setParameters(params, first);
		}
	}

	@Override
	public double getLogPriorTerm() {
		double s = 0;
		for (int k = 0; k < components.length; k++) {
			s += components[k].getESS() * logWeight(k) + components[k].getLogPriorTerm();
		}
		return s;
	}

	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		for (int k = 0, first = start + components.length; k < components.length; first += components[k++].getNumberOfParameters()) {
			grad[start + k] += components[k].getESS() - getESS() * Math.exp(logWeight(k));
			components[k].addGradientOfLogPriorTerm(grad, first);
		}
	}

	@Override
	public double getESS() {
		double ess = 0;
		for (DifferentiableStatisticalModel c : components) {
			ess += c.getESS();
		}
		return ess;
	}

	@Override
	public boolean isInitialized() {
		for (DifferentiableStatisticalModel c : components) {
			if (!c.isInitialized()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getInstanceName() {
		StringBuilder sb = new StringBuilder("Mixture(");
		for (int k = 0; k < components.length; k++) {
			sb.append(k > 0 ? ", " : "").append(components[k].getInstanceName());
		}
		return sb.append(')').toString();
	}

	@Override
	public MixtureDiffSM clone() throws CloneNotSupportedException {
		MixtureDiffSM c = (MixtureDiffSM) super.clone();
		c.logWeights = logWeights.clone();
		c.components = components.clone();
		for (int k = 0; k < components.length; k++) {
			c.components[k] = components[k].clone();
		}
		return c;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		appendBaseXML(xml);
		XMLParser.appendObjectWithTags(xml, starts, "starts");
		XMLParser.appendObjectWithTags(xml, plugIn, "plugIn");
		XMLParser.appendObjectWithTags(xml, components, "components");
		XMLParser.appendObjectWithTags(xml, logWeights, "logWeights");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		extractBaseXML(xml);
		starts = (Integer) XMLParser.extractObjectForTags(xml, "starts");
		plugIn = (Boolean) XMLParser.extractObjectForTags(xml, "plugIn");
		components = (DifferentiableStatisticalModel[]) XMLParser.extractObjectForTags(xml, "components");
		logWeights = (double[]) XMLParser.extractObjectForTags(xml, "logWeights");
	}
}
