// Small replacement of the Jstacs class ConstantDiffSM, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable.continuous;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

/**
 * A model without parameters that gives every sequence the same log score, 0.
 */
public class ConstantDiffSM extends AbstractDifferentiableStatisticalModel {

	protected double ess;

	public ConstantDiffSM(AlphabetContainer alphabets, int length, double ess) {
		super(alphabets, length);
		this.ess = ess;
	}

	public ConstantDiffSM(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		return 0;
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		return getLogScoreFor(seq, start);
	}

	@Override
	public int getNumberOfParameters() {
		return 0;
	}

	@Override
	public double[] getCurrentParameterValues() {
		return new double[0];
	}

	@Override
	public void setParameters(double[] params, int start) {
		// no parameters to set
	}

	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) {
		// no parameters to estimate
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams) {
		// no parameters to draw
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public double getLogPriorTerm() {
		return 0;
	}

	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) {
		// the prior of no parameters has no gradient
	}

	@Override
	public double getESS() {
		return ess;
	}

	@Override
	public String getInstanceName() {
		return "Constant";
	}

	@Override
	public ConstantDiffSM clone() throws CloneNotSupportedException {
		return (ConstantDiffSM) super.clone();
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		appendBaseXML(xml);
		XMLParser.appendObjectWithTags(xml, ess, "ess");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		extractBaseXML(xml);
		ess = (Double) XMLParser.extractObjectForTags(xml, "ess");
	}
}
