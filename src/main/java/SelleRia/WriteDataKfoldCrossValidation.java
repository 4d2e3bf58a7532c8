/*
 * Turns the records read by ShapeIn into Jstacs sequences and writes k-fold cross-validation
 * splits for each input file. Each record becomes DNA letters followed by continuous shape values,
 * with its score kept in an annotation. Each file's data set is cut into k parts. For each part,
 * that part is saved as the test set and the union of the other parts as the training set, in a
 * directory named after the file's identifier.
 */
package SelleRia;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.data.sequences.annotation.SequenceAnnotationParser;
import de.jstacs.data.sequences.annotation.SimpleSequenceAnnotationParser;
import de.jstacs.results.CategoricalResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class WriteDataKfoldCrossValidation 
{
	private String[] identifier;
	private ArrayList<ArrayList<Shape>> data;
	
	public WriteDataKfoldCrossValidation(String path, int numberfiles, int k) throws Exception 
	{
		data = new ArrayList<>();
		
		readData(path, numberfiles);
		
		for (int f = 0; f < data.size(); f++) 
		{
			System.out.println("file: " + f);
			ArrayList<Shape> currfile = data.get(f);
			
			// Layout comes from the first record, so all records of a file need the same M-word
			// length and shape count; an empty file fails here.
			AlphabetContainer alphc = createAlphabetContainer(currfile.get(0).getMword().length(), currfile.get(0).getShapevals().length);
						
			Sequence[] seqs = new ArbitrarySequence[currfile.size()];
			
			for (int i = 0; i < currfile.size(); i++) 
			{
				Shape sh = currfile.get(i);
				seqs[i] = constructSeq(sh.getMword(), sh.getShapevals(), alphc, sh.getScore());
			}
			
			DataSet set = new DataSet("seqs", seqs);
			
			DataSet[] sets = set.partition(DataSet.PartitionMethod.PARTITION_BY_NUMBER_OF_ELEMENTS, k);
			
			SequenceAnnotationParser pars = new SimpleSequenceAnnotationParser();
			
			for (int i = 0; i < sets.length; i++) 
			{
				// The mask drops only part i, so with k = 10 and i = 2, parts 0, 1 and 3 to 9 form
				// the training set.
				boolean[] in = new boolean[sets.length];
				Arrays.fill(in, true);
				in[i] = false;
				
				DataSet test = sets[i];
				DataSet train = DataSet.union(sets, in);
								
				String dir = "/home/exampleuser/Desktop/" + identifier[f];
				
				new File(dir).mkdirs();
				
				test.save(new FileOutputStream(dir + "/test" + (i+1) + ".fa"), '>', pars);
				train.save(new FileOutputStream(dir + "/train" + (i+1) + ".fa"), '>', pars);
			}
		}
	}
	
	public AlphabetContainer createAlphabetContainer(int mwordlength, int shapelength) 
	{
		// Position d uses alphabet 0 (DNA) while d < mwordlength and alphabet 1 (continuous, -100
		// to 100) after that. A 6-letter M-word with 40 shape values gives positions 0–5 DNA and
		// 6–45 continuous.
		Alphabet[] alphs = { DNAAlphabet.SINGLETON, new ContinuousAlphabet(-100,100,true)};
		
		int[] assignment = new int[mwordlength + shapelength];
		
		for (int d = 0; d < assignment.length; d++) 
		{
			if (d < mwordlength) 
			{
				assignment[d] = 0;
			}
			else 
			{
				assignment[d] = 1;
			}
		}
		
		return new AlphabetContainer(alphs, assignment);
	}
	
	public ArbitrarySequence constructSeq(String mword, double[] shapes, AlphabetContainer alphc, double score) 
	{		
		// A comma follows every character but the last, and the array loses brackets and spaces,
		// so "ACG" with {0.1, -0.2} becomes "A,C,G,0.1,-0.2".
		String seq = mword.replaceAll(".(?!$)", "$0,") + "," + Arrays.toString(shapes).replaceAll("[\\[|\\]|\\s]", "");
		
		ArbitrarySequence res = null;
		SequenceAnnotation anno = null;
		
		try 
		{
			// The score travels as the text of a CategoricalResult; if construction throws, null
			// is returned.
			anno = new SequenceAnnotation("unparsed comment line", "", new CategoricalResult("", "", String.valueOf(score)));
			res = new ArbitrarySequence(alphc, new SequenceAnnotation[] {anno}, seq, ",");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return res;
	}
	
	public void readData(String path, int numberfiles) 
	{
		ShapeIn data = new ShapeIn(path, numberfiles);
		identifier = data.getIdentifier();
		this.data = data.getData();
	}
	
	public static void main(String[] args) 
	{
		// Resolves the data directory from the grandparent of the working directory, then uses at
		// most 300 files and 10 folds.
		String path = new File("").getAbsoluteFile().getParentFile().getParent() + "/Data/DNA-Shape2";
		
		try 
		{
			new WriteDataKfoldCrossValidation(path, 300, 10);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
