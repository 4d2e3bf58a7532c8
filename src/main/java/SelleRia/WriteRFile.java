/*
 * Collects one summary value per model and result directory from metric text files. For each
 * metric it writes a table with model names as columns and result directories as rows. Result
 * directories are the sorted subdirectories of the root, and the columns come from the
 * subdirectories of the first of them. An absent model file gives "NaN" plus a line in a
 * missing-models list.
 */
package SelleRia;

import de.jstacs.utils.ToolBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class WriteRFile 
{
	public WriteRFile(String path) 
	{
		String[] filenames = {"aucroc.txt","aucpr.txt", "pearsoncorrelation.txt", "spearmancorrelation.txt", "weightsums.txt"};
		
		ArrayList<String> udirs = FetchDirs(path); // Fetch result directories
		ArrayList<String> modeldirs = FetchDirs(udirs.get(0)); // Fetch Modelnames
		
		// Index 5 of the "/"-split path is the model name only when the root has four
		// "/"-separated segments, as in main; row names use index 4 for the same reason.
		String[] modelnames = pathSplitter(modeldirs, 5);
		
		System.out.println(Arrays.toString(modelnames));
		
		for (int f = 0; f < filenames.length; f++) 
		{
			try
			{
				System.out.println(f);
				// The metric name follows the "Rtable" prefix directly, giving "Rtableaucroc.txt".
				BufferedWriter writefile = new BufferedWriter(new FileWriter("H:/aktuell/Master Praxis/Rtable" + filenames[f]));
				
				for (int i = 0; i < modelnames.length; i++) 
				{
					if (i == modelnames.length - 1) 
					{
						writefile.write(modelnames[i]);
					}
					else 
					{
						writefile.write(modelnames[i] + "     ");		
					}
				}
				
				writefile.newLine();
				
				String missingmodelsdir = "H:/aktuell/Master Praxis/missingmodels.txt";
				BufferedWriter missingmodels;
				
				// Both branches add to any earlier entries, so a model missing for all five
				// metrics is listed five times per run.
				if (new File(missingmodelsdir).exists()) 
				{
					missingmodels = new BufferedWriter(new FileWriter(missingmodelsdir, true));
				}
				else 
				{
					missingmodels = new BufferedWriter(new FileWriter(missingmodelsdir));
				}
				
				for (int i = 0; i < udirs.size(); i++) 
				{
					writefile.write(udirs.get(i).split("/")[4] + "    ");
					
					
					for (int d = 0; d < modelnames.length; d++) 
					{
						String value = null;
						
						if (new File(udirs.get(i) + "/" + modelnames[d] + "/" + filenames[f]).exists()) 
						{
							System.out.println(udirs.get(i) + "/" + modelnames[d] + "/" + filenames[f]);
							
							BufferedReader reader = new BufferedReader(new FileReader(udirs.get(i) + "/" + modelnames[d] + "/" + filenames[f]));
							
							String line = null;
							
							while ((line = reader.readLine()) != null) 
							{
								// Later matching lines overwrite value, so the last match in the
								// file wins.
								if (line.contains("mean")) 
								{
									value = line.split("\\s")[1];
								}
								
								if (line.contains("pearson") || line.contains("spearman")) 
								{
									value = line.split(":")[1];
								}
								
								// This line and every line after it are read as the number after
								// the colon into a ten-slot array, so the file may hold at most
								// ten such lines; ToolBox.sd over entries 0 to 9 gives the value.
								if (line.contains("weight")) 
								{
									double[] weights = new double[10];
									
									weights[0] = Double.valueOf(line.split(":")[1]);
									
									int counter = 1;
									while ((line = reader.readLine()) != null) 
									{
										weights[counter] = Double.valueOf(line.split(":")[1]);
										counter++;
									}
								
									
									value = String.valueOf(ToolBox.sd(0, 10, weights));
								}
							}
							
							reader.close();
						}
						else 
						{
							missingmodels.write(udirs.get(i).split("/")[4] + "    " + modelnames[d]);
							missingmodels.newLine();
							
							value = "NaN";
						}
						
						// Only the last column ends the row; earlier ones get five spaces,
						// matching the header.
						if (d == modelnames.length - 1) 
						{
							writefile.write(value);
							writefile.newLine();
						}
						else 
						{
							writefile.write(value + "     ");
						}
					}
					
				}
				
				writefile.flush();
				writefile.close();
				
				missingmodels.flush();
				missingmodels.close();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private String[] pathSplitter(ArrayList<String> paths, int splitnumber) 
	{
		String[] out = new String[paths.size()];
		
		for (int i = 0; i < paths.size(); i++) 
		{
			String[] split = paths.get(i).split("/");
			
			out[i] = split[splitnumber];
		}
		
		return out;
	}
	
	/**
	 * Returns full paths of directory entries only, sorted as strings.
	 */
	private ArrayList<String> FetchDirs(String pathtodirectory) 
	{
		ArrayList<String> dirnames = new ArrayList<>();
		File file = new File(pathtodirectory);
		String[] names = file.list();
		
		for (String name : names) 
		{
			if (new File(pathtodirectory + "/" + name).isDirectory()) 
			{
				dirnames.add(pathtodirectory + "/" + name);
			}
		}
		
		Collections.sort(dirnames);
				
		return dirnames;
	}

	public static void main(String[] args) 
	{
		new WriteRFile("H:/aktuell/Master Praxis/results");
	}
}
