// Small replacement of the Jstacs class StringExtractor, written from this project's calls.
package de.jstacs.io;

import de.jstacs.data.sequences.annotation.SequenceAnnotation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Hands out the lines of a file, one element a line, leaving out empty lines and lines that start
 * with the ignore character.
 */
public class StringExtractor {

	protected ArrayList<String> elements;
	protected ArrayList<SequenceAnnotation[]> annotations;
	private int next;

	protected StringExtractor(int initialCapacity) {
		elements = new ArrayList<>(initialCapacity);
		annotations = new ArrayList<>(initialCapacity);
	}

	public StringExtractor(File file, int initialCapacity, char ignoreChar) throws IOException {
		this(initialCapacity);
		for (String line : Files.readAllLines(file.toPath())) {
			if (!line.isEmpty() && line.charAt(0) != ignoreChar) {
				elements.add(line.trim());
				annotations.add(null);
			}
		}
	}

	public boolean hasMoreElements() {
		return next < elements.size();
	}

	public String nextElement() {
		return elements.get(next++);
	}

	/**
	 * The annotations of the element last handed out, null if it has none.
	 */
	public SequenceAnnotation[] getCurrentSequenceAnnotations() {
		return annotations.get(next - 1);
	}
}
