/*
 * Base for parsimonious models that keep one ParsimoniousElement per sequence position in the tree
 * array and build their text outputs by joining the per-position results. In sampling mode,
 * initForSampling opens an appending writer and switches the learning method to SAMPLING. Each
 * saveCurrentParametersToFile then writes one line, and samplingStopped closes the writer.
 * initForSampling must come first, because the writer is only created there. parse reads such a
 * line back and marks the model as trained.
 */
package projects.pmmsampling.models.variableStructure.parsimonious;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.io.NonParsableException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import projects.pmmsampling.models.AbstractVariableStructureModel;
import projects.pmmsampling.models.variableStructure.parsimonious.dataStructures.ParsimoniousElement;
import projects.pmmsampling.models.variableStructure.parsimonious.dataStructures.ParsimoniousElement.LearningMethod;

public abstract class AbstractParsimoniousModel extends AbstractVariableStructureModel {

	protected ParsimoniousElement[] tree;
	/**
	 * Stays MAXIMIZATION until initForSampling switches it to SAMPLING; samplingStopped does not
	 * reset it.
	 */
	protected LearningMethod learningMethod = LearningMethod.MAXIMIZATION;
	protected boolean inSamplingMode = false;
	protected boolean trained;
	protected String[] parameterSamples;
	
	/**
	 * creates an empty partitioned markov chain
	 * 
	 * @param alphabets the alphabet at each position of the model
	 * @param length the length that is read at a time
	 */
	public AbstractParsimoniousModel(AlphabetContainer alphabets, int length) {
		super(alphabets, length);
	}
	
	public AbstractParsimoniousModel(StringBuffer sb) throws NonParsableException {
		super(sb);
	}

	public String getGraphViz() {
		
		StringBuffer out = new StringBuffer();

		out.append("digraph{\n");
		out.append("edge [arrowsize=0.8 headport=n labelangle=0];\n");
		out.append("node  [label=\"\" width=1.2 height=0.55 color=black,fixedsize=true,fontsize=14];\n");
		
		for (int i = 0; i < tree.length; i++) {
			out.append("/* PCT representation of position "+i+"*/\n");
			out.append(tree[i].getGraphviz());
		}
		
		out.append("}");
		return out.toString();
	}
	
	public String getTreeStructures() {
		
		StringBuffer res = new StringBuffer();
		
		for (int i = 0; i < tree.length; i++) {
			res.append(tree[i].getTreeStructure());
			res.append('\n');
		}
		
		return res.toString();
	}
	
	@Override
	public String getSparseParameterRepresentation() {
		
		String res = "";
		
		for (int i = 0; i < this.tree.length; i++) {
			// Each position is followed by "&", so two positions give "p0&p1&". parse splits on
			// "&", and Java's split drops the trailing empty part.
			res += tree[i].getSparseParameterRepresentation() +"&";
		}
		
		return res;
	}
	
	@Override
	public void initForSampling(String filePath) throws IOException {
		sampleFilePath = filePath;
		writer = new BufferedWriter(new FileWriter(new File(filePath), true));
		inSamplingMode = true;
		learningMethod = LearningMethod.SAMPLING;
	}
	
	@Override
	public void saveCurrentParametersToFile() throws IOException {
		writer.append(getSparseParameterRepresentation()+"\n");
		// Flushing after every sample keeps each saved line in the file even if the run stops
		// early.
		writer.flush();
		numberOfSamples++;
	}
	
	@Override
	public void samplingStopped() throws IOException {
		if(writer!= null){
			writer.close();
			writer = null;
		}
		inSamplingMode = false;
	}
	
	public LearningMethod getLearningMethod() {
		return learningMethod;
	}

	@Override
	public void parse(String str) {
		// Everything up to and including the first tab is dropped; with no tab, indexOf gives -1
		// and the whole string is kept. For "x\tA&B&" this yields [A, B]. The input needs at least
		// one part per position.
		String[] s = str.substring(str.indexOf("\t") + 1).split("&");
		
		for (int i = 0; i < tree.length; i++) {
			tree[i].loadParametersFromSparseRepresentation(s[i]);
		}
		
		trained = true;
	}
	
	@Override
	public boolean isInitialized() {
		return trained;
	}
}
