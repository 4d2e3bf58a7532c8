// Small replacement of the Jstacs class ArbitrarySequence, written from this project's calls.
package de.jstacs.data.sequences;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;

/**
 * A sequence that may mix discrete and continuous positions.
 */
public class ArbitrarySequence extends Sequence<double[]> {

	public ArbitrarySequence(AlphabetContainer con, SequenceAnnotation[] annotation, String sequence, String delimiter)
			throws WrongAlphabetException, WrongSequenceTypeException {
		super(con, annotation, sequence, delimiter);
	}

	public ArbitrarySequence(AlphabetContainer con, double[] values) throws WrongAlphabetException, WrongSequenceTypeException {
		super(con, null, values);
	}
}
