/*
 * Tests the inhomogeneous parsimonious Markov model. Training is checked on data with one known
 * dependency, and sampled parameters are checked for saving, parsing back, XML round trips and
 * seeded draws. The test also checks what TestInhPMM prints on a sites file, and the partitions of
 * the DNA alphabet built from its symbol sets. assertLeavesSumToOne reads the sparse
 * representation format and requires each leaf's probabilities to sum to 1.
 */
package projects.pmmsampling.models.variableStructure.parsimonious.dataStructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import projects.pmmsampling.main.TestInhPMM;
import projects.pmmsampling.models.variableStructure.parsimonious.inhomogeneous.InhParsMMParameterSet;
import projects.pmmsampling.models.variableStructure.parsimonious.inhomogeneous.InhomogeneousParsimoniousMarkovModel;

public class ParsimoniousModelTest {

	/**
	 * The DNA alphabet shared by every model and data set below.
	 */
	private static final AlphabetContainer DNA = new AlphabetContainer(DNAAlphabet.SINGLETON);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Position 1 is the complement of position 0; position 2 takes every symbol after each pair. */
	private static DataSet dependentData() throws Exception {
		ArrayList<Sequence> seqs = new ArrayList<Sequence>();
		// 5 repeats of 16 sequences, 80 in all. Position 1 is fixed by position 0, while position
		// 2 runs through all four bases.
		for (int r = 0; r < 5; r++) {
			for (int a = 0; a < 4; a++) {
				for (int c = 0; c < 4; c++) {
					seqs.add(new ArbitrarySequence(DNA, null, "" + "ACGT".charAt(a) + "TGCA".charAt(a) + "ACGT".charAt(c), ""));
				}
			}
		}
		return new DataSet("dependent", seqs);
	}

	private static InhomogeneousParsimoniousMarkovModel model() {
		// A model over three positions, with a byte setting of 2.
		return new InhomogeneousParsimoniousMarkovModel(new InhParsMMParameterSet(DNA, 3, (byte) 2, 1, 0));
	}

	private static void assertLeavesSumToOne(String rep) {
		// Trees are split on '&' and leaves on ';'. Each leaf holds a label before ':' and
		// comma-separated probabilities after it.
		for (String tree : rep.split("&")) {
			for (String leaf : tree.split(";")) {
				double sum = 0;
				for (String p : leaf.split(":")[1].split(",")) {
					sum += Double.parseDouble(p);
				}
				assertEquals(leaf, 1, sum, 1e-9);
			}
		}
	}

	@Test
	public void testInhPMMPrintsTrainedAndDrawnParameters() throws Exception {
		// TestInhPMM reads this path. A file is written only if none exists, and it is deleted
		// again afterwards.
		File file = new File("/home/user/data/CEBP/CEBPsites.txt");
		boolean created = !file.exists();
		if (created) {
			file.getParentFile().mkdirs();
			StringBuilder sites = new StringBuilder("# made-up sites\n");
			Random r = new Random(1);
			for (int i = 0; i < 40; i++) {
				char c = "ACGT".charAt(r.nextInt(4));
				// Every site is TT, a random base, its complement, then GCAA, which gives a width
				// of 8.
				sites.append("TT").append(c).append("TGCA".charAt("ACGT".indexOf(c))).append("GCAA\n");
			}
			Files.write(file.toPath(), sites.toString().getBytes());
		}
		int width = Files.readAllLines(file.toPath()).get(1).trim().length();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			TestInhPMM.main(new String[0]);
		} finally {
			System.setOut(out);
			if (created)
				file.delete();
		}
		String[] lines = buffer.toString().split("\n");
		// Seven lines are expected. Those at indices 2, 4 and 6 are numbers, and the rest are
		// parameter representations with one tree per site position.
		assertEquals(7, lines.length);
		for (int i = 0; i < 7; i++) {
			if (i % 2 == 0 && i > 0) {
				assertFalse(Double.isNaN(Double.parseDouble(lines[i])));
			} else {
				assertEquals(width, lines[i].split("&").length);
				assertLeavesSumToOne(lines[i]);
			}
		}
		// The first two representations must differ.
		assertNotEquals(lines[0], lines[1]);
	}

	@Test
	public void trainedTreesSplitOnlyWhereAPositionDepends() throws Exception {
		InhomogeneousParsimoniousMarkovModel model = model();
		model.train(dependentData(), null);
		// Position 0 has no parents. Position 1 splits into one leaf per preceding base. Position
		// 2 keeps all 16 contexts in one leaf because it does not depend on them.
		assertEquals("X0\nX1(A,C,G,T)\nX2(ACGT(ACGT))\n", model.getTreeStructures());
		assertLeavesSumToOne(model.getSparseParameterRepresentation());
		// A sampled draw with seed 3 must still leave valid distributions.
		model.drawParameters(dependentData(), null, 3);
		assertLeavesSumToOne(model.getSparseParameterRepresentation());
	}

	@Test
	public void savedDrawsParseBackAndOneSeedGivesOneDraw() throws Exception {
		DataSet data = dependentData();
		InhomogeneousParsimoniousMarkovModel model = model();
		File file = tmp.newFile();
		// Sampling output goes to this file. Each save writes one line, and two saves give two
		// lines once sampling has stopped.
		model.initForSampling(file.getPath());
		model.drawParameters(data, null, 7);
		String first = model.getSparseParameterRepresentation();
		double prior = model.getLogPriorTerm();
		model.saveCurrentParametersToFile();
		model.drawParameters(data);
		model.saveCurrentParametersToFile();
		model.samplingStopped();
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(2, lines.size());
		assertNotEquals(lines.get(0), lines.get(1));

		InhomogeneousParsimoniousMarkovModel other = model();
		// parse expects an index and a tab before the saved line.
		other.parse("0\t" + lines.get(0));
		assertEquals(first, other.getSparseParameterRepresentation());
		assertEquals(prior, other.getLogPriorTerm(), 1e-9);
		// An XML round trip must keep the drawn parameters.
		assertEquals(first, new InhomogeneousParsimoniousMarkovModel(other.toXML()).getSparseParameterRepresentation());

		// Drawing again with seed 7 reproduces the first draw exactly.
		model.drawParameters(data, null, 7);
		assertEquals(first, model.getSparseParameterRepresentation());

		// The GraphViz text must contain a labelled edge for position 1.
		assertTrue(model.getGraphViz().contains("p1n0 -> p1n1 [label="));
		assertEquals(3, model.getTreeStructures().split("\n").length);
	}

	@Test
	public void partitionsOfDNAUnderSizeConstraints() throws Exception {
		// 15 symbol sets, the non-empty subsets of the four bases, 2^4 − 1.
		TreeSet<SymbolSet> sets = SymbolSet.createSymbolSets(DNAAlphabet.SINGLETON);
		assertEquals(15, sets.size());
		TreeSet<Partition> all = new PartitionSet(sets).getPartition();
		// A set of four bases has 15 partitions.
		assertEquals(15, all.size());
		int merged = 0;
		for (Partition p : all) {
			assertTrue(p.toString(), p.isValidPartition());
			merged += p.getNumberOfMergedNodes();
		}
		// one set of 4, four 3+1, three 2+2 with two merged sets each, six 2+1+1
		assertEquals(1 + 4 + 3 * 2 + 6, merged);
		// all singletons, six with one pair, three with two pairs
		assertEquals(10, new PartitionSet(sets, 2, 0).getPartition().size());
		// With the first limit lowered to 1, only the all-singleton partition remains.
		assertEquals(1, new PartitionSet(sets, 1, 0).getPartition().size());
	}
}
