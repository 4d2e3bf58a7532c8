// Small replacement of the Jstacs class AbstractDifferentiableStatisticalModel, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;

import java.text.NumberFormat;

/**
 * Base of the models: alphabets and length, rebuilding from XML through fromXML. Every model here
 * is normalised (its scores are log densities), so the log normalisation constant is 0 and does
 * not change with a parameter.
 */
public abstract class AbstractDifferentiableStatisticalModel implements DifferentiableStatisticalModel {

	protected AlphabetContainer alphabets;
	protected int length;

	public AbstractDifferentiableStatisticalModel(AlphabetContainer alphabets, int length) {
		this.alphabets = alphabets;
		this.length = length;
	}

	public AbstractDifferentiableStatisticalModel(StringBuffer xml) throws NonParsableException {
		fromXML(xml);
	}

	protected abstract void fromXML(StringBuffer xml) throws NonParsableException;

	/**
	 * Appends alphabets and length, the part of the XML every model has.
	 */
	protected void appendBaseXML(StringBuffer xml) {
		XMLParser.appendObjectWithTags(xml, alphabets, "alphabets");
		XMLParser.appendObjectWithTags(xml, length, "length");
	}

	protected void extractBaseXML(StringBuffer xml) throws NonParsableException {
		alphabets = (AlphabetContainer) XMLParser.extractObjectForTags(xml, "alphabets");
		length = (Integer) XMLParser.extractObjectForTags(xml, "length");
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public AbstractDifferentiableStatisticalModel clone() throws CloneNotSupportedException {
		return (AbstractDifferentiableStatisticalModel) super.clone();
	}

	public double getLogNormalizationConstant() {
		return 0;
	}

	public double getLogPartialNormalizationConstant(int parameterIndex) throws Exception {
		return Double.NEGATIVE_INFINITY;
	}

	/**
	 * 0 for parameters of continuous variables.
	 */
	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		return 0;
	}

	public String toString(NumberFormat nf) {
		StringBuilder sb = new StringBuilder(getInstanceName()).append(':');
		try {
			for (double p : getCurrentParameterValues()) {
				sb.append(' ').append(nf.format(p));
			}
		} catch (Exception e) {
			sb.append(" not initialised");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(NumberFormat.getInstance());
	}
}
