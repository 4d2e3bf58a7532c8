/*
 * Trains two-class GenDisMix classifiers on sequences that join a DNA word with numeric shape
 * values, and writes each classifier's training log and XML to disk. Each constructor loads data,
 * either straight from an annotated text file or through ShapeIn and buildData, as a DataSet whose
 * leading positions use the DNA alphabet and whose remaining positions use a continuous one, then
 * hands it to doOptimize. doOptimize turns each sequence's score annotation into foreground and
 * background weights, builds the model pair picked by the model type, and trains with the same set
 * as both classes. The remaining helpers build the parent lists that the Gaussian network uses
 * over the shape positions, and main checks the command-line arguments before running the first
 * constructor.
 */
package SelleRia;

import de.jstacs.classifiers.differentiableSequenceScoreBased.OptimizableFunction;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifierParameterSet;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.LearningPrinciple;
import de.jstacs.classifiers.differentiableSequenceScoreBased.logPrior.CompositeLogPrior;
import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.EmptyDataSetException;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.alphabets.Alphabet;
import de.jstacs.data.alphabets.ContinuousAlphabet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.alphabets.DNAAlphabetContainer;
import de.jstacs.data.sequences.ArbitrarySequence;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.data.sequences.annotation.SequenceAnnotationParser;
import de.jstacs.data.sequences.annotation.SimpleSequenceAnnotationParser;
import de.jstacs.io.FileManager;
import de.jstacs.io.SparseStringExtractor;
import de.jstacs.results.NumericalResult;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModelFactory;
import de.jstacs.sequenceScores.statisticalModels.differentiable.IndependentProductDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.UniformDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.continuous.ConstantDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.continuous.GaussianNetwork;
import de.jstacs.sequenceScores.statisticalModels.differentiable.localMixture.LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder;
import de.jstacs.sequenceScores.statisticalModels.differentiable.mixture.MixtureDiffSM;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import projects.dimont.Interpolation;

public class ModelTrain {

	/**
	 * Identifiers per input file, filled by readData from ShapeIn; index f matches data.get(f) and
	 * names that file's output folder. The first constructor never sets it.
	 */
	private String[] identifier;
	/**
	 * One list of Shape entries per input file, each entry holding an mword, its shape values and
	 * a score.
	 */
	private ArrayList<ArrayList<Shape>> data;

	/**
	 * Reads a space-separated file directly, without ShapeIn, and trains once; k is passed on so
	 * the output files are named after the replicate number.
	 */
	public ModelTrain(String path, int modeltype, String out, byte optimizer, double epsilon, int threads, int k)
			throws Exception {
		data = new ArrayList<ArrayList<Shape>>();
		// Lines starting with '>' go to the annotation parser; doOptimize later reads the first
		// result of each sequence's first annotation as its signal, so these header lines must
		// supply a numeric value.
		SequenceAnnotationParser pars = new SimpleSequenceAnnotationParser();
		SparseStringExtractor ext = new SparseStringExtractor(path, '>', pars);
		// Non-numeric columns of the first line belong to the mword, numeric ones are shape values
		String[] split = ext.nextElement().split(" ");
		// Alphabet index per column: 0 selects the DNA alphabet and 1 the continuous range -100 to
		// 100, so "A C G 0.5 1.2" gives {0,0,0,1,1} with mwordlength 3.
		int[] assign = new int[split.length];
		int mwordlength = 0;
		for (int i = 0; i < split.length; i++) {
			if (!isNumeric(split[i])) {
				assign[i] = 0;
				mwordlength++;
			} else {
				assign[i] = 1;
			}
		}
		// The column layout of the first line fixes the lengths for the whole file; later lines
		// must match it for the DataSet to be built.
		int shapelength = split.length - mwordlength;
		AlphabetContainer alphc = new AlphabetContainer(
				new Alphabet[] { DNAAlphabet.SINGLETON, new ContinuousAlphabet(-100, 100, false) }, assign);
		// Read the input again from the beginning
		ext = new SparseStringExtractor(path, '>', pars);
		// nextElement above has already consumed the first line, so a fresh extractor is needed
		// for that line to become part of the set.
		DataSet set = new DataSet(alphc, ext, " ");
		// The SLim-only model type is replaced by SLim and constant
		if (modeltype == 0) {
			// Type 0 would swap the alphabet container for a DNA-only one, which does not match
			// the shape columns read here.
			modeltype = 1;
		}
		// With k of -1 the results would go under a subfolder named "1"; otherwise the file names
		// come from k and this identifier is unused.
		doOptimize(set, modeltype, out, optimizer, epsilon, threads, mwordlength, shapelength, "1", k);
	}
	/*
	 * Model types: 0 - sLim, 1 - sLim and constant, 2 - sLim and independent
	 * Gaussian network, 3 - uniform and independent Gaussian network, 4 - sLim and
	 * Gaussian network with two preceding positions
	 */

	public ModelTrain(String path, int modeltype, String out, byte optimizer, double epsilon, int threads)
			throws Exception {
		// Single-file path: ShapeIn reads the input and only its first file is trained on, with k
		// of -1 so outputs are named by identifier[0].
		data = new ArrayList<ArrayList<Shape>>();
		readData(path);
		DataSet set = buildData(data.get(0), 0, modeltype);
		// The lengths come from the first Shape of the first file, matching what buildData used
		// for the alphabet assignment.
		doOptimize(set, modeltype, out, optimizer, epsilon, threads, data.get(0).get(0).getMword().length(),
				data.get(0).get(0).getShapevals().length, identifier[0], -1);
	}

	/**
	 * Multi-file path: each file read by ShapeIn is trained separately, in order, into its own
	 * identifier subfolder.
	 */
	public ModelTrain(String path, int numberfiles, int modeltype, String out, byte optimizer, double epsilon,
			int threads) throws Exception {
		data = new ArrayList<ArrayList<Shape>>();
		readData(path, numberfiles);
		for (int f = 0; f < identifier.length; f++) {
			// Build Dataset
			System.out.println("processing file:" + (f + 1));
			DataSet set = buildData(data.get(f), 0, modeltype);
			// The lengths come from the first entry of file f; all its entries are assumed to
			// share those lengths.
			doOptimize(set, modeltype, out, optimizer, epsilon, threads, data.get(f).get(0).getMword().length(),
					data.get(f).get(0).getShapevals().length, identifier[f], -1);
		}
	}

	/**
	 * 
	 * Trains the classifier for the given model type and writes its output and
	 * XML representation
	 * 
	 * @param set
	 * @param modeltype
	 * @param out
	 * @param optimizer
	 * @param epsilon
	 * @param threads
	 * @param mwordlength
	 * @param shapelength
	 * @param identifier
	 * @param k
	 * @throws Exception
	 */

	public void doOptimize(DataSet set, int modeltype, String out, byte optimizer, double epsilon, int threads,
			int mwordlength, int shapelength, String identifier, int k) throws Exception {
		// Get weights
		double[] signals = Arrays.stream(set.getAllElements())
				.mapToDouble(a -> Double.valueOf(String.valueOf(a.getAnnotation()[0].getResultAt(0).getValue())))
				.toArray();
		// The signals come from the score annotation that constructSeq or the header parser
		// attached to each sequence; getWeight turns them into foreground weights, one per
		// sequence in the same order as the set, and getBgWeight later derives the background
		// weights from these.
		double[] weights = Interpolation.getWeight(set, signals, 0.5, Interpolation.PERCENTILE_LOGISTIC);
		// Initiate Models
		DifferentiableStatisticalModel model = null;
		DifferentiableStatisticalModel bg = null;
		MixtureDiffSM mm = null;
		boolean mixture = false;
		AlphabetContainer alphc = set.getAlphabetContainer();
		// Types 0 to 13 are handled; main only passes that range, and any other value would leave
		// model, bg and dir null.
		switch (modeltype) {
		case 0:
			// The SLim model covers only the mword, so the whole sequence must be DNA; the
			// classifier's alphabet is switched to match.
			model = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			// for only SLim model
			alphc = DNAAlphabetContainer.SINGLETON;
			bg = new UniformDiffSM(DNAAlphabetContainer.SINGLETON, mwordlength, 2);
			break;
		case 1:
			DifferentiableStatisticalModel p1, p2;
			p1 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			// The sub-container starting at the first shape position holds just the continuous
			// alphabet, which every shape position shares, so it serves for a model of any shape
			// length.
			p2 = new ConstantDiffSM(alphc.getSubContainer(mwordlength, 1), shapelength, 2);
			// The product model scores the first mwordlength positions with the first part and the
			// next shapelength positions with the second part, and multiplies the scores.
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { p1, p2 },
					new int[] { mwordlength, shapelength });
			// The background covers the full sequence length with one constant model, so only the
			// foreground separates the classes.
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 2:
			DifferentiableStatisticalModel pa1, pa2;
			pa1 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			// Structure type 0 with zero previous positions gives every shape position an empty
			// parent list, so each shape value is modelled on its own.
			pa2 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 0), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { pa1, pa2 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 3:
			DifferentiableStatisticalModel pb1, pb2;
			pb1 = new UniformDiffSM(DNAAlphabetContainer.SINGLETON, mwordlength, 2);
			pb2 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 0), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { pb1, pb2 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 4:
			DifferentiableStatisticalModel pc1, pc2;
			pc1 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			// Each shape value depends on the two positions before it within its block of
			// mwordlength positions.
			pc2 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 2), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { pc1, pc2 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 5:
			// Mixture types build mm from two product models and leave model null, so the
			// classifier is given mm as the foreground class.
			mixture = true;
			DifferentiableStatisticalModel pd1, pd2;
			pd1 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			pd2 = new ConstantDiffSM(alphc.getSubContainer(mwordlength, 1), shapelength, 2);
			DifferentiableStatisticalModel part1 = new IndependentProductDiffSM(
					1, true, new DifferentiableStatisticalModel[] { pd1, pd2 },
					new int[] { mwordlength, shapelength });
			DifferentiableStatisticalModel pd3, pd4;
			pd3 = new UniformDiffSM(DNAAlphabetContainer.SINGLETON, mwordlength, 2);
			pd4 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 0), 2);
			DifferentiableStatisticalModel part2 = new IndependentProductDiffSM(
					1, true, new DifferentiableStatisticalModel[] { pd3, pd4 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			mm = new MixtureDiffSM(100, false, part1, part2);
			break;
		case 6:
			mixture = true;
			DifferentiableStatisticalModel pe1, pe2;
			pe1 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			pe2 = new ConstantDiffSM(alphc.getSubContainer(mwordlength, 1), shapelength, 2);
			DifferentiableStatisticalModel part3 = new IndependentProductDiffSM(
					1, true, new DifferentiableStatisticalModel[] { pe1, pe2 },
					new int[] { mwordlength, shapelength });
			DifferentiableStatisticalModel pe3, pe4;
			pe3 = new UniformDiffSM(DNAAlphabetContainer.SINGLETON, mwordlength, 2);
			pe4 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 0), 2);
			DifferentiableStatisticalModel part4 = new IndependentProductDiffSM(
					1, true, new DifferentiableStatisticalModel[] { pe3, pe4 },
					new int[] { mwordlength, shapelength });
			// Both components are initialised on the weighted foreground data before they are
			// combined, instead of starting from the mixture's own initialisation.
			part3.initializeFunction(0, false, new DataSet[] { set }, new double[][] { weights });
			part4.initializeFunction(0, false, new DataSet[] { set }, new double[][] { weights });
			mm = new CustomMixtureDiffSM(100, true, part3, part4);
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 7:
			DifferentiableStatisticalModel pf1, pf2;
			pf1 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			pf2 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 0), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { pf1, pf2 },
					new int[] { mwordlength, shapelength });
			// The background is a copy of the foreground's structure and gets its own parameters,
			// so both classes use the same kind of model.
			bg = model.clone();
			break;
		case 8:
			// mix
			mixture = true;
			DifferentiableStatisticalModel ph1, ph2;
			ph1 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			ph2 = new ConstantDiffSM(alphc.getSubContainer(mwordlength, 1), shapelength, 2);
			DifferentiableStatisticalModel part5 = new IndependentProductDiffSM(
					1, true, new DifferentiableStatisticalModel[] { ph1, ph2 },
					new int[] { mwordlength, shapelength });
			DifferentiableStatisticalModel ph3, ph4;
			ph3 = new UniformDiffSM(DNAAlphabetContainer.SINGLETON, mwordlength, 2);
			ph4 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 0), 2);
			DifferentiableStatisticalModel part6 = new IndependentProductDiffSM(
					1, true, new DifferentiableStatisticalModel[] { ph3, ph4 },
					new int[] { mwordlength, shapelength });
			mm = new MixtureDiffSM(100, true, part5, part6);
			// Cloning before training gives the background class a separate mixture with the same
			// two components.
			bg = mm.clone();
			break;
		case 9:
			DifferentiableStatisticalModel p9, p22;
			// A position weight matrix replaces SLim for the mword part.
			p9 = DifferentiableStatisticalModelFactory.createPWM(DNAAlphabetContainer.SINGLETON, mwordlength, 2);
			p22 = new ConstantDiffSM(alphc.getSubContainer(mwordlength, 1), shapelength, 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { p9, p22 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 10:
			DifferentiableStatisticalModel p10, p102;
			p10 = DifferentiableStatisticalModelFactory.createPWM(DNAAlphabetContainer.SINGLETON, mwordlength, 2);
			p102 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 0), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { p10, p102 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 11:
			DifferentiableStatisticalModel p11, p112;
			p11 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			// Each shape value depends on the three preceding positions within its block; this
			// needs mwordlength above 3, otherwise intializeStructure falls back to independent
			// positions.
			p112 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 0, 3), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { p11, p112 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 12:
			DifferentiableStatisticalModel p12, p122;
			p12 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			// The fixed pattern of createDependencyArray(int, int) is used; prevpos 3 is only
			// checked against mwordlength, not used for the parents.
			p122 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 1, 3), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { p12, p122 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		case 13:
			DifferentiableStatisticalModel p13, p132;
			p13 = new LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder(DNAAlphabetContainer.SINGLETON,
					mwordlength, 1, 5, 2, 0.5, LimitedSparseLocalInhomogeneousMixtureDiffSM_higherOrder.PriorType.BDeu);
			// Each shape value depends on the same mword position in the other seven shape blocks,
			// so shapelength must be at least eight times mwordlength.
			p132 = new GaussianNetwork(alphc.getSubContainer(mwordlength, 1),
					intializeStructure(shapelength, mwordlength, 2, 3), 2);
			model = new IndependentProductDiffSM(2, true, new DifferentiableStatisticalModel[] { p13, p132 },
					new int[] { mwordlength, shapelength });
			bg = new ConstantDiffSM(alphc, alphc.getPossibleLength(), 2);
			break;
		}

		// Model specific directory for the output files
		String dir = null;
		// Each type gets its own folder under out, so runs of different types never overwrite each
		// other.
		switch (modeltype) {
		case 0:
			dir = out + "/SLim";
			break;
		case 1:
			dir = out + "/SLim+Constant";
			break;
		case 2:
			dir = out + "/SLim+Gaussnetindependent";
			break;
		case 3:
			dir = out + "/Uniform+Gaussnetindependent";
			break;
		case 4:
			dir = out + "/SLim+Gaussnet2dependent";
			break;
		case 5:
			dir = out + "/mmSlimGaussrandom";
			break;
		case 6:
			dir = out + "/mmSlimGausspreinit";
			break;
		case 7:
			dir = out + "/SLim+Gaussnetindependentfgbg";
			break;
		case 8:
			dir = out + "/mmSlimGaussindependentfgbg";
			break;
		case 9:
			dir = out + "/PWM+Constant";
			break;
		case 10:
			dir = out + "/PWM+GaussianNet";
			break;
		case 11:
			dir = out + "/SLim+Gaussnet3dependent";
			break;
		case 12:
			dir = out + "/SLim+GaussnetShapedependent";
			break;
		case 13:
			dir = out + "/SLim+Gaussnetposdependency";
			break;
		}

		// mkdirs also creates missing parent folders.
		new File(dir).mkdirs();
		// The classifier takes the possibly replaced alphc together with the set's element length,
		// starts from plug-in parameters and runs with the given optimizer, epsilon and thread
		// count.
		GenDisMixClassifierParameterSet gdmcparams = new GenDisMixClassifierParameterSet(alphc, set.getElementLength(),
				optimizer, epsilon, 1E-6, 1E-4, false, OptimizableFunction.KindOfParameter.PLUGIN, true, threads);
		// Construct classifier
		GenDisMixClassifier cl = null;
		// Class 0 is the foreground (model or mixture) and class 1 the background, matching the
		// order of the data sets and weights passed to train.
		if (mixture) {
			cl = new GenDisMixClassifier(gdmcparams, new CompositeLogPrior(), LearningPrinciple.MSP,
					new DifferentiableStatisticalModel[] { mm, bg });
		} else {
			cl = new GenDisMixClassifier(gdmcparams, new CompositeLogPrior(), LearningPrinciple.MSP,
					new DifferentiableStatisticalModel[] { model, bg });
		}
		// k of -1 marks a per-file run named by identifier; any other value is a replicate whose
		// files are numbered by k inside dir.
		if (k == -1) {
			new File(dir + "/" + identifier).mkdirs();
			FileOutputStream fo = new FileOutputStream(dir + "/" + identifier + "/output.txt");
			cl.setOutputStream(fo);
			try {
				// Both classes see every sequence; only the weight arrays differ, so each sequence
				// counts toward foreground and background by its own weights.
				cl.train(new DataSet[] { set, set }, new double[][] { weights, Interpolation.getBgWeight(weights) });
			} finally {
				// The log is flushed and closed even if training throws; the XML is written only
				// after training succeeds.
				fo.flush();
				fo.close();
			}
			// Write XML
			FileManager.writeFile(dir + "/" + identifier + ".xml", cl.toXML());
		} else {
			// Replicate runs write the log as output<k>.txt directly in dir, so the same k
			// overwrites an earlier run.
			FileOutputStream fo = new FileOutputStream(dir + "/output" + k + ".txt");

			cl.setOutputStream(fo);
			try {
				cl.train(new DataSet[] { set, set }, new double[][] { weights, Interpolation.getBgWeight(weights) });
			} finally {
				fo.flush();
				fo.close();
			}
			// Write XML
			FileManager.writeFile(dir + "/" + k + ".xml", cl.toXML());
		}

	}

	/**
	 * Replaces both the identifier array and the data lists with what ShapeIn read for numberfiles
	 * files.
	 */
	public void readData(String path, int numberfiles) {
		ShapeIn data = new ShapeIn(path, numberfiles);
		identifier = data.getIdentifier();
		this.data = data.getData();
	}

	/**
	 * Same as the two-argument form, with ShapeIn reading from path alone.
	 */
	public void readData(String path) {
		ShapeIn data = new ShapeIn(path);
		identifier = data.getIdentifier();
		this.data = data.getData();
	}

	/**
	 * 
	 * Creates the dependency structure for the Gaussian network.
	 * 
	 * @param shapelength
	 * @param mwordlength
	 * @param sw
	 * @param prevpos
	 * @return
	 */

	public int[][] intializeStructure(int shapelength, int mwordlength, int sw, int prevpos) {
		int[][] toGaussnet = null;
		// Out-of-range prevpos values are not fatal: a warning is printed and every shape position
		// gets no parents.
		if (prevpos < 0) {
			System.out.println("Negative positions do not exist!");
			System.out.println("Returning array where every position is independent");
			return new int[shapelength][0];
		} else if (prevpos >= mwordlength) {
			System.out.println("prevpositions can't be greater or equal than mwordlength !");
			System.out.println("Returning array where every position is independent");
			return new int[shapelength][0];
		}
		// sw picks the builder: 0 uses prevpos, 1 uses the fixed alternating pattern, 2 links
		// blocks; any other value returns null.
		switch (sw) {
		case 0:
			toGaussnet = createDependencyArray(shapelength, mwordlength, prevpos);
			break;
		case 1:
			toGaussnet = createDependencyArray(shapelength, mwordlength);
			break;
		case 2:
			toGaussnet = GNbetweenPos(shapelength, mwordlength);
			break;
		}
		return toGaussnet;

	}

	/**
	 * Links each shape position to the same mword offset in the other seven blocks of length
	 * mwordlength; with mwordlength 5, position 7 (block 1, offset 2) gets parents 2, 12, 17, 22,
	 * 27, 32 and 37.
	 */
	public int[][] GNbetweenPos(int shapelength, int mwordlength) {
		int[][] struc = new int[shapelength][7];
		int[] help = new int[8];
		// Fills help with the start index of each of the eight blocks, 0, m, 2m up to 7m.
		for (int i = 0; i < help.length * mwordlength; i += mwordlength) {
			int d = i / mwordlength;
			help[d] = i;
		}
		// For each offset h and block i, the while loop walks the block starts, skipping block i
		// itself, until seven parents are stored.
		for (int h = 0; h < mwordlength; h++) {
			for (int i = 0; i < help.length; i++) {
				int f = 0;
				int helpindex = 0;
				while (f < struc[0].length) {
					if (help[helpindex] != help[i]) {
						struc[help[i] + h][f] = help[helpindex] + h;
						f++;
						helpindex++;
					} else {
						helpindex++;
					}
				}
			}
		}

		return struc;
	}

	/**
	 * Creates Dependency Array in which every position depends on his prevpositions
	 * positions amount.
	 * 
	 * @param shapelength
	 * @param mwordlength
	 * @param prevpositions
	 * @return
	 */

	public static int[][] createDependencyArray(int shapelength, int mwordlength, int prevpositions) {
		// Zero previous positions means no parents anywhere, which is the independent structure
		// used by most model types.
		if (prevpositions == 0) {
			return new int[shapelength][0];
		} else {
			int[][] struc = new int[shapelength][prevpositions];
			// The first prevpositions positions of each block have too few predecessors inside the
			// block, so they get empty parent lists.
			for (int i = 0; i < prevpositions; i++) {
				for (int d = 0; d < shapelength / mwordlength; d++) {
					struc[i + mwordlength * d] = new int[0];
				}
			}
			// From position prevpositions on, each position gets the prevpositions indices before
			// it; with mwordlength 5, prevpositions 2 and shapelength 10 this gives 2:[0,1],
			// 3:[1,2], 4:[2,3], then 7:[5,6], 8:[6,7], 9:[7,8].
			for (int i = prevpositions; i < struc.length; i++) {
				if ((i + 1) % mwordlength == 0) {
					for (int d = prevpositions; d > 0; d--) {
						struc[i][d - 1] = i - d;
					}
					// At a block's last position the index jumps past the next block's first
					// prevpositions positions, which keep their empty lists; with the example
					// above, after 4 the loop continues at 7.
					i = i + prevpositions;
					continue;
				} else {
					for (int d = prevpositions; d > 0; d--) {
						struc[i][d - 1] = i - d;
					}
				}

			}

			struc[0] = new int[0];
			// Prints every parent list to standard output.
			for (int i = 0; i < struc.length; i++) {
				System.out.println(i + ":  " + Arrays.toString(struc[i]));
			}
			return struc;
		}

	}

	/**
	 * Gives blocks 0, 2, 4 and 6 two previous positions and blocks 1, 3, 5 and 7 one, all within
	 * the block, so shapelength must be at least eight times mwordlength.
	 */
	public int[][] createDependencyArray(int shapelength, int mwordlength) {
		int[][] struc = new int[shapelength][0];
		// With mwordlength 5 the first call sets 2:[0,1], 3:[1,2], 4:[2,3], and the next sets
		// 6:[5], 7:[6], 8:[7], 9:[8].
		fillArray(2, mwordlength, 0, struc);
		fillArray(1, mwordlength, 1, struc);
		fillArray(2, mwordlength, 2, struc);
		fillArray(1, mwordlength, 3, struc);
		fillArray(2, mwordlength, 4, struc);
		fillArray(1, mwordlength, 5, struc);
		fillArray(2, mwordlength, 6, struc);
		fillArray(1, mwordlength, 7, struc);
		for (int i = 0; i < struc.length; i++) {
			System.out.println(i + ":  " + Arrays.toString(struc[i]));
		}
		return struc;
	}

	/**
	 * @param currfile Arraylist of shapes (Rowwise mwords + shapes)
	 * @param f        Index of the entry whose mword and shape lengths are used
	 * @return Dataset of all files Construct AnnotatedSequenceSet of previous fille
	 *         (shapes of a sequence as annotation) Each row of dataset is a
	 *         instance: ACAC<Probabilities to shapevals(numeric alphabet charater:
	 *         double between interval min/max )>
	 * @throws WrongAlphabetException
	 * @throws EmptyDataSetException
	 */
	public DataSet buildData(ArrayList<Shape> currfile, int f, int modeltype)
			throws EmptyDataSetException, WrongAlphabetException {
		// The assignment is built from entry f only, so every entry in currfile must have the same
		// mword and shape lengths; an empty list fails at currfile.get(f).
		Alphabet[] alphs = new Alphabet[] { DNAAlphabet.SINGLETON, new ContinuousAlphabet(-100, 100, true) };
		// Creates int array with {0,0,0,0,0,1,1,1,1,1} if mwordlength = shapelength =
		// 5
		// mword nt: 0
		// shapes: 1
		int[] assignment = new int[currfile.get(f).getMword().length() + currfile.get(f).getShapevals().length];
		for (int d = 0; d < assignment.length; d++) {
			if (d < currfile.get(f).getMword().length()) {
				assignment[d] = 0;
			} else {
				assignment[d] = 1;
			}
		}
		AlphabetContainer alphc = new AlphabetContainer(alphs, assignment);
		// Each Shape becomes one sequence, in list order, so weights later computed from the set
		// line up with the entries.
		Sequence[] seqs = new ArbitrarySequence[currfile.size()];
		for (int i = 0; i < currfile.size(); i++) {
			Shape sh = currfile.get(i);
			// Input for constructSeq: mword, shapevals, alphabet container and score, finally
			// model Type
			seqs[i] = constructSeq(sh.getMword(), sh.getShapevals(), alphc, sh.getScore(), modeltype);
		}

		// For model type 0 the sequences built below are DNA only, which is why that type works on
		// this path without being remapped.
		return new DataSet("seqs", seqs);
	}

	/**
	 * Returns the comma-separated sequence with the score attached as its only annotation, or null
	 * if building it fails.
	 */
	public ArbitrarySequence constructSeq(String mword, double[] shapes, AlphabetContainer alphc, double score,
			int model) {
		String seq;
		if (model == 0) {
			// The regex puts a comma after every character except the last, so "ACGT" becomes
			// "A,C,G,T".
			seq = mword.replaceAll(".(?!$)", "$0,");
			alphc = DNAAlphabetContainer.SINGLETON;
		} else {
			// Arrays.toString gives "[1.5, -0.2]"; removing brackets and whitespace leaves
			// "1.5,-0.2", so the result reads "A,C,G,T,1.5,-0.2".
			seq = mword.replaceAll(".(?!$)", "$0,") + "," + Arrays.toString(shapes).replaceAll("[\\[|\\]|\\s]", "");
		}

		ArbitrarySequence res = null;
		SequenceAnnotation anno = null;
		try {
			// doOptimize reads this result's value as the sequence's signal.
			anno = new SequenceAnnotation("score", "score",
					new NumericalResult("0", "mwordscore", score));
			res = new ArbitrarySequence(alphc, new SequenceAnnotation[] { anno }, seq, ",");
		} catch (Exception e) {
			// The error is only printed, and the null result goes into the array built by
			// buildData.
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * For block number factor, sets each position from the prevpos-th one to the block end to
	 * depend on the prevpos positions before it; the first prevpos positions of the block keep
	 * their existing lists.
	 */
	public void fillArray(int prevpos, int mwordlength, int factor, int[][] struc) {

		int start;
		if (factor == 0) {
			start = prevpos;
		} else {

			// With factor 0 this formula would give the same start, so both branches agree.
			start = mwordlength * factor + prevpos;
		}
		for (int i = start; i < mwordlength * (factor + 1); i++) {

			struc[i] = new int[prevpos];
			for (int d = prevpos; d > 0; d--) {
				struc[i][d - 1] = i - d;
			}
		}
	}

	/**
	 * Anything Double.parseDouble accepts counts, including "NaN" and "Infinity"; DNA letters do
	 * not.
	 */
	public boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Arguments in order: input path, model type 0 to 13, existing output folder, optimizer
	 * choice, epsilon, thread count and replicate number k.
	 */
	public static void main(String[] args) {
		String dir = args[0];
		boolean inputexists = false;
		if (new File(dir).isDirectory()) {
			inputexists = true;
		}
		// Any existing path, file or folder, is accepted as input.
		if (new File(dir).exists()) {
			inputexists = true;
		}
		if (inputexists == false) {
			System.out.println("Input does not exist");
			System.exit(1);
		}

		int model = Integer.valueOf(args[1]);
		// An out-of-range model type exits with status 1 and prints nothing.
		if (model < 0 || model > 13) {
			System.exit(1);
		}

		/*
		 * output directory path
		 */
		String output = args[2];
		if (new File(output).isDirectory() == false) {
			System.out.println("Output directory does not exist");
			System.exit(1);
		}
		/*
		 * optimizer selection
		 */
		byte opt;
		// Choice 1 maps to optimizer code 17; 0 and every other value map to 20.
		switch (Integer.valueOf(args[3])) {
		case 0:
			opt = 20;
			break;
		case 1:
			opt = 17;
			break;
		default:
			opt = 20;
			break;
		}

		/*
		 * stopping criterium / epsilon
		 */
		double eps = Double.valueOf(args[4]);
		/*
		 * threads
		 */

		int threads = Integer.valueOf(args[5]);
		// The thread count must lie between 1 and the number of available processors.
		if (threads < 1 || threads > Runtime.getRuntime().availableProcessors()) {
			System.out.println("args6 must be greater than 1 and smaller than the amount of cpu cores");
			System.exit(1);
		}

		/*
		 * Replicates
		 */

		int k = Integer.parseInt(args[6]);
		// k must be 0 or more, so the run always takes the replicate branch of doOptimize rather
		// than the -1 branch.
		if (k < 0) {
			System.out.println("k must be bigger than 0");
			System.exit(1);
		}

		try {
			// Only the file-reading constructor is run from here; any exception is printed rather
			// than ending with an error status.
			new ModelTrain(dir, model, output, opt, eps, threads, k);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
