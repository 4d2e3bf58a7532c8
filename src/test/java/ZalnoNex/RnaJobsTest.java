/*
 * Trains a motif classifier on RNA sequences with profile values and checks the scores that Eval
 * and EV report for it. The test also checks that IPDiffSMWrapper scores a window exactly as its
 * inner model scores the unpacked window. data writes the sequence and profile files to fixed
 * paths and returns their combined form. Because Eval is given those same paths, the first test
 * depends on data having run first.
 */
package ZalnoNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jstacs.classifiers.differentiableSequenceScoreBased.OptimizableFunction.KindOfParameter;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifierParameterSet;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.LearningPrinciple;
import de.jstacs.classifiers.differentiableSequenceScoreBased.logPrior.CompositeLogPrior;
import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.jstacs.io.FileManager;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModelFactory;
import de.jstacs.sequenceScores.statisticalModels.differentiable.IndependentProductDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.UniformDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.continuous.GaussianNetwork;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import projects.dimont.Interpolation;

public class RnaJobsTest {

	/**
	 * Motif width in bases. The profile part of the motif covers five values per base, 75 in all.
	 */
	static final int W = 15;
	static final String SEQS = "F:/download/RNAcompData/testdat/testseqs/0.fa", PROFILES = "F:/download/RNAcompData/testdat/testprofiles/0.fa";

	/**
	 * RNA sequences of lengths 15 and 18 by turns with signals; every third one has a high signal,
	 * a fixed motif and a high first profile row under it.
	 */
	static DataSet data(int n, long seed) throws Exception {
		Random r = new Random(seed);
		StringBuilder seqs = new StringBuilder(), profiles = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Lengths alternate between 15 and 18. at is the motif start: 0 for length 15 and 0 to
			// 3 for length 18.
			int length = i % 2 == 0 ? W : W + 3, at = r.nextInt(length - W + 1);
			boolean high = i % 3 == 0;
			StringBuilder s = new StringBuilder();
			for (int p = 0; p < length; p++) {
				// The motif repeats AUGCG three times over its 15 bases.
				s.append(high && p >= at && p < at + W ? "AUGCG".charAt((p - at) % 5) : "AUCG".charAt(r.nextInt(4)));
			}
			// High sequences get a signal of 5 plus a fraction, the others 0 plus a fraction.
			seqs.append(">seq:s").append(i).append(";signal:").append((high ? 5 : 0) + r.nextDouble()).append('\n').append(s).append('\n');
			profiles.append(">s").append(i).append('\n');
			// Each sequence gets five profile values per base.
			for (int p = 0; p < 5 * length; p++) {
				profiles.append(p > 0 ? " " : "").append(high && p >= at && p < at + W ? 0.9 : 0.1 + 0.2 * r.nextDouble());
			}
			profiles.append('\n');
		}
		Files.createDirectories(Paths.get(SEQS).getParent());
		Files.createDirectories(Paths.get(PROFILES).getParent());
		Files.writeString(Paths.get(SEQS), seqs);
		Files.writeString(Paths.get(PROFILES), profiles);
		return new RNACompMotif(SEQS, PROFILES, false).getCombinedSeqs();
	}

	static IndependentProductDiffSM motif(AlphabetContainer rna) {
		// The motif pairs a PWM over the W bases with a Gaussian network over the 5·W values, with
		// no parents for any of them. The lengths {15, 75} split the unpacked sequence between the
		// two.
		return new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { DifferentiableStatisticalModelFactory.createPWM(rna, W, 2),
				new GaussianNetwork(new AlphabetContainer(new ContinuousAlphabet(-1e7, 1e7, false)), new int[5 * W][0], 2) }, new int[] { W, 5 * W });
	}

	@Test
	public void profileMotifClassifierIsEvaluatedByEvalAndEV() throws Exception {
		DataSet data = data(30, 1);
		AlphabetContainer rna = data.getElementAt(0).getAlphabetContainer();
		// Class 0 is the wrapped motif searched over windows, and class 1 a uniform background.
		GenDisMixClassifier cl = new GenDisMixClassifier(
				new GenDisMixClassifierParameterSet(rna, 0, (byte) 20, 0.1, 1e-6, 1e-4, false, KindOfParameter.PLUGIN, true, 1), new CompositeLogPrior(),
				LearningPrinciple.MSP, new ThresholdedStrandChIPperFwd(new IPDiffSMWrapper(motif(rna), W, rna)), new UniformDiffSM(rna, 0, 2));
		double[] signals = new double[30];
		for (int n = 0; n < 30; n++) {
			// Annotation 1 is the signal, parsed from its text identifier.
			signals[n] = Double.parseDouble(data.getElementAt(n).getAnnotation()[1].getIdentifier());
		}
		// Weights come from the signals with a 0.2 setting. The background weights come from the
		// foreground weights, and both classes train on the same sequences.
		double[] w = Interpolation.getWeight(data, signals, 0.2, Interpolation.PERCENTILE_LOGISTIC);
		cl.train(new DataSet[] { data, data }, new double[][] { w, Interpolation.getBgWeight(w) });
		// Eval below is given this path. The classifier is written there as XML.
		String xml = "H:/aktuell/Master Praxis/RNACompResults/log10000/Motif_1/SlimDimont_1.xml";
		Files.createDirectories(Paths.get(xml).getParent());
		FileManager.writeFile(xml, cl.toXML());

		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Eval.main(new String[] { SEQS, PROFILES, xml });
		} finally {
			System.setOut(old);
		}
		// The printed tokens are a number, then "AUC-PR:" with its value, then "AUC-ROC:" with its
		// value.
		String[] lines = out.toString().trim().split("\\s+");
		assertTrue(Double.parseDouble(lines[0]) > 0.5);
		assertEquals(List.of("AUC-PR:", "AUC-ROC:"), List.of(lines[1], lines[3]));
		// The ROC value must exceed 0.7.
		assertTrue(Double.parseDouble(lines[4]) > 0.7);

		// EV takes no arguments and writes AUC.txt, which is read below.
		EV.main(new String[0]);
		List<String> auc = Files.readAllLines(Paths.get("F:/download/test/0/AUC.txt"));
		assertTrue(auc.get(0).startsWith("PR AUC: ") && auc.get(1).startsWith("ROC AUC: "));
		// half of the sequences have the motif's length: one window each, which counts
		assertTrue(Double.parseDouble(auc.get(1).substring(9)) > 0.7);
	}

	@Test
	public void wrapperScoresWindowsAsItsModelScoresTheUnpackedWindow() throws Exception {
		// Twelve sequences with seed 2, so element 1 has length 18 and four window starts.
		DataSet data = data(12, 2);
		AlphabetContainer rna = data.getElementAt(0).getAlphabetContainer();
		IndependentProductDiffSM inner = motif(rna);
		IPDiffSMWrapper wrapper = new IPDiffSMWrapper(inner, W, rna);
		double[] w = new double[12];
		Arrays.fill(w, 1);
		// The wrapper's parameters are set through the thresholded model from all sequences at
		// weight 1 before any score is compared.
		new ThresholdedStrandChIPperFwd(wrapper).initializeFunction(0, false, new DataSet[] { data }, new double[][] { w });
		// The copy is rebuilt from XML and must score every window the same way.
		IPDiffSMWrapper copy = new IPDiffSMWrapper(wrapper.toXML());
		Sequence seq = data.getElementAt(1);
		for (int p = 0; p <= 3; p++) {
			Sequence unpacked = IPDiffSMWrapper.getUnpackedSequenceForIPDiffSM(seq, p, W);
			// Scoring at start p must equal the inner model's score of the sequence unpacked at p.
			assertEquals(inner.getLogScoreFor(unpacked), wrapper.getLogScoreFor(seq, p), 1e-9);
			assertEquals(wrapper.getLogScoreFor(seq, p), copy.getLogScoreFor(seq, p), 1e-9);
			// The profile annotation is cut to the window, so unpacking the cut window at 0 must
			// give the same sequence as unpacking the whole sequence at p.
			ReferenceSequenceAnnotation cut = SlimDimontTool.splitRefSeqAnno(seq, (ReferenceSequenceAnnotation) seq.getAnnotation()[2], p, W);
			Sequence window = seq.getSubSequence(p, W).annotate(false, cut);
			assertEquals(unpacked.toString(), IPDiffSMWrapper.getUnpackedSequenceForIPDiffSM(window, 0, W).toString());
		}
	}
}
