// Small replacement of the Jstacs class CategoricalResult, written from this project's calls.
package de.jstacs.results;

public class CategoricalResult extends Result {

	private final String value;

	public CategoricalResult(String name, String comment, String value) {
		super(name, comment);
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
