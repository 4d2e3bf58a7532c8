// Small replacement of the Jstacs class SparseStringExtractor, written from this project's calls.
package de.jstacs.io;

import de.jstacs.data.sequences.annotation.SequenceAnnotationParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Hands out the records of a FASTA-like file: the lines after a header line, joined, with the
 * header parsed into annotations.
 */
public class SparseStringExtractor extends StringExtractor {

	public SparseStringExtractor(String file, char annotationChar, SequenceAnnotationParser parser) throws IOException {
		super(100);
		StringBuilder record = null;
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (!line.isEmpty() && line.charAt(0) == annotationChar) {
				if (record != null) {
					elements.add(record.toString());
				}
				record = new StringBuilder();
				annotations.add(parser.parseAnnotation(line.substring(1)));
			} else if (record != null) {
				record.append(line.trim());
			}
		}
		if (record != null) {
			elements.add(record.toString());
		}
	}
}
