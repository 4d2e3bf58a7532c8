// Small replacement of the Jstacs class ByteSequence, written from this project's calls.
package de.jstacs.data.sequences;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.WrongAlphabetException;

/**
 * A sequence of one-character symbols.
 */
public class ByteSequence extends Sequence<Byte> {

	public ByteSequence(AlphabetContainer con, String sequence) throws WrongAlphabetException, WrongSequenceTypeException {
		super(con, null, sequence, "");
		if (!con.isDiscrete()) {
			throw new WrongSequenceTypeException("a ByteSequence needs discrete alphabets");
		}
	}
}
