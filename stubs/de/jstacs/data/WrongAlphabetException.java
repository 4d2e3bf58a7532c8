// Small replacement of the Jstacs class WrongAlphabetException, written from this project's calls.
package de.jstacs.data;

public class WrongAlphabetException extends Exception {

	public WrongAlphabetException(String message) {
		super(message);
	}
}
