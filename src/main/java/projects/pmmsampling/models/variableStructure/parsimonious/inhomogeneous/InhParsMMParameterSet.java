package projects.pmmsampling.models.variableStructure.parsimonious.inhomogeneous;

import de.jstacs.data.AlphabetContainer;

/**
 * The values an inhomogeneous parsimonious Markov model is built from.
 */
public class InhParsMMParameterSet {

	private AlphabetContainer alphabets;
	private int width;
	/**
	 * As a byte, order is at most 127; each position still uses min(order, its index).
	 */
	private byte order;
	private double ess;
	private double kappa;

	/**
	 * @param alphabets the alphabet of each position
	 * @param width the number of positions
	 * @param order the number of preceding symbols a position may depend on
	 * @param ess the equivalent sample size of the Dirichlet priors of each position
	 * @param kappa the log structure penalty of each leaf
	 */
	public InhParsMMParameterSet(AlphabetContainer alphabets, int width, byte order, double ess, double kappa) {
		// Nothing is checked here; the values are used as given.
		this.alphabets = alphabets;
		this.width = width;
		this.order = order;
		this.ess = ess;
		this.kappa = kappa;
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabets;
	}

	public int getWidth() {
		return width;
	}

	public byte getOrder() {
		return order;
	}

	public double getEss() {
		return ess;
	}

	public double getKappa() {
		return kappa;
	}
}
