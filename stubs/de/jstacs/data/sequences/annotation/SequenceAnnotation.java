// Small replacement of the Jstacs class SequenceAnnotation, written from this project's calls.
package de.jstacs.data.sequences.annotation;

import de.jstacs.results.Result;

import java.util.Arrays;

/**
 * A typed, identified note on a sequence that may carry results.
 */
public class SequenceAnnotation {

	private final String type, identifier;
	private final Result[] results;

	public SequenceAnnotation(String type, String identifier, Result... results) {
		this.type = type;
		this.identifier = identifier;
		this.results = results.clone();
	}

	public String getType() {
		return type;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Result getResultAt(int index) {
		return results[index];
	}

	@Override
	public String toString() {
		return type + " " + identifier + " " + Arrays.toString(results);
	}
}
