// Small replacement of the Jstacs class ReferenceSequenceAnnotation, written from this project's calls.
package de.jstacs.data.sequences.annotation;

import de.jstacs.data.sequences.Sequence;
import de.jstacs.results.Result;

/**
 * An annotation of type "reference" that points to another sequence.
 */
public class ReferenceSequenceAnnotation extends SequenceAnnotation {

	private final Sequence reference;

	public ReferenceSequenceAnnotation(String identifier, Sequence reference, Result... results) {
		super("reference", identifier, results);
		this.reference = reference;
	}

	public Sequence getReferenceSequence() {
		return reference;
	}

	@Override
	public String toString() {
		return super.toString() + " " + reference;
	}
}
