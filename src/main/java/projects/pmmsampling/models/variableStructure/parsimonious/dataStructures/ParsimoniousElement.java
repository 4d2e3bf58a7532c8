package projects.pmmsampling.models.variableStructure.parsimonious.dataStructures;

import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.DiscreteAlphabet;
import de.jstacs.data.sequences.Sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.apache.commons.math3.distribution.GammaDistribution;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.special.Gamma;

/**
 * The parsimonious context tree of one position. The context is made of the up to order preceding
 * symbols, nearest first; an inner node at depth d splits its contexts by a partition of the
 * alphabet applied to the symbol d+1 positions back, and every leaf, at depth order, holds a
 * distribution over the symbol of the position.
 * <br>
 * The sparse representation lists the leaves separated by ';', each as the symbol sets of its path
 * separated by '/', a ':' and its probabilities separated by ','; for example "AC/G:0.1,0.2,0.3,0.4".
 */
public class ParsimoniousElement {

	public enum LearningMethod {
		/** the best-scoring tree with the posterior mean of its parameters */
		MAXIMIZATION,
		/** a tree drawn in proportion to its score, with parameters drawn from their posterior */
		SAMPLING
	}

	/**
	 * A node of the tree.
	 */
	private static class Node {
		/** the symbols that lead from the parent to this node, null at the root */
		SymbolSet symbols;
		/** the codes of the full contexts this node covers */
		int[] contexts;
		ArrayList<Node> children = new ArrayList<Node>();
		double[] probs;

		Node(SymbolSet symbols, int[] contexts) {
			this.symbols = symbols;
			this.contexts = contexts;
		}
	}

	private DiscreteAlphabet alph;
	private int position;
	/** the number of preceding symbols in the context: the order of the model, at most the position */
	private int order;
	private double ess;
	private double kappa;
	/** all non-empty symbol sets of the alphabet */
	private SymbolSet[] sets;
	/** the index of each symbol set by its sparse string */
	private HashMap<String, Integer> setIndex = new HashMap<String, Integer>();
	/** each partition of the alphabet as indices into sets */
	private int[][] partitions;
	/** inSet[s][a] tells whether sets[s] holds the symbol of code a */
	private boolean[][] inSet;
	/**
	 * Weighted counts of the last data, counts[context][symbol]; a context codes the symbol d+1
	 * positions back as its digit d to the base of the alphabet length.
	 */
	private double[][] counts;
	private Node root;

	/**
	 * @param alph the alphabet of the position and of its context
	 * @param position the position in the sequence
	 * @param order the largest number of preceding symbols the position may depend on
	 * @param ess the equivalent sample size, spread over the full contexts
	 * @param kappa the log structure penalty of each leaf
	 */
	public ParsimoniousElement(DiscreteAlphabet alph, int position, int order, double ess, double kappa) {
		this.alph = alph;
		this.position = position;
		// Only position preceding symbols exist; for example, position 1 with order 3 gets order
		// 1, and position 0 gets order 0 with one context.
		this.order = Math.min(order, position);
		this.ess = ess;
		this.kappa = kappa;
		try {
			TreeSet<SymbolSet> symbolSets = SymbolSet.createSymbolSets(alph);
			sets = symbolSets.toArray(new SymbolSet[0]);
			TreeSet<Partition> parts = new PartitionSet(symbolSets).getPartition();
			partitions = new int[parts.size()][];
			int p = 0;
			for (Partition part : parts) {
				ArrayList<Integer> members = new ArrayList<Integer>();
				for (int s = 0; s < sets.length; s++) {
					if (part.contains(sets[s]))
						members.add(s);
				}
				partitions[p++] = members.stream().mapToInt(Integer::intValue).toArray();
			}
		} catch (Exception e) {
			// Checked exceptions from building the sets and partitions surface as an unchecked
			// argument error.
			throw new IllegalArgumentException(e);
		}
		inSet = new boolean[sets.length][alph.length()];
		for (int s = 0; s < sets.length; s++) {
			setIndex.put(sets[s].toSparseString(), s);
			for (int a = 0; a < alph.length(); a++) {
				inSet[s][a] = sets[s].contains(alph.getSymbolAt(a));
			}
		}
		// There is one row per full context, which is alphabet length to the power of order; for
		// example, DNA with order 2 gives 16 rows.
		counts = new double[(int) Math.pow(alph.length(), this.order)][alph.length()];
	}

	/**
	 * Counts the data at this position after each context, then builds the tree by the method; r
	 * serves the draws when sampling.
	 *
	 * @param weights the weight of each sequence, 1 each if null
	 */
	public void learn(DataSet data, double[] weights, LearningMethod method, RandomGenerator r) {
		// The counts are reset, so each call learns from its data alone.
		counts = new double[counts.length][alph.length()];
		for (int n = 0; n < data.getNumberOfElements(); n++) {
			Sequence<?> seq = data.getElementAt(n);
			int context = 0;
			// The farthest symbol is added first, so the nearest one ends as digit 0; for example,
			// C (1) two back and T (3) one back give 1 * 4 + 3 = 7.
			for (int d = order; d > 0; d--) {
				context = context * alph.length() + seq.discreteVal(position - d);
			}
			// With null weights every sequence counts 1.
			counts[context][seq.discreteVal(position)] += weights == null ? 1 : weights[n];
		}
		root = build(null, allContexts(), 0, method, r);
	}

	private int[] allContexts() {
		int[] res = new int[counts.length];
		for (int c = 0; c < res.length; c++) {
			res[c] = c;
		}
		return res;
	}

	/**
	 * The contexts whose symbol depth+1 positions back is in the symbol set s.
	 */
	private int[] filter(int[] contexts, int depth, int s) {
		int[] res = new int[contexts.length];
		// c / div % length takes digit depth, the symbol depth+1 positions back; for example,
		// context 7 at depth 1 gives 7 / 4 % 4 = 1.
		int k = 0, div = (int) Math.pow(alph.length(), depth);
		for (int c : contexts) {
			if (inSet[s][c / div % alph.length()])
				res[k++] = c;
		}
		return Arrays.copyOf(res, k);
	}

	/**
	 * The Dirichlet hyperparameter of each symbol in a leaf: the share of ess of its contexts,
	 * spread evenly over the symbols.
	 */
	private double alpha(int[] contexts) {
		// The alphas of all leaves together give ess; for example, ess 4 with 4 of 16 contexts on
		// DNA gives 4 * 4 / 16 / 4 = 0.25.
		return ess * contexts.length / counts.length / alph.length();
	}

	private double[] leafCounts(int[] contexts) {
		double[] n = new double[alph.length()];
		for (int c : contexts) {
			for (int a = 0; a < n.length; a++) {
				n[a] += counts[c][a];
			}
		}
		return n;
	}

	/**
	 * The log Dirichlet marginal likelihood of the counts of the leaf minus kappa.
	 */
	private double leafScore(int[] contexts) {
		double[] n = leafCounts(contexts);
		double a = alpha(contexts), total = 0, res = -kappa;
		for (int x = 0; x < n.length; x++) {
			// This is the Dirichlet-multinomial marginal: the sum of log Gamma(a + n) - log
			// Gamma(a), plus log Gamma(K a) - log Gamma(K a + N).
			res += Gamma.logGamma(a + n[x]) - Gamma.logGamma(a);
			total += n[x];
		}
		return res + Gamma.logGamma(a * n.length) - Gamma.logGamma(a * n.length + total);
	}

	/**
	 * The score of each partition at a node: the sum of the scores of the subtrees below its sets.
	 */
	private double[] partitionScores(int[] contexts, int depth, LearningMethod method) {
		double[] child = new double[sets.length];
		for (int s = 0; s < sets.length; s++) {
			// Each symbol set is scored once and reused, because many partitions share the same
			// sets.
			child[s] = score(filter(contexts, depth, s), depth + 1, method);
		}
		double[] res = new double[partitions.length];
		for (int p = 0; p < partitions.length; p++) {
			for (int s : partitions[p]) {
				res[p] += child[s];
			}
		}
		return res;
	}

	/**
	 * The log score of the best subtree of a node (MAXIMIZATION), or the log of the summed scores
	 * of all its subtrees (SAMPLING).
	 */
	private double score(int[] contexts, int depth, LearningMethod method) {
		// Leaves lie at depth order, so with order 0 the root itself is the only leaf.
		if (depth == order)
			return leafScore(contexts);
		double[] part = partitionScores(contexts, depth, method);
		double max = Double.NEGATIVE_INFINITY, sum = 0;
		for (double v : part) {
			max = Math.max(max, v);
		}
		if (method == LearningMethod.MAXIMIZATION)
			return max;
		// Exponents are taken relative to the maximum so that large log scores do not overflow.
		for (double v : part) {
			sum += Math.exp(v - max);
		}
		return max + Math.log(sum);
	}

	private Node build(SymbolSet symbols, int[] contexts, int depth, LearningMethod method, RandomGenerator r) {
		Node node = new Node(symbols, contexts);
		if (depth == order) {
			node.probs = leafCounts(contexts);
			double a = alpha(contexts), sum = 0;
			for (int x = 0; x < node.probs.length; x++) {
				// Normalised Gamma(n + a, 1) draws form a Dirichlet posterior draw; MAXIMIZATION
				// gives the posterior mean (n + a) / (N + K a).
				node.probs[x] = method == LearningMethod.MAXIMIZATION ? node.probs[x] + a
						: new GammaDistribution(r, node.probs[x] + a, 1).sample();
				sum += node.probs[x];
			}
			for (int x = 0; x < node.probs.length; x++) {
				node.probs[x] /= sum;
			}
			return node;
		}
		double[] part = partitionScores(contexts, depth, method);
		// Partitions with more sets come first, so on equal scores the coarser one is kept.
		int chosen = 0;
		double max = part[0], sum = 0;
		for (int p = 1; p < part.length; p++) {
			if (part[p] >= part[chosen])
				chosen = p;
			max = Math.max(max, part[p]);
		}
		if (method == LearningMethod.SAMPLING) {
			for (double v : part) {
				sum += Math.exp(v - max);
			}
			// A partition is drawn in proportion to exp(score); the loop stops at the last
			// partition, so rounding in u can never run past the end.
			double u = r.nextDouble() * sum;
			for (chosen = 0; chosen < part.length - 1 && u >= Math.exp(part[chosen] - max); chosen++) {
				u -= Math.exp(part[chosen] - max);
			}
		}
		for (int s : partitions[chosen]) {
			node.children.add(build(sets[s], filter(contexts, depth, s), depth + 1, method, r));
		}
		return node;
	}

	private void collectLeaves(Node node, ArrayList<Node> leaves) {
		if (node.children.isEmpty())
			leaves.add(node);
		for (Node c : node.children) {
			collectLeaves(c, leaves);
		}
	}

	private ArrayList<Node> getLeaves() {
		ArrayList<Node> leaves = new ArrayList<Node>();
		collectLeaves(root, leaves);
		return leaves;
	}

	/**
	 * The log structure prior (minus kappa per leaf) plus the log Dirichlet density of the leaves'
	 * parameters.
	 */
	public double getLogPriorTerm() {
		double res = 0;
		for (Node leaf : getLeaves()) {
			double a = alpha(leaf.contexts);
			// This adds the log Dirichlet normaliser, log Gamma(K a) - K log Gamma(a), and the
			// structure penalty kappa for each leaf.
			res += Gamma.logGamma(a * leaf.probs.length) - leaf.probs.length * Gamma.logGamma(a) - kappa;
			for (double p : leaf.probs) {
				res += (a - 1) * Math.log(p);
			}
		}
		return res;
	}

	/**
	 * The score of the current tree on the counts of the last data: the sum of its leaf scores.
	 */
	public double getLogScore() {
		double res = 0;
		for (Node leaf : getLeaves()) {
			res += leafScore(leaf.contexts);
		}
		return res;
	}

	private void appendLeaves(Node node, String path, StringBuffer res) {
		if (node.children.isEmpty()) {
			// A ';' is written only between leaves, never before the first.
			res.append(res.length() > 0 ? ";" : "").append(path).append(':');
			for (int x = 0; x < node.probs.length; x++) {
				res.append(x > 0 ? "," : "").append(node.probs[x]);
			}
		}
		for (Node c : node.children) {
			// The root's children get no leading '/', so a path starts directly with its first
			// set.
			appendLeaves(c, path + (node == root ? "" : "/") + c.symbols.toSparseString(), res);
		}
	}

	public String getSparseParameterRepresentation() {
		StringBuffer res = new StringBuffer();
		appendLeaves(root, "", res);
		return res.toString();
	}

	/**
	 * Builds the tree from a sparse representation; the leaves are added in their listed order.
	 */
	public void loadParametersFromSparseRepresentation(String rep) {
		Node newRoot = new Node(null, allContexts());
		for (String leaf : rep.split(";")) {
			String[] parts = leaf.split(":");
			Node node = newRoot;
			// An empty path, such as in ":0.25,0.25,0.25,0.25" for order 0, makes the root the
			// leaf.
			String[] path = parts[0].isEmpty() ? new String[0] : parts[0].split("/");
			for (int d = 0; d < path.length; d++) {
				// Each path part must be the sparse string of a symbol set of this alphabet.
				int s = setIndex.get(path[d]);
				Node next = null;
				for (Node c : node.children) {
					// Comparing by identity works because every node's symbols are taken from
					// sets.
					if (c.symbols == sets[s])
						next = c;
				}
				if (next == null) {
					// The contexts are filtered at depth d, just as build does, so the loaded
					// leaves score the same contexts.
					next = new Node(sets[s], filter(node.contexts, d, s));
					node.children.add(next);
				}
				node = next;
			}
			String[] p = parts[1].split(",");
			node.probs = new double[p.length];
			for (int x = 0; x < p.length; x++) {
				node.probs[x] = Double.parseDouble(p[x]);
			}
		}
		root = newRoot;
	}

	/**
	 * The tree in brackets, each node as the symbol set leading to it; for example "X2(ACGT(ACGT))"
	 * is one leaf at position 2.
	 */
	public String getTreeStructure() {
		return "X" + position + structure(root);
	}

	private String structure(Node node) {
		if (node.children.isEmpty())
			return "";
		String res = "";
		for (Node c : node.children) {
			res += (res.isEmpty() ? "(" : ",") + c.symbols.toSparseString() + structure(c);
		}
		return res + ")";
	}

	/**
	 * The node and edge lines of the tree; edges carry their symbol sets, leaves their most
	 * probable symbol with its probability.
	 */
	public String getGraphviz() {
		StringBuffer res = new StringBuffer();
		appendGraphviz(root, 0, res);
		return res.toString();
	}

	private int appendGraphviz(Node node, int id, StringBuffer res) {
		String name = "p" + position + "n" + id, label = node == root ? "X" + position : "";
		if (node.children.isEmpty()) {
			int best = 0;
			for (int x = 1; x < node.probs.length; x++) {
				// On a tie the symbol with the lowest code is shown.
				if (node.probs[x] > node.probs[best])
					best = x;
			}
			// The probability is rounded to two decimals; for example, 0.4567 becomes 0.46.
			label = alph.getSymbolAt(best) + " " + Math.round(node.probs[best] * 100) / 100d;
		}
		res.append(name + " [label=\"" + label + "\"];\n");
		int next = id + 1;
		for (Node c : node.children) {
			res.append(name + " -> p" + position + "n" + next + " [label=\"" + c.symbols.toSparseString() + "\"];\n");
			// Ids are given in preorder, and the returned next free id keeps the ids of sibling
			// subtrees apart.
			next = appendGraphviz(c, next, res);
		}
		return next;
	}
}
