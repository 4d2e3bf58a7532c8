// Small replacement of the Jstacs class UniformDiffSM, written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.alphabets.DiscreteAlphabet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.continuous.ConstantDiffSM;

/**
 * The uniform distribution over discrete sequences: each position scores minus the log of its
 * alphabet size. Length 0 scores every position from start to the end.
 */
public class UniformDiffSM extends ConstantDiffSM {

	public UniformDiffSM(AlphabetContainer alphabets, int length, double ess) {
		super(alphabets, length, ess);
	}

	public UniformDiffSM(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	@Override
	public double getLogScoreFor(Sequence seq, int start) {
		double s = 0;
		for (int i = 0; i < (length == 0 ? seq.getLength() - start : length); i++) {
			s -= Math.log(((DiscreteAlphabet) alphabets.getAlphabetAt(i)).length());
		}
		return s;
	}

	@Override
	public String getInstanceName() {
		return "Uniform";
	}
}
