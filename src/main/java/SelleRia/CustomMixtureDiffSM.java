package SelleRia;

import de.jstacs.data.DataSet;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.mixture.MixtureDiffSM;

/**
 * A mixture whose components may be initialised before they go into it (model type 6 of
 * ModelTrain): its own initialisation keeps components that are already initialised and sets only
 * the others and the component weights.
 */
public class CustomMixtureDiffSM extends MixtureDiffSM {

	public CustomMixtureDiffSM(int starts, boolean plugIn, DifferentiableStatisticalModel... components) {
		super(starts, plugIn, components);
	}

	public CustomMixtureDiffSM(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	protected void initializeComponent(int k, boolean freeParams, DataSet data, double[] weights) throws Exception {
		// A component initialised before it went into the mixture keeps its parameters; only
		// uninitialised components are set from the data and weights, and the weights still
		// change.
		if (!components[k].isInitialized()) {
			super.initializeComponent(k, freeParams, data, weights);
		}
	}
}
