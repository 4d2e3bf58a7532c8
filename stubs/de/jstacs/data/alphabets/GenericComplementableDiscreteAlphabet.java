// Small replacement of the Jstacs class GenericComplementableDiscreteAlphabet, written from this project's calls.
package de.jstacs.data.alphabets;

import de.jstacs.io.NonParsableException;

/**
 * A discrete alphabet in which symbol i has the symbol at complementIndices[i] as its complement.
 */
public class GenericComplementableDiscreteAlphabet extends DiscreteAlphabet {

	public GenericComplementableDiscreteAlphabet(boolean caseInsensitive, String[] symbols, int[] complementIndices) {
		super(caseInsensitive, symbols);
		complement = complementIndices.clone();
	}

	public GenericComplementableDiscreteAlphabet(StringBuffer xml) throws NonParsableException {
		super(xml);
	}
}
