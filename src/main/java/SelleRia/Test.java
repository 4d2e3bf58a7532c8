/*
 * Exercises Jstacs sequence handling by hand. It builds two DNA sequences and attaches a reference
 * annotation with numerical results to the first. It then prints that annotation, the annotation
 * of a two-sequence data set and the set's reverse complements.
 */
package SelleRia;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.DNAAlphabetContainer;
import de.jstacs.data.sequences.ByteSequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.jstacs.results.NumericalResult;
import de.jstacs.results.NumericalResultSet;

import java.util.ArrayList;
import java.util.LinkedList;

public class Test 
{
	public static void main(String[] args) 
	{
		String testseq = "AAGTCACGTGACTT";
		String testseq2 = "AAAAA";
		
		try 
		{
			AlphabetContainer alphc = DNAAlphabetContainer.SINGLETON;
			
			ByteSequence bseq1 = new ByteSequence(alphc, testseq);
			ByteSequence bseq2 = new ByteSequence(alphc, testseq2);
						
			ArrayList<Sequence> ds = new ArrayList<>();
			
			LinkedList<NumericalResult> pos = new LinkedList<>();
			pos.add(new NumericalResult("1", "", 0.0));
			pos.add(new NumericalResult("2", "", 0.0));
			pos.add(new NumericalResult("3", "", 1.98757764605813));
			pos.add(new NumericalResult("4", "", 4.55579595276245));
			pos.add(new NumericalResult("5", "", 7.05701726016144));
			pos.add(new NumericalResult("6", "", 6.38704726710813));
			pos.add(new NumericalResult("7", "", 4.46646662035534));
			pos.add(new NumericalResult("8", "", 4.46646662035534));
			
			NumericalResultSet anno = new NumericalResultSet(pos);
			
			// Uses the first three results of pos; anno3 takes the next three.
			ReferenceSequenceAnnotation anno2 = new ReferenceSequenceAnnotation("test", bseq1, pos.get(0), pos.get(1), pos.get(2));
			ReferenceSequenceAnnotation anno3 = new ReferenceSequenceAnnotation("test", bseq1, pos.get(3), pos.get(4), pos.get(5));
			
			System.out.println(anno2.getReferenceSequence());
			
			// The annotated sequence is held in bseq4, while the data set below is built from
			// bseq1 and bseq2.
			Sequence<Byte> bseq4 = bseq1.annotate(true, anno2);
			System.out.println(bseq4.getAnnotation()[0]);
			
			ds.add(bseq1);
			ds.add(bseq2);
			
			DataSet data = new DataSet("TestDatensatz", ds);
			
			System.out.println();
			System.out.println(data.getAnnotation());
			
			// Both sequences use the DNA alphabet. "AAAAA" comes back as "TTTTT", and testseq
			// comes back unchanged because reversing "AAGTCACGTGACTT" and complementing it gives
			// the same string.
			Sequence[] rc = data.getReverseComplementaryDataSet().getAllElements();
			for (int i = 0; i < rc.length; i++) 
			{
				System.out.println(rc[i]);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
