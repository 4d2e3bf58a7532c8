/*
 * Measures a stored classifier on one sequence and profile set, given as args[0] (sequences),
 * args[1] (profiles) and args[2] (classifier XML). It prints the Pearson correlation between each
 * sequence's "signal" annotation value and its score. It then turns the signals into foreground
 * and background weights and prints the areas under the PR and ROC curves for the scores.
 */
package ZalnoNex;

import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.classifiers.performanceMeasures.AucPR;
import de.jstacs.classifiers.performanceMeasures.AucROC;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.io.FileManager;
import de.jstacs.utils.ToolBox;

import projects.dimont.Interpolation;

public class Eval {

	public static void main(String[] args) throws Exception {
		RNACompMotif test = new RNACompMotif(args[0], args[1], false);
		DataSet fgData = test.getCombinedSeqs();
		GenDisMixClassifier cl = new GenDisMixClassifier(FileManager.readFile(args[2]));
		double wf = 0.2;
		double[] raw = new double[fgData.getNumberOfElements()];
		for (int j = 0; j < raw.length; j++) {
			// Each sequence needs an annotation of type "signal" whose identifier parses as a
			// double; otherwise parseDouble throws.
			SequenceAnnotation ann = fgData.getElementAt(j).getSequenceAnnotationByType("signal", 0);
			raw[j] = Double.parseDouble(ann.getIdentifier());
		}
		double[] sc = cl.getScores(fgData);
		System.out.println(ToolBox.pearsonCorrelation(raw, sc));
		double[] w = Interpolation.getWeight(fgData, raw, wf, Interpolation.PERCENTILE_LOGISTIC);
		double[] w2 = Interpolation.getBgWeight(w);
		// w and w2 are reordered together with sc, so each weight stays paired with its score.
		ToolBox.sortAlongWith(sc, w, w2);

		AucPR pr = new AucPR();
		// The foreground and background both use the same scores, weighted by w and w2
		// respectively.
		System.out.println(pr.compute(sc, w, sc, w2));
		AucROC roc = new AucROC();
		System.out.println(roc.compute(sc, w, sc, w2));

	}

}
