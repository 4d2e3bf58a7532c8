// Small replacement of the Jstacs class DataSet, written from this project's calls.
package de.jstacs.data;

import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.WrongSequenceTypeException;
import de.jstacs.data.sequences.annotation.SequenceAnnotationParser;
import de.jstacs.io.StringExtractor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A named, unchangeable set of sequences.
 */
public class DataSet {

	public enum PartitionMethod {
		/** parts of (nearly) the same number of elements */
		PARTITION_BY_NUMBER_OF_ELEMENTS
	}

	private final String annotation;
	private final Sequence[] seqs;

	/**
	 * This stub never throws WrongAlphabetException; Jstacs checks that all sequences share one
	 * alphabet container.
	 */
	public DataSet(String annotation, Sequence... seqs) throws EmptyDataSetException, WrongAlphabetException {
		if (seqs.length == 0) {
			throw new EmptyDataSetException("a data set needs at least one sequence");
		}
		this.annotation = annotation;
		this.seqs = seqs.clone();
	}

	public DataSet(String annotation, Collection<Sequence> seqs) throws EmptyDataSetException, WrongAlphabetException {
		this(annotation, seqs.toArray(new Sequence[0]));
	}

	public DataSet(AlphabetContainer con, StringExtractor ext)
			throws WrongAlphabetException, EmptyDataSetException, WrongLengthException, WrongSequenceTypeException {
		this(con, ext, "");
	}

	/**
	 * Reads each element of the extractor as a sequence whose symbols are split at the delimiter
	 * (into characters if it is empty).
	 */
	public DataSet(AlphabetContainer con, StringExtractor ext, String delimiter)
			throws WrongAlphabetException, EmptyDataSetException, WrongLengthException, WrongSequenceTypeException {
		this("sequences read with " + con, read(con, ext, delimiter));
	}

	private static Sequence[] read(AlphabetContainer con, StringExtractor ext, String delimiter)
			throws WrongAlphabetException, WrongLengthException, WrongSequenceTypeException {
		ArrayList<Sequence> list = new ArrayList<>();
		while (ext.hasMoreElements()) {
			String s = ext.nextElement();
			int length = delimiter.isEmpty() ? s.trim().length() : s.trim().split(Pattern.quote(delimiter)).length;
			if (con.getPossibleLength() != 0 && length != con.getPossibleLength()) {
				throw new WrongLengthException("sequence " + (list.size() + 1) + " has length " + length + ", the alphabet container "
						+ con.getPossibleLength());
			}
			list.add(new ArbitrarySequence(con, ext.getCurrentSequenceAnnotations(), s, delimiter));
		}
		return list.toArray(new Sequence[0]);
	}

	public String getAnnotation() {
		return annotation;
	}

	public int getNumberOfElements() {
		return seqs.length;
	}

	public Sequence getElementAt(int index) {
		return seqs[index];
	}

	public Sequence[] getAllElements() {
		return seqs.clone();
	}

	public AlphabetContainer getAlphabetContainer() {
		return seqs[0].getAlphabetContainer();
	}

	/**
	 * The common length of the sequences, 0 if their lengths differ.
	 */
	public int getElementLength() {
		for (Sequence s : seqs) {
			if (s.getLength() != seqs[0].getLength()) {
				return 0;
			}
		}
		return seqs[0].getLength();
	}

	/**
	 * Splits the sequences at random into k disjoint parts whose sizes differ by at most one.
	 */
	public DataSet[] partition(PartitionMethod method, int k) throws EmptyDataSetException, WrongAlphabetException {
		List<Sequence> shuffled = new ArrayList<>(Arrays.asList(seqs));
		Collections.shuffle(shuffled);
		DataSet[] parts = new DataSet[k];
		for (int p = 0; p < k; p++) {
			ArrayList<Sequence> part = new ArrayList<>();
			for (int i = p; i < shuffled.size(); i += k) {
				part.add(shuffled.get(i));
			}
			parts[p] = new DataSet(annotation + " part " + (p + 1) + " of " + k, part);
		}
		return parts;
	}

	/**
	 * The sequences of the sets whose entry in in is true.
	 */
	public static DataSet union(DataSet[] sets, boolean[] in) throws EmptyDataSetException, WrongAlphabetException {
		ArrayList<Sequence> all = new ArrayList<>();
		StringBuilder name = new StringBuilder("union of");
		for (int i = 0; i < sets.length; i++) {
			if (in[i]) {
				all.addAll(Arrays.asList(sets[i].seqs));
				name.append(' ').append(sets[i].annotation).append(';');
			}
		}
		return new DataSet(name.toString(), all);
	}

	public DataSet getReverseComplementaryDataSet() throws EmptyDataSetException, WrongAlphabetException {
		Sequence[] rc = new Sequence[seqs.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = seqs[i].reverseComplement();
		}
		return new DataSet("reverse complement of " + annotation, rc);
	}

	/**
	 * Writes each sequence as a header line made by the parser and a line with the sequence, then
	 * closes the stream.
	 */
	public void save(OutputStream stream, char commentChar, SequenceAnnotationParser parser) throws IOException {
		try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(stream))) {
			for (Sequence s : seqs) {
				w.write(parser.parseAnnotationToComment(commentChar, s.getAnnotation()));
				w.newLine();
				w.write(s.toString());
				w.newLine();
			}
		}
	}
}
