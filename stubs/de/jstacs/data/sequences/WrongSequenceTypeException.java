// Small replacement of the Jstacs class WrongSequenceTypeException, written from this project's calls.
package de.jstacs.data.sequences;

public class WrongSequenceTypeException extends Exception {

	public WrongSequenceTypeException(String message) {
		super(message);
	}
}
