// Small replacement of the Jstacs class Result, written from this project's calls.
package de.jstacs.results;

/**
 * A named value with a comment.
 */
public abstract class Result {

	protected final String name, comment;

	protected Result(String name, String comment) {
		this.name = name;
		this.comment = comment;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public abstract Object getValue();

	@Override
	public String toString() {
		return name + ": " + getValue();
	}
}
