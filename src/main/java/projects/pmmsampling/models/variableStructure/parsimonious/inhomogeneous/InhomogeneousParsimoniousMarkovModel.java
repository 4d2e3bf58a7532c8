package projects.pmmsampling.models.variableStructure.parsimonious.inhomogeneous;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.DiscreteAlphabet;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;

import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.random.RandomGenerator;

import projects.pmmsampling.models.variableStructure.parsimonious.AbstractParsimoniousModel;
import projects.pmmsampling.models.variableStructure.parsimonious.dataStructures.ParsimoniousElement;
import projects.pmmsampling.models.variableStructure.parsimonious.dataStructures.ParsimoniousElement.LearningMethod;

/**
 * A parsimonious Markov model with its own context tree at each position of the width; position i
 * depends on up to min(order, i) preceding symbols.
 */
public class InhomogeneousParsimoniousMarkovModel extends AbstractParsimoniousModel {

	// No initialisers: fromXML sets these while the super constructor runs.
	private byte order;
	private double ess;
	private double kappa;

	public InhomogeneousParsimoniousMarkovModel(InhParsMMParameterSet params) {
		super(params.getAlphabetContainer(), params.getWidth());
		order = params.getOrder();
		ess = params.getEss();
		kappa = params.getKappa();
		// The trees are made only after order, ess and kappa are set, because each tree takes
		// them.
		createTrees();
	}

	public InhomogeneousParsimoniousMarkovModel(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	private void createTrees() {
		tree = new ParsimoniousElement[length];
		for (int i = 0; i < length; i++) {
			// Every position's alphabet must be discrete for this cast.
			tree[i] = new ParsimoniousElement((DiscreteAlphabet) alphabets.getAlphabetAt(i), i, order, ess, kappa);
		}
	}

	private void learn(DataSet data, double[] weights, LearningMethod method, RandomGenerator r) {
		for (int i = 0; i < tree.length; i++) {
			tree[i].learn(data, weights, method, r);
		}
		// The flag is set only after all positions have learnt; toXML writes parameters only when
		// it is set.
		trained = true;
	}

	/**
	 * Learns the best-scoring tree of each position and the posterior mean of its parameters.
	 */
	public void train(DataSet data, double[] weights) {
		// Maximisation makes no draws, so no generator is needed.
		learn(data, weights, LearningMethod.MAXIMIZATION, null);
	}

	@Override
	public void drawParameters(DataSet data) {
		drawParameters(data, null);
	}

	/**
	 * Draws the tree of each position and its parameters from their posterior.
	 */
	public void drawParameters(DataSet data, double[] weights) {
		// The generator is unseeded, so repeated calls on the same data may draw different trees.
		learn(data, weights, LearningMethod.SAMPLING, new JDKRandomGenerator());
	}

	/**
	 * Like drawParameters(data, weights), with the draws made from this seed.
	 */
	public void drawParameters(DataSet data, double[] weights, int seed) {
		learn(data, weights, LearningMethod.SAMPLING, new JDKRandomGenerator(seed));
	}

	public double getLogPriorTerm() {
		double res = 0;
		for (int i = 0; i < tree.length; i++) {
			res += tree[i].getLogPriorTerm();
		}
		return res;
	}

	/**
	 * The log marginal likelihood of the last data under the current trees, minus kappa per leaf.
	 */
	@Override
	public double getLogScoreOfCurrentStructure() {
		double res = 0;
		for (int i = 0; i < tree.length; i++) {
			res += tree[i].getLogScore();
		}
		return res;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags(xml, alphabets, "alphabets");
		XMLParser.appendObjectWithTags(xml, length, "length");
		XMLParser.appendObjectWithTags(xml, order, "order");
		XMLParser.appendObjectWithTags(xml, ess, "ess");
		XMLParser.appendObjectWithTags(xml, kappa, "kappa");
		// An untrained model stores null, and reading it back leaves its trees unlearnt.
		XMLParser.appendObjectWithTags(xml, trained ? getSparseParameterRepresentation() : null, "parameters");
		XMLParser.addTags(xml, "InhomogeneousParsimoniousMarkovModel");
		return xml;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		xml = XMLParser.extractForTag(xml, "InhomogeneousParsimoniousMarkovModel");
		alphabets = (AlphabetContainer) XMLParser.extractObjectForTags(xml, "alphabets");
		length = (Integer) XMLParser.extractObjectForTags(xml, "length");
		order = (Byte) XMLParser.extractObjectForTags(xml, "order");
		ess = (Double) XMLParser.extractObjectForTags(xml, "ess");
		kappa = (Double) XMLParser.extractObjectForTags(xml, "kappa");
		// The trees are rebuilt from the fields just read before any parameters are parsed.
		createTrees();
		String parameters = (String) XMLParser.extractObjectForTags(xml, "parameters");
		if (parameters != null)
			parse(parameters);
	}
}
