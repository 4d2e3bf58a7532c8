// Small replacement of the Jstacs class AbstractTrainableStatisticalModel, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.trainable;

import de.jstacs.Storable;
import de.jstacs.data.AlphabetContainer;
import de.jstacs.io.NonParsableException;

/**
 * A statistical model over sequences of a fixed length that learns its parameters from weighted
 * data and is saved as XML.
 */
public abstract class AbstractTrainableStatisticalModel implements Storable, Cloneable {

	/** the alphabet of each position */
	protected AlphabetContainer alphabets;
	/** the length of the sequences the model scores */
	protected int length;

	public AbstractTrainableStatisticalModel(AlphabetContainer alphabets, int length) {
		this.alphabets = alphabets;
		this.length = length;
	}

	/**
	 * Rebuilds a model from its XML; fromXML sets alphabets and length.
	 */
	public AbstractTrainableStatisticalModel(StringBuffer xml) throws NonParsableException {
		fromXML(xml);
	}

	protected abstract void fromXML(StringBuffer xml) throws NonParsableException;

	@Override
	public AbstractTrainableStatisticalModel clone() throws CloneNotSupportedException {
		return (AbstractTrainableStatisticalModel) super.clone();
	}

	public abstract boolean isInitialized();
}
