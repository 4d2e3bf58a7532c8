// Small replacement of the Jstacs class IndependentProductDiffSM, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

import java.util.stream.IntStream;

/**
 * Consecutive parts of a sequence, each scored by its own model at its offset; the log score is
 * the sum of the parts' scores and the parameters are the parts' parameters one after another.
 * With plugIn the parts are initialised from the data, else at random.
 */
public class IndependentProductDiffSM extends AbstractDifferentiableStatisticalModel {

	private double ess;
	private boolean plugIn;
	private DifferentiableStatisticalModel[] models;
	private int[] lengths;

	/**
	 * No alphabet container of its own: each part reads its positions with its own.
	 */
	public IndependentProductDiffSM(double ess, boolean plugIn, DifferentiableStatisticalModel[] models, int[] lengths) {
		super(null, IntStream.of(lengths).sum());
		this.ess = ess;
		this.plugIn = plugIn;
		this.models = models.clone();
		this.lengths = lengths.clone();
	}

	public IndependentProductDiffSM(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		double s = 0;
		for (int p = 0, offset = 0; p < models.length; offset += lengths[p++]) {
			s += models[p].getLogScoreFor(seq, start + offset);
		}
		return s;
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		double s = 0;
		IntList il = new IntList();
		DoubleList dl = new DoubleList();
		for (int p = 0, offset = 0, first = 0; p < models.length; offset += lengths[p], first += models[p++].getNumberOfParameters()) {
			il.clear();
			dl.clear();
			s += models[p].getLogScoreAndPartialDerivation(seq, start + offset, il, dl);
			for (int i = 0; i < il.length(); i++) {
				indices.add(first + il.get(i));
				partialDer.add(dl.get(i));
			}
		}
		return s;
	}

	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {
		for (int p = 0, offset = 0; p < models.length; offset += lengths[p++]) {
			if (!plugIn) {
				models[p].initializeFunctionRandomly(freeParams);
				continue;
			}
			Sequence[] part = new Sequence[data[index].getNumberOfElements()];
			for (int n = 0; n < part.length; n++) {
				part[n] = data[index].getElementAt(n).getSubSequence(offset, lengths[p]);
			}
			models[p].initializeFunction(0, freeParams, new DataSet[] { new DataSet("part " + p, part) }, new double[][] { weights[index] });
		}
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		for (DifferentiableStatisticalModel m : models) {
			m.initializeFunctionRandomly(freeParams);
		}
	}

	@Override
	public int getNumberOfParameters() {
		int n = 0;
		for (DifferentiableStatisticalModel m : models) {
			n += m.getNumberOfParameters();
		}
		return n;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] all = new double[getNumberOfParameters()];
		for (int p = 0, first = 0; p < models.length; first += models[p++].getNumberOfParameters()) {
			System.arraycopy(models[p].getCurrentParameterValues(), 0, all, first, models[p].getNumberOfParameters());
		}
		return all;
	}

	@Override
	public void setParameters(double[] params, int start) {
		for (int p = 0, first = start; p < models.length; first += models[p++].getNumberOfParameters()) {
			models[p].setParameters(params, first);
		}
	}

	@Override
	public double getLogPriorTerm() {
		double s = 0;
		for (DifferentiableStatisticalModel m : models) {
			s += m.getLogPriorTerm();
		}
		return s;
	}

	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		for (int p = 0, first = start; p < models.length; first += models[p++].getNumberOfParameters()) {
			models[p].addGradientOfLogPriorTerm(grad, first);
		}
	}

	@Override
	public boolean isInitialized() {
		for (DifferentiableStatisticalModel m : models) {
			if (!m.isInitialized()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public double getESS() {
		return ess;
	}

	@Override
	public String getInstanceName() {
		StringBuilder sb = new StringBuilder("IndependentProduct(");
		for (int p = 0; p < models.length; p++) {
			sb.append(p > 0 ? ", " : "").append(models[p].getInstanceName());
		}
		return sb.append(')').toString();
	}

	@Override
	public IndependentProductDiffSM clone() throws CloneNotSupportedException {
		IndependentProductDiffSM c = (IndependentProductDiffSM) super.clone();
		c.models = models.clone();
		for (int p = 0; p < models.length; p++) {
			c.models[p] = models[p].clone();
		}
		return c;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		appendBaseXML(xml);
		XMLParser.appendObjectWithTags(xml, ess, "ess");
		XMLParser.appendObjectWithTags(xml, plugIn, "plugIn");
		XMLParser.appendObjectWithTags(xml, models, "models");
		XMLParser.appendObjectWithTags(xml, lengths, "lengths");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		extractBaseXML(xml);
		ess = (Double) XMLParser.extractObjectForTags(xml, "ess");
		plugIn = (Boolean) XMLParser.extractObjectForTags(xml, "plugIn");
		models = (DifferentiableStatisticalModel[]) XMLParser.extractObjectForTags(xml, "models");
		lengths = (int[]) XMLParser.extractObjectForTags(xml, "lengths");
	}
}
