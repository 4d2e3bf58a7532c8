// Small replacement of the Jstacs class EmptyDataSetException, written from this project's calls.
package de.jstacs.data;

public class EmptyDataSetException extends Exception {

	public EmptyDataSetException(String message) {
		super(message);
	}
}
