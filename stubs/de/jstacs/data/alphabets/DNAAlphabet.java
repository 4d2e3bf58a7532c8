// Small replacement of the Jstacs class DNAAlphabet, written from this project's calls.
package de.jstacs.data.alphabets;

/**
 * A, C, G, T with their Watson-Crick complements.
 */
public final class DNAAlphabet extends GenericComplementableDiscreteAlphabet {

	public static final DNAAlphabet SINGLETON = new DNAAlphabet();

	private DNAAlphabet() {
		super(true, new String[] { "A", "C", "G", "T" }, new int[] { 3, 2, 1, 0 });
	}

	public DNAAlphabet(StringBuffer xml) {
		this();
	}
}
