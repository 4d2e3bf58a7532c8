// Small replacement of the Jstacs class DNAAlphabetContainer, written from this project's calls.
package de.jstacs.data.alphabets;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.io.NonParsableException;

/**
 * The DNA alphabet at every position.
 */
public final class DNAAlphabetContainer extends AlphabetContainer {

	public static final DNAAlphabetContainer SINGLETON = new DNAAlphabetContainer();

	private DNAAlphabetContainer() {
		super(DNAAlphabet.SINGLETON);
	}

	public DNAAlphabetContainer(StringBuffer xml) throws NonParsableException {
		super(xml);
	}
}
