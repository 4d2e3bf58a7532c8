// Small replacement of the Jstacs class NonParsableException, written from this project's calls.
package de.jstacs.io;

public class NonParsableException extends Exception {

	public NonParsableException(String message) {
		super(message);
	}
}
