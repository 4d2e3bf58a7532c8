/*
 * Evaluates saved GenDisMix classifiers on test sets that pair DNA with numeric signals, once per
 * model subdirectory and per replicate 1..k. main pairs sorted test and model directories by
 * position and builds one instance per pair. The constructor does all the work: it turns each test
 * sequence's annotated signal into foreground and background weights, scores the sequence under
 * both classes, and accumulates AUC-PR, AUC-ROC and Pearson and Spearman correlations. Results go
 * to text files under a fixed output root, one folder per model. A model is skipped when any of
 * its k XML files is missing or when all four summary files already exist.
 */
package SelleRia;

import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.classifiers.performanceMeasures.AucPR;
import de.jstacs.classifiers.performanceMeasures.AucROC;
import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.EmptyDataSetException;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.WrongLengthException;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.SequenceAnnotationParser;
import de.jstacs.data.sequences.annotation.SimpleSequenceAnnotationParser;
import de.jstacs.io.FileManager;
import de.jstacs.io.SparseStringExtractor;
import de.jstacs.results.NumericalResultSet;
import de.jstacs.utils.ToolBox;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import projects.dimont.Interpolation;

public class EVCrossValidation {
	
	public EVCrossValidation(String testdir , String modeldir,int k) throws Exception{
		// Output root is fixed here; results go to outpath/<tfnames[0]>/<model name>/.
		String outpath="H:/aktuell/Master Praxis/results";
		
		//parser file names
		// Model names are the fifth "/"-separated segment (index 5) of each subdirectory path, so
		// the layout of modeldir's path decides which segment is picked; a shorter path throws
		// ArrayIndexOutOfBoundsException.
		String[] modelnames=pathSplitter(FetchDirs(modeldir),5);

		//get tfids
		ArrayList<String> tfDirList = new ArrayList<String>();
		tfDirList.add(modeldir);
		// tfnames[0] is segment 4 of modeldir itself: "H:/aktuell/Master Praxis/ergs2/A" splits
		// into H:, aktuell, Master Praxis, ergs2, A, so index 4 picks A, and index 5 of its
		// subdirectories picks the model names.
		String[] tfnames=pathSplitter(tfDirList,4);
		
		//iterate over models
			//checking for integrity of model before proceeding
			for(int d=0;d<modelnames.length;d++) {	
				// Only models that have every replicate file 1.xml..k.xml are evaluated; the
				// others are passed over without output.
				boolean check=checkIntegrity(modeldir+"/"+modelnames[d],k);
				if(check) {
					// Slot f-1 holds the AUC of replicate f; all ten slots are written out and
					// enter the mean, sd and median below.
					double[] resultspr=new double[10];
					double[] resultsroc=new double[10];
					// Holds the mean correlations over the k replicates.
					double[] corr = new double[2];
					//create output directory if not present
					File directory = new File(outpath+"/"+tfnames[0]+"/"+modelnames[d]);
					directory.mkdirs();
					BufferedWriter bw1=null;
					BufferedWriter bw2=null;
					BufferedWriter bw3=null;
					BufferedWriter bw4=null;
					BufferedWriter bw5=null;
					
					// The model is rerun whenever any of the four summary files is missing, and
					// opening the writers then overwrites all five files; weightsums.txt is not
					// part of the check.
					if(!new File(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/aucpr.txt").exists()||
							!new File(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/aucroc.txt").exists()||
							!new File(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/pearsoncorrelation.txt").exists()||
									!new File(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/spearmancorrelation.txt").exists()) {

					bw1 = new BufferedWriter(new FileWriter(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/aucpr.txt"));
					bw2 = new BufferedWriter(new FileWriter(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/aucroc.txt"));
					bw3 = new BufferedWriter(new FileWriter(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/pearsoncorrelation.txt"));
					bw4 = new BufferedWriter(new FileWriter(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/spearmancorrelation.txt"));
					bw5 = new BufferedWriter(new FileWriter(outpath+"/"+tfnames[0]+"/"+modelnames[d]+"/weightsums.txt"));
					
					//iterate over replicates
					for(int f=1;f<k+1;f++) {
						String path=modeldir+"/"+modelnames[d]+"/"+f+".xml";
						GenDisMixClassifier cl = null;
						DataSet testdata=null;
						
					//try loading model
						try {
								//load test data
								SequenceAnnotationParser pars=new SimpleSequenceAnnotationParser();
								// Records start at '>'; this first extractor is used only to read
								// the first record and learn its column layout.
								SparseStringExtractor ext = new SparseStringExtractor(testdir+"/test"+f+".fa", '>',pars);
								
								// Each space-separated token that parses as a double maps to the
								// continuous alphabet (1) and any other token to DNA (0), e.g. "A
								// C G 0.3" gives assign {0,0,0,1}.
								String[] split = ext.nextElement().split(" ");
								int[] assign=new int[split.length];
								for(int n=0;n<split.length;n++) {
									if(!isNumeric(split[n])) {
										assign[n]=0;
									}else {
										assign[n]=1;
									}
								}
								
								// Continuous values lie in [-100,100], and the layout taken from
								// the first record is applied to every record in the file.
								AlphabetContainer alphc=new AlphabetContainer(new Alphabet[]{DNAAlphabet.SINGLETON,new ContinuousAlphabet(-100,100,false)}, assign);
								// A fresh extractor is needed because the first one has already
								// consumed the first record.
								ext = new SparseStringExtractor(testdir+"/test"+f+".fa",'>',pars);
								testdata=new DataSet(alphc,ext," "); 
								
								//load classifier from file
								cl=new GenDisMixClassifier(FileManager.readFile(path));
								cl.setNumberOfThreads(2);
							}
							catch (IOException |  WrongAlphabetException  | EmptyDataSetException | WrongLengthException e){
								// The replicate cannot be evaluated, so the exception is passed on.
								e.printStackTrace();
								throw e;
						}
							
							//interpolate binding affinity signal to weights
							double[] signals=Arrays.stream(testdata.getAllElements()).mapToDouble(x->Double.valueOf(String.valueOf(x.getAnnotation()[0].getResultAt(0).getValue()))).toArray();
							// weights serve as class-0 weights and bgweights as class-1 weights in
							// the AUC computations below.
							double[] weights=Interpolation.getWeight(testdata,signals,0.5,Interpolation.PERCENTILE_LOGISTIC);
						
							//compute the opposite weights
							double[] bgweights = Interpolation.getBgWeight( weights );
							      
							double[][] scores=new double[testdata.getNumberOfElements()][2];
							double[] hscores=new double[testdata.getNumberOfElements()];
							
							// Logs the sum of the raw signals, not of the weights, for each
							// replicate, e.g. "weight 3:12.5".
							bw5.write("weight "+f+":" + ToolBox.sum( signals ));
							bw5.newLine();
							
							
							//get all scores from the model
							for(int n=0;n<testdata.getNumberOfElements();n++) {
								Sequence seq=testdata.getElementAt(n);
								scores[n][0]=cl.getScore( seq, 0 );
								hscores[n]=scores[n][0];
								scores[n][1]=cl.getScore( seq, 1 );
							}
							
							//compute correlation coefficients
							corr[0]+=ToolBox.pearsonCorrelation( signals, hscores, weights )/k;
							corr[1]+=ToolBox.spearmanCorrelation(signals, hscores, weights)/k;
							
							//compute aucpr
							AucPR aucpr=new AucPR();
							// The same score matrix is given for both classes, so each sequence
							// enters both, weighted by weights and bgweights respectively, and no
							// hard labels are needed.
							NumericalResultSet respr=aucpr.compute(new double[][][] { scores, scores }, new double[][] { weights, bgweights });
							//compute aucroc
							AucROC aucroc=new AucROC();
							NumericalResultSet resroc=aucroc.compute(new double[][][] { scores, scores }, new double[][] { weights, bgweights });
							
							// Only the first result of each set is kept for replicate f.
							resultspr[f-1]=respr.getResultAt(0).getValue();
							resultsroc[f-1]=resroc.getResultAt(0).getValue();
					}//end of replication
					

					// bw5 holds one line per replicate and is closed only after the loop.
					bw5.flush();
					bw5.close();
					
					//write results on aucpr and -roc to file
					for (int r=0;r<resultspr.length;r++) {
						bw1.write(String.valueOf(resultspr[r]));
						bw1.newLine();		
						bw2.write(String.valueOf(resultsroc[r]));
						bw2.newLine();
					}
					
					// Summary lines follow the per-replicate values: mean, sd over all slots, and
					// median, the last with no trailing newline.
					bw1.write("mean: "+ToolBox.mean(resultspr));
					bw1.newLine();
					bw1.write("sd: "+ToolBox.sd(0, resultspr.length, resultspr));
					bw1.newLine();
					bw1.write("median: "+ToolBox.median(resultspr));
					bw1.flush();
					bw1.close();
					
					
					bw2.write("mean: "+ToolBox.mean(resultsroc));
					bw2.newLine();
					bw2.write("sd: "+ToolBox.sd(0, resultspr.length, resultsroc));
					bw2.newLine();
					bw2.write("median: "+ToolBox.median(resultsroc));
					bw2.flush();
					bw2.close();
					
					
					// Only the averaged correlations are written, not the per-replicate values.
					bw3.write("pearson:"+String.valueOf(corr[0]));
					bw3.newLine();
					bw4.write("spearman:"+String.valueOf(corr[1]));
					bw4.newLine();
					
					bw3.flush();
					bw3.close();
					bw4.flush();
					bw4.close();	
				}
			}//end of if
		}
	}
	
	/**
	 * Returns false at the first missing i.xml for i from 1 to k; a k of zero or less returns
	 * true.
	 */
	private boolean checkIntegrity(String path, int k) {		
		for(int i=1;i<k+1;i++) {
		boolean exists=new File(path+"/"+i+".xml").exists();
			if(exists==false) {
				return exists;
			}
		}
		return true;
	}
	
	/**
	 * parseDouble accepts surrounding whitespace, exponents, "NaN" and "Infinity", so such tokens
	 * also count as numeric.
	 */
	public boolean isNumeric(String str)
	{
	  try
	  {
	    Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}
	
	/**
	 * Returns segment splitnumber of each "/"-split path, in list order; a path with too few
	 * segments throws ArrayIndexOutOfBoundsException.
	 */
	private String[] pathSplitter(ArrayList<String> paths,int splitnumber) {
		String out []=new String[paths.size()];
		for(int i =0;i<paths.size();i++) {
			String[] split = paths.get(i).split("/");	
			out[i]=split[splitnumber];
		}
		return out;
	}
	
	/**
	 * Lists only direct subdirectories, as pathtodirectory + "/" + name, sorted so that main's
	 * pairing by index follows name order. File.list returns null for a non-directory, and the
	 * loop then throws NullPointerException.
	 */
	private static ArrayList<String> FetchDirs(String pathtodirectory){
		
		ArrayList<String> dirnames=new ArrayList<String>();
		
		//Fetching subpath+filename
		File file=new File(pathtodirectory);
		
		//Listing files in actual dir
		String[] names = file.list();
		for (String name:names) {
			if(new File(pathtodirectory+"/"+name).isDirectory()) {
				dirnames.add(pathtodirectory+"/"+name);
			}
			
			
		}
		Collections.sort(dirnames);
		return dirnames;
	}
	
	
	public static void main(String[] args) throws Exception {
		///hier dir einfügen
		String testdir="F:/download/Data";
		//hier dirs einfügen
		String modeldir="H:/aktuell/Master Praxis/ergs2";
		//hier dir zum speichern
		String outpath = "F:/download/results";	
		
		//fetch all data and sort it into variables
		ArrayList<String> testdirs=FetchDirs(testdir);
		ArrayList<String> modeldirs=FetchDirs(modeldir);
		
		// Test and model directories are paired by position in sorted order, with k fixed at 10;
		// having more model directories than test directories throws IndexOutOfBoundsException.
		for(int i=0;i<modeldirs.size();i++) {
			System.out.println(i);
			new EVCrossValidation(testdirs.get(i),modeldirs.get(i),10);
			
		}
	}

}
