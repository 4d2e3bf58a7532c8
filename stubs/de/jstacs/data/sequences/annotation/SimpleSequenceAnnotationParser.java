// Small replacement of the Jstacs class SimpleSequenceAnnotationParser, written from this project's calls.
package de.jstacs.data.sequences.annotation;

import de.jstacs.results.CategoricalResult;

/**
 * Keeps a header as it is: one annotation of type "unparsed comment line" whose result 0 holds the
 * text.
 */
public class SimpleSequenceAnnotationParser implements SequenceAnnotationParser {

	public static final String TYPE = "unparsed comment line";

	@Override
	public SequenceAnnotation[] parseAnnotation(String header) {
		return new SequenceAnnotation[] { new SequenceAnnotation(TYPE, "", new CategoricalResult("comment", "the header", header)) };
	}

	@Override
	public String parseAnnotationToComment(char commentChar, SequenceAnnotation... annotations) {
		StringBuilder sb = new StringBuilder().append(commentChar);
		for (SequenceAnnotation a : annotations) {
			if (TYPE.equals(a.getType())) {
				sb.append(a.getResultAt(0).getValue());
			}
		}
		return sb.toString();
	}
}
