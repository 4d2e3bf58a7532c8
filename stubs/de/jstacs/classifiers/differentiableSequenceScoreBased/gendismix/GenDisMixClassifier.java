// Small replacement of the Jstacs class GenDisMixClassifier, written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix;

import de.jstacs.Storable;
import de.jstacs.classifiers.differentiableSequenceScoreBased.logPrior.CompositeLogPrior;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;
import de.jstacs.sequenceScores.differentiable.DifferentiableSequenceScore;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.ToolBox;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunctionGradient;
import org.apache.commons.math3.optim.nonlinear.scalar.gradient.NonLinearConjugateGradientOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.gradient.NonLinearConjugateGradientOptimizer.Formula;

/**
 * A classifier with one model per class: the score of class c is its log class weight plus the
 * model's log score, and P(c | x) is the softmax of the scores. Training (MSP) starts from the
 * models' plug-in estimates and maximises the weighted conditional log likelihood plus the log
 * prior with commons-math conjugate gradients until an iteration gains less than epsilon.
 */
public class GenDisMixClassifier implements Storable {

	private GenDisMixClassifierParameterSet params;
	private CompositeLogPrior prior;
	private DifferentiableStatisticalModel[] models;
	private double[] classWeights;
	private int threads;
	private OutputStream out;

	/**
	 * The principle argument is ignored here, so training always maximises the supervised
	 * posterior (MSP). In Jstacs, the principle or a weighting of generative and discriminative
	 * terms chooses the objective.
	 */
	public GenDisMixClassifier(GenDisMixClassifierParameterSet params, CompositeLogPrior prior, LearningPrinciple principle,
			DifferentiableStatisticalModel... models) {
		this.params = params;
		this.prior = prior;
		this.models = models.clone();
		this.classWeights = new double[models.length];
		this.threads = params.threads;
	}

	public GenDisMixClassifier(StringBuffer xml) throws NonParsableException {
		xml = XMLParser.extractForTag(xml, "GenDisMixClassifier");
		models = (DifferentiableStatisticalModel[]) XMLParser.extractObjectForTags(xml, "models");
		classWeights = (double[]) XMLParser.extractObjectForTags(xml, "classWeights");
		threads = (Integer) XMLParser.extractObjectForTags(xml, "threads");
	}

	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	public void setNumberOfThreads(int threads) {
		this.threads = threads;
	}

	public DifferentiableSequenceScore getDifferentiableSequenceScore(int index) {
		return models[index];
	}

	public double getScore(Sequence seq, int cls) {
		return classWeights[cls] + models[cls].getLogScoreFor(seq);
	}

	/**
	 * For each sequence the score of class 0 minus that of class 1.
	 */
	public double[] getScores(DataSet data) {
		double[] s = new double[data.getNumberOfElements()];
		for (int n = 0; n < s.length; n++) {
			s[n] = getScore(data.getElementAt(n), 0) - getScore(data.getElementAt(n), 1);
		}
		return s;
	}

	/**
	 * Trains on data[c], the sequences of class c weighted by weights[c].
	 */
	public void train(DataSet[] data, double[][] weights) throws Exception {
		int[] starts = new int[models.length + 1];
		starts[0] = models.length;
		for (int c = 0; c < models.length; c++) {
			models[c].initializeFunction(c, params.free, data.clone(), weights.clone());
			classWeights[c] = Math.log(ToolBox.sum(weights[c]));
			starts[c + 1] = starts[c] + models[c].getNumberOfParameters();
		}
		double[] theta = new double[starts[models.length]];
		System.arraycopy(classWeights, 0, theta, 0, models.length);
		for (int c = 0; c < models.length; c++) {
			System.arraycopy(models[c].getCurrentParameterValues(), 0, theta, starts[c], models[c].getNumberOfParameters());
		}
		double[][] last = new double[2][];
		ObjectiveFunctionGradient gradient = new ObjectiveFunctionGradient(t -> {
			if (!Arrays.equals(t, last[0])) {
				last[0] = t.clone();
				last[1] = evaluate(t, starts, data, weights);
			}
			return Arrays.copyOf(last[1], t.length);
		});
		ObjectiveFunction value = new ObjectiveFunction(t -> {
			gradient.getObjectiveFunctionGradient().value(t);
			return last[1][t.length];
		});
		log("start: " + value.getObjectiveFunction().value(theta));
		// Uses commons-math nonlinear conjugate gradients, taking algorithm code 17 as
		// Fletcher-Reeves and any other code as Polak-Ribiere. Jstacs instead runs its own
		// optimiser, whose codes also select methods such as quasi-Newton ones.
		NonLinearConjugateGradientOptimizer opt = new NonLinearConjugateGradientOptimizer(
				params.algorithm == 17 ? Formula.FLETCHER_REEVES : Formula.POLAK_RIBIERE, (iteration, previous, current) -> {
					log("iteration " + iteration + ": " + current.getValue());
					return current.getValue() - previous.getValue() < params.epsilon;
				}, params.lineEpsilon, params.lineEpsilon, params.startDistance);
		PointValuePair best = opt.optimize(new MaxEval(Integer.MAX_VALUE), GoalType.MAXIMIZE, new InitialGuess(theta), value, gradient);
		setParameters(best.getPoint(), starts);
		log("end: " + best.getValue());
	}

	private void setParameters(double[] theta, int[] starts) {
		System.arraycopy(theta, 0, classWeights, 0, models.length);
		for (int c = 0; c < models.length; c++) {
			models[c].setParameters(theta, starts[c]);
		}
	}

	/**
	 * The gradient of the objective, with the objective's value appended. The sequences are shared
	 * out among the threads.
	 */
	private double[] evaluate(double[] theta, int[] starts, DataSet[] data, double[][] weights) {
		setParameters(theta, starts);
		double[] all = IntStream.range(0, threads).parallel().mapToObj(t -> {
			double[] g = new double[theta.length + 1];
			int item = 0;
			for (int d = 0; d < data.length; d++) {
				for (int n = 0; n < data[d].getNumberOfElements(); n++) {
					if (item++ % threads == t && weights[d][n] != 0) {
						addTerm(data[d].getElementAt(n), d, weights[d][n], starts, g);
					}
				}
			}
			return g;
		}).reduce(new double[theta.length + 1], (a, b) -> {
			double[] s = new double[a.length];
			Arrays.setAll(s, i -> a[i] + b[i]);
			return s;
		});
		try {
			prior.addGradient(models, all, starts);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		all[theta.length] += prior.evaluate(models);
		return all;
	}

	/**
	 * Adds w * log P(cls | seq) and its gradient.
	 */
	private void addTerm(Sequence seq, int cls, double w, int[] starts, double[] g) {
		double[] s = new double[models.length];
		IntList[] il = new IntList[models.length];
		DoubleList[] dl = new DoubleList[models.length];
		for (int c = 0; c < models.length; c++) {
			il[c] = new IntList();
			dl[c] = new DoubleList();
			s[c] = classWeights[c] + models[c].getLogScoreAndPartialDerivation(seq, 0, il[c], dl[c]);
		}
		double norm = ToolBox.logSum(s);
		g[g.length - 1] += w * (s[cls] - norm);
		for (int c = 0; c < models.length; c++) {
			double f = w * ((c == cls ? 1 : 0) - Math.exp(s[c] - norm));
			g[c] += f;
			for (int i = 0; i < il[c].length(); i++) {
				g[starts[c] + il[c].get(i)] += f * dl[c].get(i);
			}
		}
	}

	private void log(String line) {
		try {
			if (out != null) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags(xml, models, "models");
		XMLParser.appendObjectWithTags(xml, classWeights, "classWeights");
		XMLParser.appendObjectWithTags(xml, threads, "threads");
		XMLParser.addTags(xml, "GenDisMixClassifier");
		return xml;
	}
}
