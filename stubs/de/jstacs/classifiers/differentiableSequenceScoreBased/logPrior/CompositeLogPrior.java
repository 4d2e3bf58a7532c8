// Small replacement of the Jstacs class CompositeLogPrior, written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased.logPrior;

import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;

/**
 * The log prior of a classifier: the sum of its models' log priors.
 */
public class CompositeLogPrior {

	public double evaluate(DifferentiableStatisticalModel[] models) {
		double s = 0;
		for (DifferentiableStatisticalModel m : models) {
			s += m.getLogPriorTerm();
		}
		return s;
	}

	/**
	 * Adds the gradient of model c's log prior to grad from starts[c] on.
	 */
	public void addGradient(DifferentiableStatisticalModel[] models, double[] grad, int[] starts) throws Exception {
		for (int c = 0; c < models.length; c++) {
			models[c].addGradientOfLogPriorTerm(grad, starts[c]);
		}
	}
}
