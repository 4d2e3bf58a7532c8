/*
 * Scores a sequence as the log of the mean of a wrapped motif's scores over every start from the
 * given one. Parameters, prior terms, random initialisation and ESS are all passed straight to
 * that motif. getLogScoreFor and getLogScoreAndPartialDerivation return the same value, and the
 * second also collects the motif's gradient from every start. initializeFunction turns each
 * training sequence into motif-length windows whose profile annotation is cut by
 * SlimDimontTool.splitRefSeqAnno.
 */
package ZalnoNex;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.ToolBox;

import java.util.ArrayList;

/**
 * A model of whole sequences with one motif occurrence on the forward strand (RNA has one) at a
 * start chosen uniformly: the log score is the log of the mean of the motif's scores at every
 * start. Its parameters are the motif's.
 */
public class ThresholdedStrandChIPperFwd extends AbstractDifferentiableStatisticalModel {

	/**
	 * The only state of the model: clone copies it, and toXML and fromXML write and read it under
	 * the tag "motif".
	 */
	private IPDiffSMWrapper motif;

	public ThresholdedStrandChIPperFwd(IPDiffSMWrapper motif) {
		super(null, 0);
		this.motif = motif;
	}

	/**
	 * The motif is set by fromXML from the "motif" tag that toXML writes.
	 */
	public ThresholdedStrandChIPperFwd(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		// One entry per start: a sequence of length 20 scored from start 0 with a motif of length
		// 8 gives 13 starts; a remainder shorter than the motif by more than one gives a negative
		// size, and creating the array throws.
		double[] s = new double[seq.getLength() - start - motif.getLength() + 1];
		for (int p = 0; p < s.length; p++) {
			s[p] = motif.getLogScoreFor(seq, start + p);
		}
		// logSum minus the log of the count is the log of the mean; for log scores 0 and ln 3,
		// logSum is ln 4, and minus ln 2 this gives ln 2, the log of the mean of 1 and 3.
		return ToolBox.logSum(s) - Math.log(s.length);
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		double[] s = new double[seq.getLength() - start - motif.getLength() + 1];
		IntList[] il = new IntList[s.length];
		DoubleList[] dl = new DoubleList[s.length];
		for (int p = 0; p < s.length; p++) {
			il[p] = new IntList();
			dl[p] = new DoubleList();
			s[p] = motif.getLogScoreAndPartialDerivation(seq, start + p, il[p], dl[p]);
		}
		// The derivative of the log of a sum of exp(s_p) is the sum of exp(s_p - sum) times the
		// derivative of s_p; the constant -log(count) adds nothing to it. An index that occurs at
		// several starts is added once per start, not merged.
		double sum = ToolBox.logSum(s);
		for (int p = 0; p < s.length; p++) {
			for (int i = 0; i < il[p].length(); i++) {
				indices.add(il[p].get(i));
				partialDer.add(Math.exp(s[p] - sum) * dl[p].get(i));
			}
		}
		return sum - Math.log(s.length);
	}

	/**
	 * Initialises the motif on every window of the motif's length, each annotated as its sequence
	 * with the profile cut to the window, and weighted by its sequence's weight shared among the
	 * sequence's windows.
	 */
	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {
		ArrayList<Sequence> windows = new ArrayList<>();
		ArrayList<Double> w = new ArrayList<>();
		for (int n = 0; n < data[index].getNumberOfElements(); n++) {
			Sequence seq = data[index].getElementAt(n);
			SequenceAnnotation[] anno = seq.getAnnotation();
			int r = 0;
			// Finds the first ReferenceSequenceAnnotation; a sequence without one runs past the
			// array end and throws.
			while (!(anno[r] instanceof ReferenceSequenceAnnotation)) {
				r++;
			}
			int starts = seq.getLength() - motif.getLength() + 1;
			for (int p = 0; p < starts; p++) {
				// The full profile is read from seq.getAnnotation() on each pass rather than from
				// anno[r], which holds the window cut on the previous pass.
				anno[r] = SlimDimontTool.splitRefSeqAnno(seq, (ReferenceSequenceAnnotation) seq.getAnnotation()[r], p, motif.getLength());
				windows.add(seq.getSubSequence(p, motif.getLength()).annotate(false, anno));
				// Each window gets the sequence weight divided by the number of windows, so a
				// sequence of weight 2 with 4 windows gives 0.5 per window and still adds 2 in
				// total.
				w.add(weights[index][n] / starts);
			}
		}
		// The new data set holds only the windows, so the motif is initialised at index 0.
		motif.initializeFunction(0, freeParams, new DataSet[] { new DataSet("windows", windows) },
				new double[][] { w.stream().mapToDouble(Double::doubleValue).toArray() });
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		motif.initializeFunctionRandomly(freeParams);
	}

	@Override
	public int getNumberOfParameters() {
		return motif.getNumberOfParameters();
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		return motif.getCurrentParameterValues();
	}

	@Override
	public void setParameters(double[] params, int start) {
		motif.setParameters(params, start);
	}

	@Override
	public boolean isInitialized() {
		return motif.isInitialized();
	}

	@Override
	public double getLogPriorTerm() {
		return motif.getLogPriorTerm();
	}

	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		motif.addGradientOfLogPriorTerm(grad, start);
	}

	@Override
	public double getESS() {
		return motif.getESS();
	}

	@Override
	public String getInstanceName() {
		return "ThresholdedStrandChIPperFwd(" + motif.getInstanceName() + ")";
	}

	@Override
	public ThresholdedStrandChIPperFwd clone() throws CloneNotSupportedException {
		ThresholdedStrandChIPperFwd clone = (ThresholdedStrandChIPperFwd) super.clone();
		// Replaces the motif reference copied by super.clone() with motif.clone().
		clone.motif = motif.clone();
		return clone;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags(xml, motif, "motif");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		motif = (IPDiffSMWrapper) XMLParser.extractObjectForTags(xml, "motif");
	}
}
