/*
 * JUnit tests that write input files under fixed directories, run programs of this package
 * (ShapeIO, WriteDataKfoldCrossValidation, WriteRFile and Test), and check the files they write or
 * the text that TestFiles.output returns for the call. The TestFiles helpers write, merge and
 * delete the files. The first two tests remove what they made in finally blocks.
 */
package SelleRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.SimpleSequenceAnnotationParser;
import de.jstacs.io.SparseStringExtractor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataJobsTest {

	/**
	 * The root under which the shape test places its inputs and looks for ShapeIO's output.
	 */
	static final String DATA = "/media/exampleuser/INTENSO/aktuell/Master Praxis/Data/";
	/**
	 * The file-name suffix of each of the eight feature files, in the same order as COUNTS.
	 */
	static final String[] CODES = { "00010000000", "00001000000", "00000100000", "00000010000", "00000001000", "00000000100",
			"00000000010", "00000000001" };
	/** encoded values per feature for 6-mers; with noise each line gets 6 values */
	static final int[] COUNTS = { 2, 3, 2, 3, 1, 2, 1, 2 };

	@Test
	public void shapeIOMergesWithAndWithoutNoiseAndShapeInReadsBack() throws Exception {
		Path mw = TestFiles.write(Paths.get(DATA + "DNA-Shape/data-files(M-word scores)/unittf.txt"), "ACGTAC 0.53 12\nTTGCAA 0.1 3\n");
		List<Path> created = new ArrayList<>(List.of(mw));
		double sum = 0;
		for (int f = 0; f < 8; f++) {
			StringBuilder sb = new StringBuilder();
			for (int line = 0; line < 2; line++) {
				sb.append("x ").append(line);
				for (int j = 0; j < COUNTS[f]; j++) {
					sb.append(' ').append(f * 10 + j + line * 0.5);
					sum += line == 0 ? f * 10 + j : 0;
				}
				sb.append('\n');
			}
			created.add(TestFiles.write(Paths.get(DATA + "DNA-Shape/encoded-files(shape-features)/unittf." + CODES[f] + ".txt"), sb.toString()));
		}
		Files.createDirectories(Paths.get(DATA + "DNA-Shape2"));
		Files.createDirectories(Paths.get(DATA + "DNA-Shape3"));
		try {
			// With argument 0, ShapeIO is expected to print 8 and to write the merged file without
			// noise into DNA-Shape3.
			assertEquals("8", TestFiles.output(() -> ShapeIO.main(new String[] { "0" })).trim());
			Path plain = Paths.get(DATA + "DNA-Shape3/unittf.txt");
			created.add(plain);
			ShapeIn in = new ShapeIn(plain.toString());
			assertEquals("unittf", in.getIdentifier()[0]);
			Shape first = in.getData().get(0).get(0);
			assertEquals("ACGTAC", first.getMword());
			assertEquals(0.53, first.getScore(), 0);
			assertEquals(12, first.getFreq());
			assertEquals(16, first.getShapevals().length);
			assertEquals(sum, Arrays.stream(first.getShapevals()).sum(), 1e-9);
			assertEquals("TTGCAA", in.getData().get(0).get(1).getMword());

			assertEquals("8", TestFiles.output(() -> ShapeIO.main(new String[] { "1" })).trim());
			Path noisy = Paths.get(DATA + "DNA-Shape2/unittf.txt");
			created.add(noisy);
			for (String line : Files.readAllLines(noisy)) {
				if (line.startsWith("1st-MGW") || line.startsWith("2nd-Roll")) {
					String[] t = line.split(" ");
					// Each noisy line is its label and six values. The floor below accepts both 50
					// and the second record's 50.5.
					assertEquals(7, t.length);
					// the encoded values stand after the leading noise: two for MGW, one for Roll
					assertEquals(line.startsWith("1st") ? 0 : 50, Math.floor(Double.parseDouble(t[line.startsWith("1st") ? 3 : 2])), 0);
				}
			}
			ShapeIn noisyIn = new ShapeIn(DATA + "DNA-Shape2", 5);
			assertEquals(2, noisyIn.getData().get(0).size());
			// With noise each of the 8 features gives 6 values per record, so 8 × 6 = 48.
			assertEquals(48, noisyIn.getData().get(0).get(1).getShapevals().length);
		} finally {
			// Only the listed files are removed; the created directories remain.
			for (Path p : created) {
				Files.deleteIfExists(p);
			}
		}
	}

	@Test
	public void kfoldFilesHoldEachRecordOnceAsTestAndReadBack() throws Exception {
		Path dir = Paths.get("kfold-in");
		TestFiles.write(dir.resolve("kfoldtf.txt"), TestFiles.merged("kfoldtf", 10, 4, 3));
		Path out = Paths.get("/home/exampleuser/Desktop/kfoldtf");
		try {
			new WriteDataKfoldCrossValidation(dir.toString(), 1, 3);
			List<Shape> shapes = new ShapeIn(dir.toString(), 1).getData().get(0);
			int[] inTest = new int[shapes.size()], inTrain = new int[shapes.size()];
			// Positions 0 to 3 use the DNA alphabet and positions 4 to 35 the continuous one,
			// which fits the four-base word and the 32 shape values that indexOf compares.
			int[] assign = new int[36];
			Arrays.fill(assign, 4, 36, 1);
			AlphabetContainer con = new AlphabetContainer(new Alphabet[] { DNAAlphabet.SINGLETON, new ContinuousAlphabet(-100, 100, false) }, assign);
			for (int i = 1; i <= 3; i++) {
				for (String kind : new String[] { "test", "train" }) {
					String file = out.resolve(kind + i + ".fa").toString();
					DataSet set = new DataSet(con, new SparseStringExtractor(file, '>', new SimpleSequenceAnnotationParser()), " ");
					for (Sequence s : set.getAllElements()) {
						int n = indexOf(shapes, s);
						(kind.equals("test") ? inTest : inTrain)[n]++;
						// The first result of the first annotation must hold the record's score as
						// text.
						assertEquals(String.valueOf(shapes.get(n).getScore()), s.getAnnotation()[0].getResultAt(0).getValue());
					}
				}
			}
			// With three folds, every record must appear in exactly one test file and in the other
			// two train files.
			for (int n = 0; n < shapes.size(); n++) {
				assertEquals(1, inTest[n]);
				assertEquals(2, inTrain[n]);
			}
		} finally {
			TestFiles.delete(out);
		}
	}

	private static int indexOf(List<Shape> shapes, Sequence s) {
		for (int n = 0; n < shapes.size(); n++) {
			Shape sh = shapes.get(n);
			// The sequence prints its symbols separated by spaces, so "ACGT" must match the prefix
			// "A C G T ". The shape values are then compared for exact equality.
			boolean same = s.toString().startsWith(String.join(" ", sh.getMword().split("")) + " ");
			for (int j = 0; j < 32; j++) {
				same &= s.continuousVal(4 + j) == sh.getShapevals()[j];
			}
			if (same) {
				return n;
			}
		}
		throw new AssertionError("not an input record: " + s);
	}

	@Test
	public void writeRFileTabulatesMeansCorrelationsAndWeightSpread() throws Exception {
		String res = "H:/aktuell/Master Praxis/results/";
		// Removes results of earlier runs first, so that only the files written below reach the
		// tables.
		TestFiles.delete(Paths.get("H:"));
		// Only the "mean:" line counts: mX gets 0.7, not the per-fold values 0.5 and 0.9. tfB has
		// no files and mY no pearson file, which gives NaN.
		TestFiles.write(Paths.get(res + "tfA/mX/aucroc.txt"), "0.5\n0.9\nmean: 0.7\nsd: 0.2\n");
		TestFiles.write(Paths.get(res + "tfA/mY/aucroc.txt"), "mean: 0.8\n");
		TestFiles.write(Paths.get(res + "tfA/mX/pearsoncorrelation.txt"), "pearson:0.25\n");
		StringBuilder w = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			w.append("weight ").append(i).append(':').append(i).append('\n');
		}
		TestFiles.write(Paths.get(res + "tfA/mX/weightsums.txt"), w.toString());
		Files.createDirectories(Paths.get(res + "tfB/mX"));
		WriteRFile.main(new String[0]);
		String dir = "H:/aktuell/Master Praxis/";
		assertEquals(List.of("mX     mY", "tfA    0.7     0.8", "tfB    NaN     NaN"), Files.readAllLines(Paths.get(dir + "Rtableaucroc.txt")));
		assertEquals("tfA    0.25     NaN", Files.readAllLines(Paths.get(dir + "Rtablepearsoncorrelation.txt")).get(1));
		String sd = Files.readAllLines(Paths.get(dir + "Rtableweightsums.txt")).get(1).split("\\s+")[1];
		// Sample standard deviation of the weights 1 to 10: the squared deviations from 5.5 add up
		// to 82.5, 82.5/9 = 9.1667, and its square root is 3.0277.
		assertEquals(3.0277, Double.parseDouble(sd), 1e-4);
		assertTrue(Files.readAllLines(Paths.get(dir + "missingmodels.txt")).contains("tfB    mY"));
	}

	@Test
	public void sequenceDemoPrintsAnnotationAndReverseComplements() throws Exception {
		// Qualified because org.junit.Test is imported.
		String[] lines = TestFiles.output(() -> SelleRia.Test.main(new String[0])).split("\n");
		assertEquals("AAGTCACGTGACTT", lines[0]);
		assertTrue(lines[1].contains("test") && lines[1].contains("AAGTCACGTGACTT"));
		assertEquals(List.of("", "TestDatensatz", "AAGTCACGTGACTT", "TTTTT"), List.of(lines).subList(2, 6));
	}
}
