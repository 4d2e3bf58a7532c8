// Small replacement of the Jstacs class DiscreteAlphabet, written from this project's calls.
package de.jstacs.data.alphabets;

import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Symbols coded by their index; a symbol may be looked up ignoring its case.
 */
public class DiscreteAlphabet extends Alphabet {

	private final boolean caseInsensitive;
	private final String[] symbols;
	/** complementary code of each code, or null if the alphabet has no complement */
	protected int[] complement;

	/**
	 * Duplicate symbols are accepted here, and getCode then finds only the first; Jstacs throws a
	 * DoubleSymbolException for them.
	 */
	public DiscreteAlphabet(boolean caseInsensitive, String... symbols) {
		this.caseInsensitive = caseInsensitive;
		this.symbols = symbols.clone();
	}

	public DiscreteAlphabet(StringBuffer xml) throws NonParsableException {
		caseInsensitive = (Boolean) XMLParser.extractObjectForTags(xml, "caseInsensitive");
		symbols = (String[]) XMLParser.extractObjectForTags(xml, "symbols");
		complement = (int[]) XMLParser.extractObjectForTags(xml, "complement");
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags(xml, caseInsensitive, "caseInsensitive");
		XMLParser.appendObjectWithTags(xml, symbols, "symbols");
		XMLParser.appendObjectWithTags(xml, complement, "complement");
		return xml;
	}

	public int length() {
		return symbols.length;
	}

	public String getSymbolAt(int code) {
		return symbols[code];
	}

	/**
	 * The code of the symbol, -1 if it is not in the alphabet.
	 */
	public int getCode(String symbol) {
		for (int i = 0; i < symbols.length; i++) {
			if (caseInsensitive ? symbols[i].equalsIgnoreCase(symbol) : symbols[i].equals(symbol)) {
				return i;
			}
		}
		return -1;
	}

	public int getComplementaryCode(int code) {
		if (complement == null) {
			throw new UnsupportedOperationException("alphabet " + this + " has no complement");
		}
		return complement[code];
	}

	/**
	 * Whether the other alphabet holds the same symbols, in any order.
	 */
	public boolean checkConsistency(Alphabet a) {
		return a instanceof DiscreteAlphabet
				&& new HashSet<>(Arrays.asList(symbols)).equals(new HashSet<>(Arrays.asList(((DiscreteAlphabet) a).symbols)));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DiscreteAlphabet && ((DiscreteAlphabet) o).caseInsensitive == caseInsensitive
				&& Arrays.equals(((DiscreteAlphabet) o).symbols, symbols);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(symbols);
	}

	@Override
	public String toString() {
		return Arrays.toString(symbols);
	}
}
