/*
 * Checks that RNACompMotif joins FASTA sequences whose headers carry seq and signal fields with
 * per-sequence profile rows. Each joined sequence keeps the header fields as annotations and gets
 * a reference annotation holding the profile. With the flag false, the profile becomes log ratios;
 * with the flag true, the test expects values read across rows and negative values set to 0.
 */
package ZalnoNex;

import static org.junit.Assert.assertEquals;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class RNACompMotifTest {

	@Test
	public void profilesBecomeLogRatioOrDirichletReferenceAnnotations() throws Exception {
		// The header fields become annotations: type "seq" with the id, then type "signal" with
		// its value as text.
		Path seqs = Files.writeString(Files.createTempFile("seqs", ".fa"), ">seq:a1;signal:2.5\nAUGC\n>seq:a2;signal:-1\nGGCA\n");
		StringBuilder prof = new StringBuilder();
		for (int s = 0; s < 2; s++) {
			prof.append(">p").append(s).append('\n');
			for (int i = 0; i < 20; i++) {
				// Each profile line holds 20 values: 0.2, then -0.5, then 0.01·(i + s). For
				// example, p1 has 0.04 at index 3.
				prof.append(i == 0 ? "" : " ").append(i == 0 ? "0.2" : i == 1 ? "-0.5" : String.valueOf(0.01 * (i + s)));
			}
			prof.append('\n');
		}
		Path profiles = Files.writeString(Files.createTempFile("profiles", ".fa"), prof.toString());

		DataSet data = new RNACompMotif(seqs.toString(), profiles.toString(), false).getCombinedSeqs();
		assertEquals(2, data.getNumberOfElements());
		Sequence second = data.getElementAt(1);
		assertEquals("GGCA", second.toString());
		assertEquals("seq", second.getAnnotation()[0].getType());
		assertEquals("a2", second.getAnnotation()[0].getIdentifier());
		assertEquals("signal", second.getAnnotation()[1].getType());
		assertEquals("-1", second.getAnnotation()[1].getIdentifier());
		// The profile is found by the annotation type "reference" and the identifier "sequence
		// profile".
		Sequence ref = ((ReferenceSequenceAnnotation) second.getSequenceAnnotationByTypeAndIdentifier("reference", "sequence profile"))
				.getReferenceSequence();
		// 20 values for a sequence of four bases, five per base.
		assertEquals(20, ref.getLength());
		assertEquals(0, ref.continuousVal(0), 1e-12);
		// Each value is compared with the first as log(v) − log(0.2). The negative -0.5 is first
		// replaced by 1e-6, and index 0 gives 0.
		assertEquals(Math.log(1e-6) - Math.log(0.2), ref.continuousVal(1), 1e-12);
		assertEquals(Math.log(0.04) - Math.log(0.2), ref.continuousVal(3), 1e-12);

		Sequence dir = new RNACompMotif(seqs.toString(), profiles.toString(), true).getCombinedSeqs().getElementAt(0);
		// Annotation index 2 is the reference, after the seq and signal annotations.
		Sequence inter = ((ReferenceSequenceAnnotation) dir.getAnnotation()[2]).getReferenceSequence();
		// four rows of length 4 interleaved position by position, negative values set to 0
		assertEquals(0.2, inter.continuousVal(0), 1e-12);
		// Output index 1 takes input index 4 (0.04) and index 2 takes input index 8 (0.08). Index
		// 4 takes input index 1 (-0.5, set to 0), and index 5 takes input index 5 (0.05).
		assertEquals(0.04, inter.continuousVal(1), 1e-12);
		assertEquals(0.08, inter.continuousVal(2), 1e-12);
		assertEquals(0, inter.continuousVal(4), 1e-12);
		assertEquals(0.05, inter.continuousVal(5), 1e-12);
	}
}
