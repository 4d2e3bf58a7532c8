/*
 * Reads RNA sequences and numeric profiles from two files and joins them into one DataSet. Each
 * sequence gets its profile attached as a continuous ArbitrarySequence in a reference annotation
 * named "sequence profile". The i-th profile line goes to the i-th sequence. With dir false,
 * values are log-transformed relative to 0.2. With dir true, negative values are set to zero and
 * the four rows are interleaved by position. Read and build errors are printed rather than thrown,
 * which can leave getCombinedSeqs returning null.
 */
package ZalnoNex;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.EmptyDataSetException;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.GenericComplementableDiscreteAlphabet;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.WrongSequenceTypeException;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.jstacs.data.sequences.annotation.SplitSequenceAnnotationParser;
import de.jstacs.io.SparseStringExtractor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class RNACompMotif {

	private DataSet combinedSeqs;

	public RNACompMotif(String seqdatadir, String profiledir, boolean dir) {
		AlphabetContainer alphc = null;
		try {
			alphc = new AlphabetContainer(
					new GenericComplementableDiscreteAlphabet(true, new String[] { "A", "U", "C", "G" }, new int[] { 1, 0, 3, 2 }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataSet seqdata = readDataSet(seqdatadir, alphc);
		ArrayList<double[]> profiles = readProfiles(profiledir);
		// raw is passed as false, so the non-Dirichlet path always log-transforms.
		getCombinedDataSet(seqdata, profiles, false, dir);

	}

	private void getCombinedDataSet(DataSet seqdata, ArrayList<double[]> profiles, boolean raw, boolean dir) {

		DataSet output = null;
		Sequence[] seqs = seqdata.getAllElements();
		if (dir == false) {
			// The profile file must hold at least as many data lines as there are sequences.
			for (int i = 0; i < seqs.length; i++) {
				seqs[i] = constructCombinedSequence(seqs[i], profiles.get(i), raw);
			}
		} else {
			for (int i = 0; i < seqs.length; i++) {
				seqs[i] = constructCombinedSequenceforDirichlet(seqs[i], profiles.get(i));
			}
		}
		try {
			output = new DataSet("combined Seqs", seqs);
		} catch (WrongAlphabetException | EmptyDataSetException e) {
			e.printStackTrace();
		}
		combinedSeqs = output;

	}

	private Sequence constructCombinedSequenceforDirichlet(Sequence seq1, double[] profile) {
		double[] nprofile=new double[profile.length];
	
		for (int i=0;i<profile.length;i++) {
			// Clamps in place, so the array held in the profiles list changes too.
			if (profile[i]<0) {
				profile[i]=0;
			}
		}
		// interleave the four profile rows position by position
		int npcounter=0;
		for (int i=0;i<seq1.getLength();i++) {
			for (int d=0;d<4;d++) {
				// For length 3, the input a0 a1 a2 b0 b1 b2 c0 c1 c2 d0 d1 d2 becomes a0 b0 c0 d0
				// a1 b1 c1 d1 and so on. Any entries past 4L stay 0.
				nprofile[npcounter+d]=profile[i+seq1.getLength()*d];
			}
			npcounter+=4;
		}
		
		ReferenceSequenceAnnotation ref = new ReferenceSequenceAnnotation("sequence profile",
				constructProfileSeq(nprofile));
		Sequence seq = seq1.annotate(true, ref);
		return seq;
	}

	private Sequence constructCombinedSequence(Sequence seq1, double[] profile, boolean raw) {
		if (raw==true) {
			for (int i=0;i<profile.length;i++) {
				if (profile[i]<0) {
					profile[i]=0;
				}
			}
		}else {
			for (int i=0;i<profile.length;i++) {
				// Each value becomes log(p / 0.2): p = 0.2 gives 0 and p = 1 gives about 1.609.
				// Values of zero or below take log(1e-6 / 0.2), about -12.206.
				double cons=Math.log(0.2);
				if(profile[i]<=0) {
					profile[i]=Math.log(0.000001)-cons;
				}else {
					profile[i]=Math.log(profile[i])-cons;
				}
				
			}
		}
		ReferenceSequenceAnnotation ref = new ReferenceSequenceAnnotation("sequence profile",
				constructProfileSeq(profile));
		Sequence seq = seq1.annotate(true, ref);

		return seq;
	}

	private Sequence constructProfileSeq(double[] profile) {
		Sequence profileseq = null;
		try {
			// Values outside plus or minus 1e7 make this throw; the profile is then printed and
			// null is returned.
			profileseq = new ArbitrarySequence(new AlphabetContainer(new ContinuousAlphabet(-10000000, 10000000, false)),
					profile);
		} catch (WrongAlphabetException e) {
			System.out.println(Arrays.toString(profile));
			e.printStackTrace();
		} catch (WrongSequenceTypeException e) {

			e.printStackTrace();
		}
		return profileseq;
	}

	private ArrayList<double[]> readProfiles(String profiledir) {
		ArrayList<double[]> out = new ArrayList<double[]>();
		try (BufferedReader br = new BufferedReader(new FileReader(profiledir))) {
			String line;
			while ((line = br.readLine()) != null) {
				// Lines containing ">" are skipped as headers. Every other line is one profile of
				// numbers separated by whitespace.
				if (!line.contains(">")) {
					String[] split = line.split("\\s");
					double[] profile = new double[split.length];
					for (int i = 0; i < profile.length; i++) {
						profile[i] = Double.valueOf(split[i]);
					}
					out.add(profile);
				}
			}
			return out;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	private DataSet readDataSet(String datasetdir, AlphabetContainer con) {
		DataSet seqdata = null;
		try {
			// Entries start at '>'. Header annotations are split on ":" and ";" by the parser.
			seqdata = new DataSet(con, new SparseStringExtractor(datasetdir, '>', new SplitSequenceAnnotationParser(":", ";")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seqdata;
	}

	public DataSet getCombinedSeqs() {
		return combinedSeqs;
	}

	public static void main(String[] args) {
		// Builds the combined set from fixed training paths.
		RNACompMotif test = new RNACompMotif("H:/aktuell/Master Praxis/RNAComp/traindat/trainseqs/0.fa",
				"H:/aktuell/Master Praxis/RNAComp/traindat/trainprofiles/0.fa", false);
		test.getCombinedSeqs();

	}

}
