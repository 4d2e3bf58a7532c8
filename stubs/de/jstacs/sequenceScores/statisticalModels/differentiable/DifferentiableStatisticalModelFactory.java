// Small replacement of the Jstacs class DifferentiableStatisticalModelFactory, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.sequenceScores.statisticalModels.differentiable.localMixture.LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder;

public class DifferentiableStatisticalModelFactory {

	/**
	 * A position weight matrix: independent positions, here the order-0 case of the local mixture
	 * model.
	 */
	public static DifferentiableStatisticalModel createPWM(AlphabetContainer alphabets, int length, double ess) {
		return new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(alphabets, length, 0, 0, ess, 1,
				LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
	}
}
