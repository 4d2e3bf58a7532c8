/*
 * Scores a held-out set of RNA sequences with a stored classifier and writes the areas under its
 * precision-recall and ROC curves to a file. The constructor builds the test set with RNACompMotif
 * and reads the classifier from XML. It turns the number in each sequence's annotation 1 into
 * class weights with Interpolation. Each sequence's score per class is the mean over its windows
 * of length motiflength, and the results go to outdir/name/AUC.txt.
 */
package ZalnoNex;

import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.classifiers.performanceMeasures.AucPR;
import de.jstacs.classifiers.performanceMeasures.AucROC;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.io.FileManager;
import de.jstacs.results.NumericalResultSet;
import de.jstacs.utils.ToolBox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import projects.dimont.Interpolation;

public class EV {

	/**
	 * Each test sequence needs a numeric identifier in annotation 1, a ReferenceSequenceAnnotation
	 * at index 2, and a length of at least motiflength.
	 */
	public EV(String modeldir, String testdatadirseqs, String testdatadirprofiles, String outdir, int motiflength)
			throws Exception {
		DataSet testdata = new RNACompMotif(testdatadirseqs, testdatadirprofiles, false).getCombinedSeqs();
		GenDisMixClassifier cl = null;
		double[] weights = null;
		try {
			cl = new GenDisMixClassifier(FileManager.readFile(modeldir));
			// Signals are parsed from the identifier of annotation 1; a non-numeric identifier
			// throws here, and the exception is passed on.
			double[] signals = Arrays.stream(testdata.getAllElements())
					.mapToDouble(a -> Double.valueOf(a.getAnnotation()[1].getIdentifier())).toArray();
			weights = Interpolation.getWeight(testdata, signals, 0.5, Interpolation.PERCENTILE_LOGISTIC);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		double[] bgweights = Interpolation.getBgWeight(weights);
		double[][] scores = new double[testdata.getNumberOfElements()][2];
		// The output name is the input file name up to its first dot, so ".../testseqs/0.fa"
		// becomes "0".
		String[] split = testdatadirseqs.split("/");
		split = split[split.length - 1].split("\\.");
		System.out.println(split[0]);

		for (int n = 0; n < testdata.getNumberOfElements(); n++) {
			Sequence seq = testdata.getElementAt(n);
			// A sequence of length L gives L - motiflength + 1 windows, the last starting at L -
			// motiflength; a sequence shorter than motiflength gives a negative-size array.
			double[] tempscores0 = new double[seq.getLength() - motiflength + 1];
			double[] tempscores1 = new double[seq.getLength() - motiflength + 1];
			for (int d = 0; d < seq.getLength() - motiflength + 1; d++) {
				Sequence sub = seq.getSubSequence(d, motiflength);
				SequenceAnnotation[] anno = seq.getAnnotation();
				// Index 2 is replaced with the reference annotation that
				// SlimDimontTool.splitRefSeqAnno computes for offset d and motiflength, so each
				// window carries annotation for its own offset.
				anno[2] = SlimDimontTool.splitRefSeqAnno(seq, (ReferenceSequenceAnnotation) seq.getAnnotation()[2], d,
						motiflength);
				sub = sub.annotate(false, anno);
				ThresholdedStrandChIPperFwd model = (ThresholdedStrandChIPperFwd) cl
						.getDifferentiableSequenceScore(0);
				// Each window is scored under class 0 and under class 1.
				tempscores0[d] = cl.getScore(sub, 0);
				tempscores1[d] = cl.getScore(sub, 1);

			}
			// Example: a sequence of length 20 with motiflength 15 has 6 windows, and its class-0
			// score is the mean of those 6 window scores.
			scores[n][0] = ToolBox.mean(tempscores0);
			scores[n][1] = ToolBox.mean(tempscores1);

		}
		AucPR aucpr = new AucPR();
		// The same score matrix serves as both the foreground and the background set; only the
		// weights differ, with weights for the foreground and bgweights for the background.
		NumericalResultSet respr = aucpr.compute(new double[][][] { scores, scores },
				new double[][] { weights, bgweights });
		AucROC aucroc = new AucROC();
		NumericalResultSet resroc = aucroc.compute(new double[][][] { scores, scores },
				new double[][] { weights, bgweights });
		String name = split[0];
		new File(outdir + "/" + name + "/").mkdirs();
		BufferedWriter bw = new BufferedWriter(new FileWriter(outdir + "/" + name + "/AUC.txt"));
		bw.write("PR AUC: " + respr.getResultAt(0).getValue());
		bw.newLine();
		bw.write("ROC AUC: " + resroc.getResultAt(0).getValue());
		bw.newLine();
		bw.flush();
		bw.close();
	}

	/**
	 * Runs the evaluation with fixed paths and motif length 15; any exception is printed rather
	 * than passed on.
	 */
	public static void main(String[] args) {
		try {
			new EV("H:/aktuell/Master Praxis/RNACompResults/log10000/Motif_1/SlimDimont_1.xml",
					"F:/download/RNAcompData/testdat/testseqs/0.fa", "F:/download/RNAcompData/testdat/testprofiles/0.fa",
					"F:/download/test", 15);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
