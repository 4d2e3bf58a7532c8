/*
 * Reads files in the ShapeIO output layout into one list of Shape records per file, together with
 * the text after each file's leading "#". Each constructor first picks the file paths and sizes
 * identifier to match, and readData then fills identifier and data at the same index, so
 * identifier[i] names data.get(i).
 */
package SelleRia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ShapeIn
{
	private String[] identifier;
	private ArrayList<ArrayList<Shape>> data;
	
	/**
	 * Uses the first numberfiles paths under the directory in sorted order, or all of them if
	 * there are fewer.
	 */
	public ShapeIn(String directory, int numberfiles) 
	{
		data = new ArrayList<>();
		List<String> files = FetchFiles(directory, numberfiles);
		identifier = new String[files.size()];
		
		readData(files);
	}
	
	/**
	 * Treats the argument as one file path, not a directory.
	 */
	public ShapeIn(String directory) 
	{
		data = new ArrayList<>();
		List<String> files = FetchFiles(directory);
		identifier = new String[files.size()];
		
		readData(files);
	}
	
	private void readData(List<String> files) 
	{
		try 
		{
			for (int i = 0; i < files.size(); i++) 
			{
				BufferedReader reader = new BufferedReader(new FileReader(files.get(i)));
				ArrayList<Shape> file = new ArrayList<>();
				
				String line = reader.readLine();
				
				identifier[i] = line.split("\\#")[1];
				
				while ((line = reader.readLine()) != null) 
				{
					// An empty line also consumes the line after it.
					if (line.isEmpty()) 
					{
						reader.readLine();
					}
					else 
					{
						if (line.contains(">")) 
						{
							// The text after ">" holds three whitespace-separated fields: the
							// M-word, a decimal score and an integer.
							String mword = line.split("\\>")[1];
							
							ArrayList<Double> shapes = new ArrayList<>();
							
							// Each of the eight rows starts with a label token that is skipped,
							// and all further tokens, noise values included, go into one flat
							// list. Rows "1st-MGW 0.1 0.2" and "1st-Roll 0.3" give [0.1, 0.2,
							// 0.3].
							for (int d = 0; d < 8; d++) 
							{
								line = reader.readLine();
								
								
								String[] split = line.split("\\s");

								for (int f = 1; f < split.length; f++) 
								{
									shapes.add(Double.valueOf(split[f]));
								}
							}
							
							String[] fields = mword.split("\\s");
							
							file.add(new Shape(fields[0], Double.parseDouble(fields[1]), Integer.parseInt(fields[2]), shapes));
							
							// Skips the blank line that ends each block.
							reader.readLine();
						}
					}
				}
				reader.close();
				
				data.add(file);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private List<String> FetchFiles(String pathtodirectory, int numberfiles) 
	{
		List<String> filenames = new ArrayList<>();

		try (Stream<Path> paths = Files.walk(Paths.get(pathtodirectory))) 
		{
			filenames = paths.filter(Files::isRegularFile).map(x -> x.toFile()).map(x -> x.toString()).collect(Collectors.toList());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			System.out.println("Something went wrong");
		}
		// Full paths are sorted as strings, so "f10" comes before "f2".
		Collections.sort(filenames);
		
		if (numberfiles >= filenames.size()) 
		{
			return filenames;
		}
		else 
		{
			// subList keeps the first numberfiles entries in name order.
			filenames = filenames.subList(0, numberfiles);
			
			return filenames;
		}
	}
	
	private List<String> FetchFiles(String pathtofile) 
	{
		List<String> list = new LinkedList<>();
		list.add(pathtofile);
		return list;
	}
	
	public String[] getIdentifier() 
	{
		return identifier;
	}
	
	public ArrayList<ArrayList<Shape>> getData() 
	{
		return data;
	}
	
	public static void main(String[] args) 
	{
	}
}
