// Small replacement of the Jstacs class GenDisMixClassifierParameterSet, written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix;

import de.jstacs.classifiers.differentiableSequenceScoreBased.OptimizableFunction.KindOfParameter;
import de.jstacs.data.AlphabetContainer;

/**
 * The settings of a GenDisMixClassifier.
 */
public class GenDisMixClassifierParameterSet {

	/** 17 selects Fletcher-Reeves conjugate gradients, any other value Polak-Ribiere */
	final byte algorithm;
	/** training stops when an iteration gains less than this */
	final double epsilon;
	/** tolerance of the line search */
	final double lineEpsilon;
	/** the first step of the line search */
	final double startDistance;
	final boolean free;
	final int threads;

	public GenDisMixClassifierParameterSet(AlphabetContainer alphabets, int length, byte algorithm, double epsilon, double lineEpsilon,
			double startDistance, boolean free, KindOfParameter kind, boolean norm, int threads) {
		// This stub drops alphabets, length, kind and norm; Jstacs keeps them.
		this.algorithm = algorithm;
		this.epsilon = epsilon;
		this.lineEpsilon = lineEpsilon;
		this.startDistance = startDistance;
		this.free = free;
		this.threads = threads;
	}
}
