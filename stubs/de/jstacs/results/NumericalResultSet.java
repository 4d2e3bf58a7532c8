// Small replacement of the Jstacs class NumericalResultSet, written from this project's calls.
package de.jstacs.results;

import java.util.Collection;

public class NumericalResultSet extends ResultSet {

	public NumericalResultSet(Collection<NumericalResult> results) {
		super(results.toArray(new Result[0]));
	}

	@Override
	public NumericalResult getResultAt(int index) {
		return (NumericalResult) super.getResultAt(index);
	}
}
