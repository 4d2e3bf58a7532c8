// Small replacement of the Jstacs class ResultSet, written from this project's calls.
package de.jstacs.results;

/**
 * Results in a fixed order, printed one a line.
 */
public class ResultSet {

	private final Result[] results;

	public ResultSet(Result... results) {
		this.results = results.clone();
	}

	public Result getResultAt(int index) {
		return results[index];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Result r : results) {
			sb.append(r).append('\n');
		}
		return sb.toString();
	}
}
