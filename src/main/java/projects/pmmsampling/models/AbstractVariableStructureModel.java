/*
 * Abstract base for trainable statistical models whose structure can change, adding a sampling
 * cycle to the library's trainable model. A subclass is prepared with initForSampling, then
 * drawParameters and saveCurrentParametersToFile are called repeatedly, and samplingStopped ends
 * the cycle. Parameters travel as text through getSparseParameterRepresentation and parse. The
 * writer, reader, file path and sample counter are state shared with subclasses.
 */
package projects.pmmsampling.models;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.trainable.AbstractTrainableStatisticalModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public abstract class AbstractVariableStructureModel extends AbstractTrainableStatisticalModel {
	
	protected BufferedWriter writer;
	protected BufferedReader reader;
	protected String sampleFilePath;
	/**
	 * Number of saved parameter samples; the parsimonious subclass raises it by one on each save.
	 */
	public int numberOfSamples;
	
	/**
	 * creates an empty partitioned markov chain
	 * 
	 * @param alphabets the alphabet at each position of the model
	 * @param length the length that is read at a time
	 */
	public AbstractVariableStructureModel(AlphabetContainer alphabets, int length) {
		super(alphabets, length);
	}

	public AbstractVariableStructureModel(StringBuffer sb) throws NonParsableException {
		super(sb);
	}
	
	public abstract double getLogScoreOfCurrentStructure();
	
	@Override
	public AbstractVariableStructureModel clone() throws CloneNotSupportedException {
		return (AbstractVariableStructureModel) super.clone();
	}
	
	public abstract void parse (String str);
	
	public abstract String getSparseParameterRepresentation();
	
	public abstract void saveCurrentParametersToFile() throws IOException;
	
	public abstract void initForSampling(String filePath) throws IOException;
	
	public abstract void drawParameters(DataSet data) throws Exception;
	
	public abstract void samplingStopped() throws IOException;

}
