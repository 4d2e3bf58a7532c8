/*
 * Adapts an IndependentProductDiffSM to sequences whose numeric profile is held in a reference
 * annotation. For each scored window it builds one sequence of the window's letters followed by
 * the matching profile values, then hands that sequence to the inner model. Nearly every other
 * method delegates directly to the inner model. initializeFunction rewrites data[0] into combined
 * sequences before delegating. toXML and fromXML store the alphabets, length and inner model under
 * a "wrapper" tag.
 */
package ZalnoNex;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.GenericComplementableDiscreteAlphabet;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.WrongSequenceTypeException;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.IndependentProductDiffSM;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

import java.text.NumberFormat;

public class IPDiffSMWrapper extends AbstractDifferentiableStatisticalModel {
	/**
	 * Set by the first constructor or by fromXML, and deep-copied by clone.
	 */
	private IndependentProductDiffSM model;

	public IPDiffSMWrapper(IndependentProductDiffSM model, int length, AlphabetContainer con)
			throws IllegalArgumentException {
		super(con, length);
		this.model = model;

	}

	public IPDiffSMWrapper(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		return 0;
	}

	@Override
	public double getLogNormalizationConstant() {
		return model.getLogNormalizationConstant();
	}

	@Override
	public double getLogPartialNormalizationConstant(int parameterIndex) throws Exception {
		return model.getLogPartialNormalizationConstant(parameterIndex);
	}

	@Override
	public double getLogPriorTerm() {
		return model.getLogPriorTerm();
	}

	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		model.addGradientOfLogPriorTerm(grad, start);
	}

	@Override
	public double getESS() {
		return model.getESS();
	}

	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {
		// The combined alphabet is built from the first sequence only, so every sequence in
		// data[0] must match its length and reference length. Example: length 40 with a 200-value
		// reference gives 240 positions, with 40 to 239 mapped to the profile alphabet.
		Sequence[] newseqs = new Sequence[data[0].getNumberOfElements()];
		ReferenceSequenceAnnotation firstref = (ReferenceSequenceAnnotation) data[0].getElementAt(0).getAnnotation()[2];
	
		int[] assign=new int[data[0].getElementAt(0).getLength()+firstref.getReferenceSequence().getLength()];
		for (int i=data[0].getElementAt(0).getLength(); i<assign.length;i++) {
			assign[i]=1;
		}
		AlphabetContainer alphc=new AlphabetContainer(new Alphabet[] {data[0].getElementAt(0).getAlphabetContainer().getAlphabetAt(0),firstref.getReferenceSequence().getAlphabetContainer().getAlphabetAt(0)},
				assign
		);
		for (int i = 0; i < newseqs.length; i++) {
			Sequence currseq = data[0].getElementAt(i);
			ReferenceSequenceAnnotation currref = (ReferenceSequenceAnnotation) currseq.getAnnotation()[2];
			Sequence refseq = currref.getReferenceSequence();
			newseqs[i] = concatSeqs(alphc,currseq, (ArbitrarySequence) refseq, currseq.getAnnotation()[0],
					currseq.getAnnotation()[1]);
		}
		// Replaces data[0] in the caller's array, so the caller sees the combined sequences; other
		// data sets are passed on unchanged.
		data[0] = new DataSet("Data with discrete and continoous part", newseqs);
		model.initializeFunction(index, freeParams, data, weights);
	}

	/**
	 * Prints any parse error and returns null.
	 */
	public Sequence concatSeqs(AlphabetContainer alphc,Sequence seq1, ArbitrarySequence seq2, SequenceAnnotation... anno) {
		// The regex puts a comma after every character but the last, so "AUG" becomes "A,U,G".
		// Whitespace in the reference text becomes commas, so the whole string splits on ",".
		String rawseq = seq1.toString().replaceAll(".(?!$)", "$0,") + "," + seq2.toString().replaceAll("\\s", ",");
		ArbitrarySequence out = null;
		try {

			out = new ArbitrarySequence(alphc, anno, rawseq, ",");
		} catch (WrongAlphabetException | WrongSequenceTypeException e) {

			e.printStackTrace();
		}

		return out;
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		model.initializeFunctionRandomly(freeParams);

	}

	// builds a sequence of the discrete subsequence followed by the matching windows of the five profile rows
	public static final Sequence getUnpackedSequenceForIPDiffSM(Sequence seq, int start, int length) {
		// Requires 0 <= start <= L-1 and start + length <= L; it prints the values before
		// throwing.
		if (start < 0 || start > seq.getLength() - 1 || (start + length) > seq.getLength()) {
			System.out.println("start: " + start);
			System.out.println("seqlength: " + seq.getLength());
			System.out.println("inlength: " + length);
			throw new IllegalArgumentException();
		}

		Sequence out = null;

		ReferenceSequenceAnnotation ref = (ReferenceSequenceAnnotation) seq
				.getSequenceAnnotationByTypeAndIdentifier("reference", "sequence profile");
		ArbitrarySequence orig = (ArbitrarySequence) ref.getReferenceSequence();

		StringBuilder profilewindows = new StringBuilder();
		// Profile rows are stored one after another, each as long as the sequence. For L = 40,
		// start = 3 and length = 15, the windows begin at 3, 43, 83, 123 and 163, so the reference
		// must hold at least 5L values.
		for (int counter = 0; counter < 5; counter++) {
			if (counter < 4) {
				profilewindows.append(orig.getSubSequence(start + counter * seq.getLength(), length).toString() + " ");
			} else {
				profilewindows.append(orig.getSubSequence(start + counter * seq.getLength(), length).toString());
			}
		}
		// The first length positions use the discrete alphabet (index 0) and the remaining 5 *
		// length use the profile alphabet. Example: length 15 gives 90 positions, with 15 to 89
		// continuous.
		int[] assign = new int[6 * length];
		for (int i = 0; i < assign.length; i++) {
			if (i > length - 1) {
				assign[i] = 1;
			}
		}

		try {
			String stringseq = seq.getSubSequence(start, length).toString().replaceAll(".(?!$)", "$0,") + ","
					+ profilewindows.toString().replaceAll("\\s", ",");
			out = new ArbitrarySequence(new AlphabetContainer(
					new Alphabet[] {
							new GenericComplementableDiscreteAlphabet(true, new String[] { "A", "U", "C", "G" },
									new int[] { 1, 0, 3, 2 }),
							ref.getReferenceSequence().getAlphabetContainer().getAlphabetAt(0) },
					assign), null, stringseq, ",");
		} catch (Exception e) {
			// On failure the error is printed and null is returned.
			e.printStackTrace();
		}
		return out;

	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		// Uses the inherited length set in the constructor, so every window is as long as the
		// model.
		Sequence seq2 = getUnpackedSequenceForIPDiffSM(seq, start, length);
		return model.getLogScoreAndPartialDerivation(seq2, indices, partialDer);
	}

	@Override
	public int getNumberOfParameters() {
		return model.getNumberOfParameters();
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		return model.getCurrentParameterValues();
	}

	@Override
	public void setParameters(double[] params, int start) {
		model.setParameters(params, start);

	}

	@Override
	public String getInstanceName() {
		return "wrapper(" + model.getInstanceName() + ")";
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		Sequence seq2 = getUnpackedSequenceForIPDiffSM(seq, start, length);
		return model.getLogScoreFor(seq2);
	}

	@Override
	public boolean isInitialized() {
		return model.isInitialized();
	}

	@Override
	public String toString(NumberFormat nf) {
		return "wrapper(" + model.toString() + ")";
	}

	@Override
	public StringBuffer toXML() {
		// fromXML reads these same tags, so the two methods must change together.
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags(xml, alphabets, "alphabets");
		XMLParser.appendObjectWithTags(xml, length, "length");
		XMLParser.appendObjectWithTags(xml, model, "model");
		XMLParser.addTags(xml, "wrapper");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		xml = XMLParser.extractForTag(xml, "wrapper");
		alphabets = (AlphabetContainer) XMLParser.extractObjectForTags(xml, "alphabets");
		length = (Integer) XMLParser.extractObjectForTags(xml, "length");
		model = (IndependentProductDiffSM) XMLParser.extractObjectForTags(xml, "model");

	}

	@Override
	public IPDiffSMWrapper clone() throws CloneNotSupportedException {
		IPDiffSMWrapper clone = (IPDiffSMWrapper) super.clone();
		// The inner model is cloned as well, so the copy can change parameters without touching
		// this instance.
		clone.model = this.model.clone();

		return clone;
	}

}
