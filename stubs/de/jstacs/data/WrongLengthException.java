// Small replacement of the Jstacs class WrongLengthException, written from this project's calls.
package de.jstacs.data;

public class WrongLengthException extends Exception {

	public WrongLengthException(String message) {
		super(message);
	}
}
