// Small replacement of the Jstacs interface DifferentiableSequenceScore, written from this project's calls.
package de.jstacs.sequenceScores.differentiable;

import de.jstacs.Storable;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

/**
 * A log score of a sequence that is differentiable in a vector of parameters.
 */
public interface DifferentiableSequenceScore extends Storable, Cloneable {

	DifferentiableSequenceScore clone() throws CloneNotSupportedException;

	/**
	 * The number of positions read from start on.
	 */
	int getLength();

	/**
	 * The log score of the positions from start on.
	 */
	double getLogScoreFor(Sequence seq, int start);

	default double getLogScoreFor(Sequence seq) {
		return getLogScoreFor(seq, 0);
	}

	/**
	 * The log score, with the indices of the parameters it depends on and its partial derivatives
	 * by them added to the lists.
	 */
	double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer);

	default double getLogScoreAndPartialDerivation(Sequence seq, IntList indices, DoubleList partialDer) {
		return getLogScoreAndPartialDerivation(seq, 0, indices, partialDer);
	}

	int getNumberOfParameters();

	double[] getCurrentParameterValues() throws Exception;

	void setParameters(double[] params, int start);

	/**
	 * Sets the parameters from data[index] weighted by weights[index].
	 */
	void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception;

	void initializeFunctionRandomly(boolean freeParams) throws Exception;

	boolean isInitialized();

	String getInstanceName();
}
