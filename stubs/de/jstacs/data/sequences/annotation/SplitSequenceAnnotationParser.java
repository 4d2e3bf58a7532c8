// Small replacement of the Jstacs class SplitSequenceAnnotationParser, written from this project's calls.
package de.jstacs.data.sequences.annotation;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Reads headers such as "seq:a1;signal:2.5" as annotations with the key as type and the value as
 * identifier.
 */
public class SplitSequenceAnnotationParser implements SequenceAnnotationParser {

	private final String keyValueDelimiter, annotationDelimiter;

	public SplitSequenceAnnotationParser(String keyValueDelimiter, String annotationDelimiter) {
		this.keyValueDelimiter = keyValueDelimiter;
		this.annotationDelimiter = annotationDelimiter;
	}

	@Override
	public SequenceAnnotation[] parseAnnotation(String header) {
		ArrayList<SequenceAnnotation> list = new ArrayList<>();
		for (String part : header.split(Pattern.quote(annotationDelimiter))) {
			String[] kv = part.trim().split(Pattern.quote(keyValueDelimiter), 2);
			if (kv.length == 2) {
				list.add(new SequenceAnnotation(kv[0], kv[1]));
			}
		}
		return list.toArray(new SequenceAnnotation[0]);
	}

	@Override
	public String parseAnnotationToComment(char commentChar, SequenceAnnotation... annotations) {
		StringBuilder sb = new StringBuilder().append(commentChar);
		for (int i = 0; i < annotations.length; i++) {
			sb.append(i > 0 ? annotationDelimiter : "").append(annotations[i].getType()).append(keyValueDelimiter)
					.append(annotations[i].getIdentifier());
		}
		return sb.toString();
	}
}
