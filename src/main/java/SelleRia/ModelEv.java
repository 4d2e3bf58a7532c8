/*
 * Scores shape-annotated sequence sets with stored GenDisMix classifiers and reports PR and ROC
 * curves. readData turns the records ShapeIn reads from shpath into one DataSet per file, built by
 * constructSeq as DNA only or as DNA plus shape values depending on modeltype, each annotated with
 * its score. FetchFiles gathers the classifier XML files under cpath. The constructor pairs the
 * two lists by index, derives weights from the scores, scores each sequence under both classes,
 * and writes results.txt, PR.png and ROC.png into cpath/<data set annotation>.
 */
package SelleRia;

import de.jstacs.classifiers.AbstractScoreBasedClassifier;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.classifiers.performanceMeasures.PRCurve;
import de.jstacs.classifiers.performanceMeasures.ROCCurve;
import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.alphabets.DNAAlphabetContainer;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.io.FileManager;
import de.jstacs.results.ImageResult;
import de.jstacs.results.NumericalResult;
import de.jstacs.results.ResultSet;
import de.jstacs.utils.REnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import projects.dimont.Interpolation;

public class ModelEv {

	public ModelEv(String shpath,String cpath,int nfiles,int modeltype) throws Exception {

		DataSet[] data=readData(shpath, nfiles, modeltype);
		//Fetch GenDis files
		List<String> files=FetchFiles(cpath,nfiles);

		
		// One R environment is created here and reused to plot every curve below.
		REnvironment re=new REnvironment();
		
		for(int f=0;f<data.length;f++) {	
			System.out.println(data[f].getAnnotation());
			// The i-th classifier file is paired with the i-th data set; both lists are in name
			// order, so each data set is scored by the classifier of the same name.
			GenDisMixClassifier cl=new GenDisMixClassifier(FileManager.readFile(files.get(f)));
			
			// The signal is the score that constructSeq stored as the annotation's first result;
			// the cast requires that value to be a Double.
			double[] signals = Arrays.stream(data[f].getAllElements()).map(x -> (Double) x.getAnnotation()[0].getResultAt(0).getValue()).mapToDouble(x -> x).toArray();

			//interpolate quality score to weights
			double[] weights = Interpolation.getWeight( data[f],signals,0.5,Interpolation.PERCENTILE_LOGISTIC );

			//compute the opposite weights
			double[] bgweights = Interpolation.getBgWeight( weights );

			// Column 0 is the class-0 score and column 1 the class-1 score of each sequence.
			double[][] scores=new double[data[f].getNumberOfElements()][2];
			for(int i =0;i<data[f].getNumberOfElements();i++) {
				Sequence seq=data[f].getElementAt(i);
				scores[i][0]=cl.getScore( seq, 0 );
				scores[i][1]=cl.getScore( seq, 1 );
			}
			
			PRCurve prc=new PRCurve();
			// Both classes get the same scores, weighted by weights and bgweights, so every
			// sequence contributes to both curves.
			ResultSet rspr=prc.compute(new double[][][] { scores, scores }, new double[][] { weights, bgweights });
			ROCCurve rocc = new ROCCurve();
			ResultSet rsroc = rocc.compute(new double[][][]{ scores, scores }, new double[][]{ weights, bgweights } );
			
			String dir=cpath+"/"+data[f].getAnnotation();
			new File(dir).mkdirs();
			
			// Deleting the file first makes the append-mode writer below start from an empty file.
			Files.deleteIfExists(new File(dir+"/results.txt").toPath());
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(dir+"/results.txt", true));
		
			bw.write(rspr.getResultAt( 0 ).toString());
			bw.newLine();
			bw.write(rsroc.getResultAt( 0 ).toString());
			bw.flush();
			bw.close();
			
			// Result 1 of each curve set is cast to DoubleTableResult so that it can be plotted
			// through R.
			AbstractScoreBasedClassifier.DoubleTableResult dtpr = (AbstractScoreBasedClassifier.DoubleTableResult) rspr.getResultAt( 1 );
			AbstractScoreBasedClassifier.DoubleTableResult dtroc= (AbstractScoreBasedClassifier.DoubleTableResult) rsroc.getResultAt( 1 );
			ImageResult impr=AbstractScoreBasedClassifier.DoubleTableResult.plot( re, dtpr );
			ImageResult imRoc= AbstractScoreBasedClassifier.DoubleTableResult.plot( re, dtroc );
			ImageIO.write(impr.getValue(), "png", new File(dir+"/PR.png"));
			ImageIO.write(imRoc.getValue(),"png",new File(dir+"/ROC.png")); 
		}
	}
	
	/**
	 * Builds numberfiles data sets, the i-th from the i-th record list and named by the i-th
	 * identifier, so ShapeIn must supply at least that many of each.
	 */
	public DataSet[] readData(String path,int numberfiles,int modeltype) throws Exception {
		ShapeIn data = new ShapeIn(path, numberfiles);
		String[] id=data.getIdentifier();
		ArrayList<ArrayList<Shape>> data2=data.getData();
		DataSet[] out=new DataSet[numberfiles];
		

		for(int i =0;i<numberfiles;i++) {
			ArrayList<Shape> currfile = data2.get(i);
			Sequence[] seqs=new ArbitrarySequence[currfile.size()];
			for(int f=0;f<currfile.size();f++){
				Shape sh=currfile.get(f);
				seqs[f]=constructSeq(sh.getMword(),sh.getShapevals(), sh.getScore(),modeltype);
			}
			out[i]=new DataSet(id[i], seqs);
		}
		return out;
	}
	
	public ArbitrarySequence constructSeq(String mword,double[] shapes,double score, int model) {
		 Alphabet[] alphs = new Alphabet[]{DNAAlphabet.SINGLETON,new ContinuousAlphabet(-100,100,true)};
		 String seq;
		 AlphabetContainer alphc;
		 if(model!=0) {
		 // ".(?!$)" appends a comma after every character except the last, so "ACG" becomes
		 // "A,C,G"; the shape array then follows with brackets, spaces and bars stripped, so [0.1,
		 // 2.0] yields "A,C,G,0.1,2.0".
		 seq=mword.replaceAll(".(?!$)", "$0,")+","+Arrays.toString(shapes).replaceAll("[\\[|\\]|\\s]","");
		 int[] assignment =new int[mword.length()+shapes.length];
		 // The first mword.length positions use DNA (0) and the remaining shapes.length positions
		 // use the continuous alphabet (1).
		 for(int d=0;d<assignment.length;d++) {
			 if(d<mword.length()) {
				 assignment[d]=0;
			 }else {
				 assignment[d]=1;
			 }
		 }
		alphc= new AlphabetContainer(alphs, assignment);
		 }else {
			 // Model 0 keeps the DNA characters only.
			 seq=mword.replaceAll(".(?!$)", "$0,");
			 alphc=DNAAlphabetContainer.SINGLETON;
		 }		
		ArbitrarySequence res=null;
		SequenceAnnotation anno=null;		
		try {
			// score is stored as the first result of the only annotation; the constructor reads it
			// back from there as the signal.
			anno=new SequenceAnnotation("score", "score", new NumericalResult("0","mwordscore",score));
			res=new ArbitrarySequence(alphc, new SequenceAnnotation[] {anno}, seq, ",");
			} catch (Exception e) {
			// On failure the trace is printed and null is returned.
			e.printStackTrace();
			}
		return res;
	}
	
	/**
	 * Walks pathtodirectory recursively and keeps regular files whose full path contains "xml"
	 * anywhere, directory names included.
	 */
	private List<String> FetchFiles(String pathtodirectory,int numberfiles){
	
		List<String> filenames=new ArrayList<String>();
		
		//Fetching subpath+filename
		try (Stream<Path> paths = Files.walk(Paths.get(pathtodirectory))) {
			filenames = paths
		            .filter(Files::isRegularFile)
		            .map(Path::toFile)
		            .map(File::toString)
		            .filter(p -> p.contains("xml")) 
		            .collect(Collectors.toList());
		} catch (IOException e) {
			// On an IO error the list stays empty, so the subList below throws for any positive
			// numberfiles.
			e.printStackTrace();
			System.out.println("Something went wrong");
		}
		// Sorting comes before truncation, so the first numberfiles files in name order are kept;
		// fewer than numberfiles matches throws IndexOutOfBoundsException.
		Collections.sort(filenames);
		filenames=filenames.subList(0,numberfiles);
		System.out.println(filenames);			
		return filenames;
	}
	
	
	public static void main(String[] args) {
		try {
			// Arguments are the shape data path, the classifier directory, the number of files and
			// the model type (0 for DNA only).
			new ModelEv(args[0], args[1], Integer.valueOf(args[2]), Integer.valueOf(args[3]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
