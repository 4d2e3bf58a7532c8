// Small replacement of the Jstacs class OptimizableFunction, written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased;

/**
 * What the optimised function is built from.
 */
public interface OptimizableFunction {

	/**
	 * How the parameters start: PLUGIN from each model's plug-in estimate on its class's data.
	 */
	enum KindOfParameter {
		/**
		 * Only PLUGIN exists in this stub; Jstacs also offers ZEROS and LAST.
		 */
		PLUGIN
	}
}
