// Small replacement of the Jstacs interface DifferentiableStatisticalModel, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable;

import de.jstacs.sequenceScores.differentiable.DifferentiableSequenceScore;

/**
 * A differentiable score that is a (log) probability, with a prior on its parameters.
 */
public interface DifferentiableStatisticalModel extends DifferentiableSequenceScore {

	DifferentiableStatisticalModel clone() throws CloneNotSupportedException;

	double getLogPriorTerm();

	/**
	 * Adds the gradient of the log prior to grad from index start on.
	 */
	void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception;

	/**
	 * The equivalent sample size of the prior.
	 */
	double getESS();
}
