// Small replacement of the Jstacs class AlphabetContainer, written from this project's calls.
package de.jstacs.data;

import de.jstacs.Storable;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.DiscreteAlphabet;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;

import java.util.Arrays;

/**
 * The alphabet of each position: one alphabet for sequences of any length, or a position-specific
 * assignment of alphabets for sequences of the assignment's length.
 */
public class AlphabetContainer implements Storable {

	private final Alphabet[] alphabets;
	/** index into alphabets for each position, null if one alphabet serves every position */
	private final int[] assignment;

	public AlphabetContainer(Alphabet alphabet) {
		alphabets = new Alphabet[] { alphabet };
		assignment = null;
	}

	public AlphabetContainer(Alphabet[] alphabets, int[] assignment) {
		this.alphabets = alphabets.clone();
		this.assignment = assignment.clone();
	}

	public AlphabetContainer(StringBuffer xml) throws NonParsableException {
		alphabets = (Alphabet[]) XMLParser.extractObjectForTags(xml, "alphabets");
		assignment = (int[]) XMLParser.extractObjectForTags(xml, "assignment");
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags(xml, alphabets, "alphabets");
		XMLParser.appendObjectWithTags(xml, assignment, "assignment");
		return xml;
	}

	/**
	 * The length of the sequences this container is made for, 0 for any length.
	 */
	public int getPossibleLength() {
		return assignment == null ? 0 : assignment.length;
	}

	public Alphabet getAlphabetAt(int pos) {
		return alphabets[assignment == null ? 0 : assignment[pos]];
	}

	public boolean isDiscreteAt(int pos) {
		return getAlphabetAt(pos) instanceof DiscreteAlphabet;
	}

	public boolean isDiscrete() {
		for (Alphabet a : alphabets) {
			if (!(a instanceof DiscreteAlphabet)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The container of the positions from start on; a single alphabet when the range uses only one.
	 */
	public AlphabetContainer getSubContainer(int start, int length) {
		if (assignment == null) {
			return this;
		}
		int[] sub = Arrays.copyOfRange(assignment, start, start + length);
		if (Arrays.stream(sub).distinct().count() == 1) {
			return new AlphabetContainer(alphabets[sub[0]]);
		}
		return new AlphabetContainer(alphabets, sub);
	}

	@Override
	public String toString() {
		return assignment == null ? alphabets[0].toString() : Arrays.toString(alphabets) + Arrays.toString(assignment);
	}
}
