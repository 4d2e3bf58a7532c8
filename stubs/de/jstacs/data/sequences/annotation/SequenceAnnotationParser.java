// Small replacement of the Jstacs interface SequenceAnnotationParser, written from this project's calls.
package de.jstacs.data.sequences.annotation;

/**
 * Turns a header line (without its comment character) into annotations and back.
 */
public interface SequenceAnnotationParser {

	SequenceAnnotation[] parseAnnotation(String header);

	/**
	 * The header line for the annotations, starting with the comment character.
	 */
	String parseAnnotationToComment(char commentChar, SequenceAnnotation... annotations);
}
