/*
 * Tests evaluation end to end, from training through scoring to reports. The first test trains one
 * classifier per merged shape file and checks that ModelEv writes a results file and two plots for
 * each scored file. The second test builds ten cross-validation folds and trains two model types
 * per fold into a fixed folder tree. It then runs EVCrossValidation and WriteRFile over those
 * models and checks the summary files and the R table they produce. Each test clears or overwrites
 * the folders it reads, so leftovers from earlier runs cannot change the counts it asserts.
 */
package SelleRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class EvaluationTest {

	@Test
	public void modelEvScoresEachMergedFileWithTheClassifierOfTheSameName() throws Exception {
		// Four inputs are written, but ModelEv is later given the count 3, so only the first three
		// are expected to get results.
		String[] ids = { "evtfA", "evtfB", "evtfC", "evtfD" };
		TestFiles.delete(Paths.get("ev-in"));
		for (int i = 0; i < ids.length; i++) {
			// Each file gets its own seed, and the high letter alternates between A and T. For
			// example, i = 1 gives seed 12 with the high words starting with T, so a classifier
			// trained on another file would rank this file's entries poorly.
			TestFiles.write(Paths.get("ev-in/" + ids[i] + ".txt"), TestFiles.merged(ids[i], 40, 4, 11 + i, i % 2 == 0 ? 'A' : 'T'));
		}
		// Training runs over the whole ev-in folder, and the checks below read what it wrote under
		// ev-out/SLim+Constant.
		new ModelTrain("ev-in", 4, 1, "ev-out", (byte) 20, 0.1, 1);
		ModelEv.main(new String[] { "ev-in", "ev-out/SLim+Constant", "3", "1" });
		for (int i = 0; i < 3; i++) {
			List<String> results = Files.readAllLines(Paths.get("ev-out/SLim+Constant/" + ids[i] + "/results.txt"));
			assertTrue(results.get(0).startsWith("AUC-PR: "));
			// The number after the first space on the second line must exceed 0.7, because high
			// words carry both a high score and high shape values.
			assertTrue(results.get(1), Double.parseDouble(results.get(1).split(" ")[1]) > 0.7);
			for (String png : new String[] { "PR", "ROC" }) {
				// Both the PR and the ROC plot are expected to be 500 pixels wide.
				assertEquals(500, ImageIO.read(new File("ev-out/SLim+Constant/" + ids[i] + "/" + png + ".png")).getWidth());
			}
		}
		// evtfD has a merged file and a trained model but lies beyond the count of 3, so it gets
		// no results.
		assertFalse(new File("ev-out/SLim+Constant/evtfD/results.txt").exists());
	}

	@Test
	public void crossValidationReportsCompleteModelsForWriteRFile() throws Exception {
		// Both roots are emptied first, because models or results from an earlier run would change
		// the line counts checked below.
		for (String root : new String[] { "F:", "H:" }) {
			TestFiles.delete(Paths.get(root));
		}
		Path in = TestFiles.write(Paths.get("cv-in/cvtf.txt"), TestFiles.merged("cvtf", 40, 4, 13));
		// WriteDataKfoldCrossValidation writes its train and test folds into this fixed folder,
		// and the loop reads them from there.
		Path folds = Paths.get("/home/exampleuser/Desktop/cvtf");
		String models = "H:/aktuell/Master Praxis/ergs2/cvtf";
		try {
			// Ten folds are requested, which matches the loop bound and the ten per-fold lines
			// expected in aucroc.txt.
			new WriteDataKfoldCrossValidation(in.getParent().toString(), 1, 10);
			Files.createDirectories(Paths.get(models));
			for (int i = 1; i <= 10; i++) {
				// Each test fold is copied to the place the cross-validation evaluation reads test
				// sets from.
				String test = "F:/download/Data/cvtf/test" + i + ".fa";
				Files.createDirectories(Paths.get(test).getParent());
				Files.copy(folds.resolve("test" + i + ".fa"), Paths.get(test));
				// The arguments are the fold's training file, model type 9, the models folder,
				// three training settings and the fold number i as the last argument.
				String[] args = { folds + "/train" + i + ".fa", "9", models, "0", "0.1", "1", "" + i };
				ModelTrain.main(args);
				if (i < 10) {
					args[1] = "1";
					ModelTrain.main(args);
				}
			}
		} finally {
			// The fold folder is removed even when training fails.
			TestFiles.delete(folds);
		}
		EVCrossValidation.main(new String[0]);
		String res = "H:/aktuell/Master Praxis/results/cvtf/";
		assertFalse(new File(res + "SLim+Constant").exists());
		List<String> roc = Files.readAllLines(Paths.get(res + "PWM+Constant/aucroc.txt"));
		// 13 lines are expected: ten fold values, a mean line at index 10, one further line, and a
		// median line at index 12.
		assertEquals(13, roc.size());
		double mean = roc.subList(0, 10).stream().mapToDouble(Double::parseDouble).average().getAsDouble();
		// After its six-character prefix, the mean line must equal the average of the ten fold
		// values to within 1e-12.
		assertEquals(mean, Double.parseDouble(roc.get(10).substring(6)), 1e-12);
		assertTrue(roc.get(12).startsWith("median: "));
		assertEquals(13, Files.readAllLines(Paths.get(res + "PWM+Constant/aucpr.txt")).size());
		assertTrue(Files.readString(Paths.get(res + "PWM+Constant/pearsoncorrelation.txt")).startsWith("pearson:"));
		assertTrue(Files.readString(Paths.get(res + "PWM+Constant/spearmancorrelation.txt")).startsWith("spearman:"));
		// weightsums.txt has one line per fold.
		assertEquals(10, Files.readAllLines(Paths.get(res + "PWM+Constant/weightsums.txt")).size());

		WriteRFile.main(new String[0]);
		List<String> table = Files.readAllLines(Paths.get("H:/aktuell/Master Praxis/Rtableaucroc.txt"));
		// The R table holds the model name, then the file id followed by four spaces and the same
		// mean value.
		assertEquals(List.of("PWM+Constant", "cvtf    " + roc.get(10).substring(6)), table);
	}
}
