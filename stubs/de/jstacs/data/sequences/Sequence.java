// Small replacement of the Jstacs class Sequence, written from this project's calls.
package de.jstacs.data.sequences;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.DiscreteAlphabet;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * An annotated sequence over an alphabet container. Discrete positions hold the code of their
 * symbol, continuous positions their value. Sequences do not change; annotate and the other
 * methods return new ones.
 */
public abstract class Sequence<T> implements Cloneable {

	protected AlphabetContainer alphabetCon;
	protected double[] values;
	protected SequenceAnnotation[] annotation;

	protected Sequence(AlphabetContainer con, SequenceAnnotation[] annotation, double[] values)
			throws WrongAlphabetException, WrongSequenceTypeException {
		this.alphabetCon = con;
		this.values = values.clone();
		this.annotation = annotation == null ? new SequenceAnnotation[0] : annotation.clone();
		for (int i = 0; i < values.length; i++) {
			Alphabet a = con.getAlphabetAt(i);
			if (a instanceof DiscreteAlphabet) {
				if (values[i] != Math.rint(values[i])) {
					throw new WrongSequenceTypeException("no symbol code at position " + i + ": " + values[i]);
				}
				if (values[i] < 0 || values[i] >= ((DiscreteAlphabet) a).length()) {
					throw new WrongAlphabetException("code " + values[i] + " not in " + a);
				}
			} else if (!((ContinuousAlphabet) a).isInRange(values[i])) {
				throw new WrongAlphabetException("value " + values[i] + " not in " + a);
			}
		}
	}

	/**
	 * Splits the text at the delimiter, or into single characters if the delimiter is empty.
	 */
	protected Sequence(AlphabetContainer con, SequenceAnnotation[] annotation, String text, String delimiter)
			throws WrongAlphabetException, WrongSequenceTypeException {
		this(con, annotation, parse(con, text, delimiter));
	}

	private static double[] parse(AlphabetContainer con, String text, String delimiter)
			throws WrongAlphabetException, WrongSequenceTypeException {
		String[] tokens = delimiter.isEmpty() ? text.trim().split("") : text.trim().split(Pattern.quote(delimiter));
		double[] values = new double[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			if (con.isDiscreteAt(i)) {
				values[i] = ((DiscreteAlphabet) con.getAlphabetAt(i)).getCode(tokens[i]);
				if (values[i] < 0) {
					throw new WrongAlphabetException("symbol " + tokens[i] + " not in " + con.getAlphabetAt(i));
				}
			} else {
				try {
					values[i] = Double.parseDouble(tokens[i]);
				} catch (NumberFormatException e) {
					throw new WrongSequenceTypeException("no number at position " + i + ": " + tokens[i]);
				}
			}
		}
		return values;
	}

	public int getLength() {
		return values.length;
	}

	public int discreteVal(int pos) {
		return (int) values[pos];
	}

	public double continuousVal(int pos) {
		return values[pos];
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabetCon;
	}

	/**
	 * A copy of the annotations, so a caller may change the array.
	 */
	public SequenceAnnotation[] getAnnotation() {
		return annotation.clone();
	}

	/**
	 * The index-th annotation of that type, null if there is none.
	 */
	public SequenceAnnotation getSequenceAnnotationByType(String type, int index) {
		for (SequenceAnnotation a : annotation) {
			if (a.getType().equals(type) && index-- == 0) {
				return a;
			}
		}
		return null;
	}

	public SequenceAnnotation getSequenceAnnotationByTypeAndIdentifier(String type, String identifier) {
		for (SequenceAnnotation a : annotation) {
			if (a.getType().equals(type) && a.getIdentifier().equals(identifier)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * This sequence with the given annotations added to its own or put in their place.
	 */
	public Sequence<T> annotate(boolean add, SequenceAnnotation... annotations) {
		Sequence<T> s = copy();
		s.annotation = add ? concat(annotation, annotations) : annotations.clone();
		return s;
	}

	private static SequenceAnnotation[] concat(SequenceAnnotation[] a, SequenceAnnotation[] b) {
		SequenceAnnotation[] res = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}

	/**
	 * The positions from start on, without annotations.
	 */
	public Sequence<T> getSubSequence(int start, int length) {
		Sequence<T> s = copy();
		s.alphabetCon = alphabetCon.getSubContainer(start, length);
		s.values = Arrays.copyOfRange(values, start, start + length);
		s.annotation = new SequenceAnnotation[0];
		return s;
	}

	/**
	 * The reverse complement; every position needs a complementable discrete alphabet.
	 */
	public Sequence<T> reverseComplement() {
		Sequence<T> s = copy();
		s.values = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			int j = values.length - 1 - i;
			s.values[i] = ((DiscreteAlphabet) alphabetCon.getAlphabetAt(j)).getComplementaryCode((int) values[j]);
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	private Sequence<T> copy() {
		try {
			return (Sequence<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The symbols joined with nothing when every position is discrete, else with one space.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String delimiter = alphabetCon.isDiscrete() ? "" : " ";
		for (int i = 0; i < values.length; i++) {
			Alphabet a = alphabetCon.getAlphabetAt(i);
			sb.append(i > 0 ? delimiter : "")
					.append(a instanceof DiscreteAlphabet ? ((DiscreteAlphabet) a).getSymbolAt((int) values[i]) : String.valueOf(values[i]));
		}
		return sb.toString();
	}
}
