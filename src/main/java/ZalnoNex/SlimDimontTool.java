package ZalnoNex;

import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.WrongSequenceTypeException;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;

/**
 * Cuts the profile annotation of a sequence to a window of the sequence.
 */
public class SlimDimontTool {

	/**
	 * The profile of ref holds rows of seq.getLength() values, row after row; the result holds,
	 * row after row, the values of each row from start for length positions, so that it is the
	 * profile of seq.getSubSequence(start, length).
	 */
	public static ReferenceSequenceAnnotation splitRefSeqAnno(Sequence seq, ReferenceSequenceAnnotation ref, int start, int length)
			throws WrongAlphabetException, WrongSequenceTypeException {
		Sequence profile = ref.getReferenceSequence();
		// The profile length must be a whole multiple of the sequence length; for example, a
		// profile of 30 values for a sequence of length 10 gives 3 rows.
		int rows = profile.getLength() / seq.getLength();
		double[] window = new double[rows * length];
		for (int r = 0; r < rows; r++) {
			for (int i = 0; i < length; i++) {
				// Row r starts at r * seq.getLength(); for example, with length 10 and start 2,
				// row 1 of the window begins at profile index 12.
				window[r * length + i] = profile.continuousVal(r * seq.getLength() + start + i);
			}
		}
		return new ReferenceSequenceAnnotation(ref.getIdentifier(), new ArbitrarySequence(profile.getAlphabetContainer(), window));
	}
}
