/*
 * Merges M-word score files with their matching DNA-shape feature files into one text file per
 * M-word file, and can pad each shape row with small Gaussian noise values. main must call
 * fillHashMap first, because the static typeofshape map is what turns a feature file name into a
 * shape label and decides whether that file is used. FetchFileNames supplies bare file names and
 * randomGauss the padding values. The written blocks are the layout that ShapeIn.readData parses
 * back.
 */
package SelleRia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ShapeIO 
{
	/**
	 * Keys are the second dot-separated part of a feature file name, and a name whose key is
	 * absent is skipped.
	 */
	private static HashMap<String, String> typeofshape = new HashMap<>();
	
	public static void main(String[] args) 
	{
		fillHashMap();
		
		String mwordpath = "/media/exampleuser/INTENSO/aktuell/Master Praxis/Data/DNA-Shape/data-files(M-word scores)";
		String featpath = "/media/exampleuser/INTENSO/aktuell/Master Praxis/Data/DNA-Shape/encoded-files(shape-features)";
		
		List<String> mwordfilenames = FetchFileNames(mwordpath);
		List<String> featurefilenames = FetchFileNames(featpath);
			
		try 
		{
			for (int i = 0; i < mwordfilenames.size(); i++) 
			{
				String filename = mwordfilenames.get(i);
				// Text before the first dot, so "abc.txt" gives "abc"; it names the output file
				// and heads it.
				String filenameidentifier = filename.split("\\.")[0];
				
				BufferedReader reader = new BufferedReader(new FileReader(mwordpath + "/" + filename));
				ArrayList<String> mwords = new ArrayList<>();
				
				String line;
				while ((line = reader.readLine()) != null) 
				{
					mwords.add(line);
				}
				reader.close();
							
				ArrayList<ArrayList<String>> featurefiles = new ArrayList<>();
				
				// featurefiles fills in walk order of the feature directory, and that order fixes
				// the row order inside each written block.
				for (int d = 0; d < featurefilenames.size(); d++) 
				{
					String[] currfeat = featurefilenames.get(d).split("\\.");
					String shapelabel = typeofshape.get(currfeat[1]);
					
					if (shapelabel != null) 
					{
						// A feature file belongs to this M-word file when its part before the
						// first dot occurs anywhere in the M-word file name.
						if (filename.contains(currfeat[0])) 
						{
							BufferedReader reader2 = new BufferedReader(new FileReader(featpath + "/" + featurefilenames.get(d)));
							
							ArrayList<String> file = new ArrayList<>();
							
							String line2;
							while ((line2 = reader2.readLine()) != null) 
							{
								// Limit 3 keeps everything after the second whitespace run as one
								// piece, so "x y 1.2 3.4" gives "1.2 3.4".
								String part = line2.split("\\s", 3)[2];
								
								/*
								 If args[0] is 1, random Gaussian noise
								 is added around the encoded shape-values. 
								*/
								if (Integer.parseInt(args[0]) == 1) 
								{
									// Each of the eight labels in typeofshape hits exactly one of
									// the four cases below, so every row gets its label prefix;
									// Roll/HelT rows get one noise value before the data, MGW/ProT
									// rows get two, and after it both get two (1st) or three
									// (2nd).
									if (shapelabel.contains("Roll") || shapelabel.contains("HelT")) 
									{
										if (shapelabel.contains("1st")) 
										{
											double[] gaussr = randomGauss(3);
											part = shapelabel + " " + String.valueOf(gaussr[0]) + " " + part + " " +String.valueOf(gaussr[1]) + " " + String.valueOf(gaussr[2]);
										}
										
										if (shapelabel.contains("2nd")) 
										{
											double[] gaussr = randomGauss(4);
											part = shapelabel + " " + String.valueOf(gaussr[0]) + " " + part + " " +String.valueOf(gaussr[1]) + " " + String.valueOf(gaussr[2]) + " " + String.valueOf(gaussr[3]);
										}
									}
									
									if (shapelabel.contains("MGW") || shapelabel.contains("ProT")) 
									{
										if (shapelabel.contains("1st")) 
										{
											double[] gaussr = randomGauss(4);
											part = shapelabel + " " + String.valueOf(gaussr[0]) + " " + String.valueOf(gaussr[1]) + " " +part + " " +String.valueOf(gaussr[2]) + " " + String.valueOf(gaussr[3]);
										}
										
										if (shapelabel.contains("2nd")) 
										{
											double[] gaussr = randomGauss(5);
											part = shapelabel + " " + String.valueOf(gaussr[0]) + " " + String.valueOf(gaussr[1]) + " " +part + " " +String.valueOf(gaussr[2]) + " " + String.valueOf(gaussr[3]) +  " " + String.valueOf(gaussr[4]);
										}
									}
								}
								else 
								{
									part = shapelabel + " " + part;
								}
								
								// Row f of this list pairs with line f of the M-word file, so each
								// matched feature file needs at least as many lines as the M-word
								// file.
								file.add(part);
							}
							reader2.close();
							
							featurefiles.add(file);
						}
					}
				}
				
				BufferedWriter writer = null;
				
				/*
				 If args[0] is 1, the output is saved in DNA-Shape2, 
				 otherwise in DNA-Shape3.
				*/
				if (Integer.parseInt(args[0]) == 1) 
				{
					writer = new BufferedWriter(new FileWriter("/media/exampleuser/INTENSO/aktuell/Master Praxis/Data/DNA-Shape2/" + filenameidentifier + ".txt"));
				}
				else 
				{
					writer = new BufferedWriter(new FileWriter("/media/exampleuser/INTENSO/aktuell/Master Praxis/Data/DNA-Shape3/" + filenameidentifier + ".txt"));
				}
				
				writer.write("#" + filenameidentifier);
				writer.newLine();
				
				for (int f = 0; f < mwords.size(); f++) 
				{
					writer.write(">" + mwords.get(f));
					writer.newLine();
					
					// Rows go out last-matched first; ShapeIn.readData reads exactly eight rows
					// after each ">" line, the number of labels in typeofshape.
					for (int d = featurefiles.size()-1; d >= 0; d--) 
					{
						writer.write(featurefiles.get(d).get(f));
						writer.newLine();
					}
					
					// This blank line ends the block, and ShapeIn.readData steps over it with an
					// extra readLine.
					writer.newLine();
				}
				
				System.out.println(featurefiles.size());
				
				writer.flush();
				writer.close();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void fillHashMap() 
	{
		typeofshape.put("00010000000","1st-MGW");
		typeofshape.put("00001000000","1st-Roll");
		typeofshape.put("00000100000","1st-ProT");
		typeofshape.put("00000010000","1st-HelT");
		typeofshape.put("00000001000","2nd-MGW");
		typeofshape.put("00000000100","2nd-Roll");
		typeofshape.put("00000000010","2nd-ProT");
		typeofshape.put("00000000001","2nd-HelT");
	}
	
	/**
	 * Returns k draws from a normal distribution with mean 0 and standard deviation 0.1, using a
	 * new unseeded Random on each call.
	 */
	public static double[] randomGauss(int k) 
	{
		Random grand = new Random();
		double[] gaussr = new double[k];
		
		for (int i = 0; i < gaussr.length; i++) 
		{
			gaussr[i] = grand.nextGaussian()*0.1;
		}
		
		return gaussr;
	}
	
	/**
	 * Walks the directory recursively, keeps regular files and returns their names without a path,
	 * unsorted; an IOException leaves the list empty.
	 */
	public static List<String> FetchFileNames(String pathtodirectory) 
	{
		List<String> filenames = new ArrayList<>();

		try (Stream<Path> paths = Files.walk(Paths.get(pathtodirectory))) 
		{
			filenames = paths.filter(Files::isRegularFile).map(x -> x.toFile()).map(x -> x.getName()).collect(Collectors.toList());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			System.out.println("Something went wrong");
		}
		
		return filenames;
	}
}
