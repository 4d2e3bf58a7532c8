// Small replacement of the Jstacs class NumericalResult, written from this project's calls.
package de.jstacs.results;

public class NumericalResult extends Result {

	private final double value;

	public NumericalResult(String name, String comment, double value) {
		super(name, comment);
		this.value = value;
	}

	@Override
	public Double getValue() {
		return value;
	}
}
