/*
 * Tests ModelTrain in four ways. The first test trains all fourteen model type numbers through
 * main on a cross-validation fold and checks the saved classifier's parts and its scores on the
 * held-out fold. The argument checks of main run in a child JVM, so its exit code and printed
 * message can be captured. The per-file and per-folder constructors are checked for where they
 * write and for ranking high-signal entries first. The Gaussian-network structure builder is
 * checked against hand-worked parent lists.
 */
package SelleRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.alphabets.DNAAlphabetContainer;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.ByteSequence;
import de.jstacs.data.sequences.annotation.SimpleSequenceAnnotationParser;
import de.jstacs.io.FileManager;
import de.jstacs.io.SparseStringExtractor;
import de.jstacs.sequenceScores.statisticalModels.differentiable.UniformDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.mixture.MixtureDiffSM;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ModelTrainTest {

	/**
	 * The index is the model type number. The first test, however, reads type 0's main output from
	 * the folder at index 1.
	 */
	static final String[] DIRS = { "SLim", "SLim+Constant", "SLim+Gaussnetindependent", "Uniform+Gaussnetindependent",
			"SLim+Gaussnet2dependent", "mmSlimGaussrandom", "mmSlimGausspreinit", "SLim+Gaussnetindependentfgbg",
			"mmSlimGaussindependentfgbg", "PWM+Constant", "PWM+GaussianNet", "SLim+Gaussnet3dependent", "SLim+GaussnetShapedependent",
			"SLim+Gaussnetposdependency" };

	@Test
	public void mainTrainsEveryModelTypeOnAFoldFile() throws Exception {
		Path in = TestFiles.write(Paths.get("fold-in/foldtf.txt"), TestFiles.merged("foldtf", 30, 4, 5));
		Path folds = Paths.get("/home/exampleuser/Desktop/foldtf");
		try {
			new WriteDataKfoldCrossValidation(in.getParent().toString(), 1, 2);
			// 36 positions: the four M-word bases use DNA, and the other 32 use a continuous
			// alphabet. The 32 are the eight shape labels of TestFiles times a word length of 4.
			int[] assign = new int[36];
			Arrays.fill(assign, 4, 36, 1);
			AlphabetContainer con = new AlphabetContainer(new Alphabet[] { DNAAlphabet.SINGLETON, new ContinuousAlphabet(-100, 100, false) }, assign);
			// The held-out fold is read with '>' starting each entry and values split on spaces,
			// in the layout the alphabet container above describes.
			DataSet test = new DataSet(con, new SparseStringExtractor(folds + "/test1.fa", '>', new SimpleSequenceAnnotationParser()), " ");
			Files.createDirectories(Paths.get("fold-out"));
			for (int type = 0; type <= 13; type++) {
				// The fourth argument alternates 0 and 1 with the type, and the type number is
				// also passed as the last argument, which names the output and XML files.
				ModelTrain.main(new String[] { folds + "/train1.fa", "" + type, "fold-out", "" + type % 2, "0.5", "1", "" + type });
				String dir = "fold-out/" + DIRS[type == 0 ? 1 : type] + "/";
				// The log output<type>.txt must reach its "end: " line.
				assertTrue(Files.readString(Paths.get(dir + "output" + type + ".txt")).contains("end: "));
				GenDisMixClassifier cl = new GenDisMixClassifier(FileManager.readFile(dir + type + ".xml"));
				// Only types 5, 6 and 8 are expected to have a mixture as the first class's score,
				// and only type 6 the custom mixture.
				assertEquals(type == 5 || type == 6 || type == 8, cl.getDifferentiableSequenceScore(0) instanceof MixtureDiffSM);
				assertEquals(type == 6, cl.getDifferentiableSequenceScore(0) instanceof CustomMixtureDiffSM);
				// Types 7 and 8 are the only ones expected to use the same score class for both
				// classes.
				assertEquals(type == 7 || type == 8, cl.getDifferentiableSequenceScore(0).getClass() == cl.getDifferentiableSequenceScore(1).getClass());
				// Every held-out entry must get a finite score.
				assertTrue(Arrays.stream(cl.getScores(test)).allMatch(Double::isFinite));
			}
		} finally {
			// The fold folder is deleted even when an assertion fails.
			TestFiles.delete(folds);
		}
	}

	@Test
	public void mainRejectsBadArgumentsWithItsMessages() throws Exception {
		// ok names an existing empty temporary file and out the existing temp directory, so each
		// call below breaks exactly one argument.
		String ok = Files.createTempFile("fold", ".fa").toString(), out = System.getProperty("java.io.tmpdir");
		assertEquals("Input does not exist", run("missing.fa", "1", out, "0", "0.1", "1", "1"));
		// Type 14 is past the last type, and main is expected to exit with 1 without printing
		// anything.
		assertEquals("", run(ok, "14", out, "0", "0.1", "1", "1"));
		assertEquals("Output directory does not exist", run(ok, "1", "missing-dir", "0", "0.1", "1", "1"));
		// A sixth argument of 0 is rejected with this message.
		assertEquals("args6 must be greater than 1 and smaller than the amount of cpu cores", run(ok, "1", out, "0", "0.1", "0", "1"));
		// A negative last argument is rejected.
		assertEquals("k must be bigger than 0", run(ok, "1", out, "0", "0.1", "1", "-1"));
	}

	/**
	 * Runs ModelTrain.main in its own JVM, which must exit with 1; returns what it printed.
	 */
	private static String run(String... args) throws Exception {
		// Four leading slots hold the java binary, -cp, the class path and the main class; the
		// test's arguments follow them.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "SelleRia.ModelTrain";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Standard error is merged into standard output, so a message is captured whichever stream
		// it is printed to.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe before
		// exiting.
		String printed = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals(1, p.waitFor());
		return printed;
	}

	@Test
	public void perFileTrainingRanksHighSignalsFirst() throws Exception {
		// 60 entries of four bases with seed 7 give enough high and low entries to compare their
		// mean scores.
		Path file = TestFiles.write(Paths.get("per-file/ranktf.txt"), TestFiles.merged("ranktf", 60, 4, 7));
		// The per-file constructor is run with type 0 and with type 7, which write the SLim and
		// SLim+Gaussnetindependentfgbg results checked below.
		new ModelTrain(file.toString(), 0, "per-out", (byte) 20, 0.01, 1);
		new ModelTrain(file.toString(), 7, "per-out", (byte) 20, 0.01, 1);
		// every merged file of a folder, each with only one entry
		TestFiles.write(Paths.get("per-two/twoa.txt"), TestFiles.merged("twoa", 1, 4, 8));
		TestFiles.write(Paths.get("per-two/twob.txt"), TestFiles.merged("twob", 1, 4, 9));
		new ModelTrain("per-two", 2, 1, "per-out", (byte) 20, 0.5, 1);
		// The folder constructor is expected to put each file's XML beside a subfolder, named
		// after the file, that holds output.txt.
		assertTrue(new File("per-out/SLim+Constant/twoa.xml").exists() && new File("per-out/SLim+Constant/twob/output.txt").exists());
		// The shapes of the file's first and only entry group.
		List<Shape> shapes = new ShapeIn(file.toString()).getData().get(0);
		int[] assign = new int[36];
		Arrays.fill(assign, 4, 36, 1);
		// This uses the same 36-position layout as the first test, but passes true to the
		// continuous alphabet.
		AlphabetContainer con = new AlphabetContainer(new Alphabet[] { DNAAlphabet.SINGLETON, new ContinuousAlphabet(-100, 100, true) }, assign);
		for (String dir : new String[] { "SLim", "SLim+Gaussnetindependentfgbg" }) {
			assertTrue(new File("per-out/" + dir + "/ranktf/output.txt").length() > 0);
			GenDisMixClassifier cl = new GenDisMixClassifier(FileManager.readFile("per-out/" + dir + "/ranktf.xml"));
			// Only the SLim model is expected to use a uniform score for the second class.
			assertEquals(dir.equals("SLim"), cl.getDifferentiableSequenceScore(1) instanceof UniformDiffSM);
			double high = 0, low = 0;
			int highs = 0;
			for (Shape sh : shapes) {
				// For example, [1.0, 2.0] becomes " 1.0 2.0", which is appended after the spaced
				// letters of the word.
				String shape = " " + Arrays.toString(sh.getShapevals()).replaceAll("[\\[\\],]", "");
				// SLim scores the plain DNA word. The other model scores the letters and the shape
				// values together as one 36-position sequence.
				double s = dir.equals("SLim") ? cl.getScores(new DataSet("", new ByteSequence(DNAAlphabetContainer.SINGLETON, sh.getMword())))[0]
						: cl.getScores(new DataSet("", new ArbitrarySequence(con, null, String.join(" ", sh.getMword().split("")) + shape, " ")))[0];
				// High entries have scores of 5 plus a random fraction and low ones 0 plus a
				// fraction, so 3 separates the two groups.
				highs += sh.getScore() > 3 ? 1 : 0;
				high += sh.getScore() > 3 ? s : 0;
				low += sh.getScore() > 3 ? 0 : s;
			}
			// The mean score of high entries must exceed the mean of the low ones by more than 1.
			assertTrue(dir, high / highs > low / (shapes.size() - highs) + 1);
		}
	}

	@Test
	public void gaussianNetworkStructuresFollowTheirRules() throws Exception {
		Path one = TestFiles.write(Paths.get("struct/one.txt"), TestFiles.merged("one", 1, 4, 1));
		// A one-entry file is enough, because only intializeStructure is called on this instance.
		ModelTrain mt = new ModelTrain(one.toString(), 1, "struct-out", (byte) 20, 0.5, 1);
		int[][] prev = mt.intializeStructure(32, 4, 0, 2);
		// the first two positions of each block of four are independent, the others depend on the two before, nearest first
		assertArrayEquals(new int[0], prev[4]);
		assertArrayEquals(new int[0], prev[5]);
		assertArrayEquals(new int[] { 5, 4 }, prev[6]);
		assertArrayEquals(new int[] { 30, 29 }, prev[31]);
		// With mode 1, the first position of each block of four has no parents, and each later
		// position depends on up to two earlier positions of its block, nearest first. For
		// example, 5 gets {4} and 11 gets {10, 9}.
		int[][] alt = mt.intializeStructure(32, 4, 1, 3);
		assertArrayEquals(new int[] { 1, 0 }, alt[2]);
		assertArrayEquals(new int[0], alt[4]);
		assertArrayEquals(new int[] { 4 }, alt[5]);
		assertArrayEquals(new int[] { 10, 9 }, alt[11]);
		// With mode 2 and blocks of five, a position depends on the same offset in every other
		// block. Position 7 has offset 2, giving 2, 12, …, 37 without 7 itself.
		int[][] between = mt.intializeStructure(40, 5, 2, 3);
		assertArrayEquals(new int[] { 2, 12, 17, 22, 27, 32, 37 }, between[7]);
		assertArrayEquals(new int[] { 4, 9, 14, 19, 24, 29, 34 }, between[39]);
		// A prevpos of -1, or one equal to the block length 4, is expected to give 32 empty parent
		// lists.
		for (int prevpos : new int[] { -1, 4 }) {
			int[][] none = mt.intializeStructure(32, 4, 0, prevpos);
			assertEquals(32, none.length);
			assertTrue(Arrays.stream(none).allMatch(p -> p.length == 0));
		}
	}
}
