// Small replacement of the Jstacs class ContinuousAlphabet, written from this project's calls.
package de.jstacs.data.alphabets;

import de.jstacs.io.NonParsableException;
import de.jstacs.io.XMLParser;

/**
 * The real values from min to max, both included; NaN is a value only if the flag allows it.
 */
public class ContinuousAlphabet extends Alphabet {

	private final double min, max;
	private final boolean allowNaN;

	public ContinuousAlphabet(double min, double max, boolean allowNaN) {
		this.min = min;
		this.max = max;
		this.allowNaN = allowNaN;
	}

	public ContinuousAlphabet(StringBuffer xml) throws NonParsableException {
		this((Double) XMLParser.extractObjectForTags(xml, "min"), (Double) XMLParser.extractObjectForTags(xml, "max"),
				(Boolean) XMLParser.extractObjectForTags(xml, "allowNaN"));
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags(xml, min, "min");
		XMLParser.appendObjectWithTags(xml, max, "max");
		XMLParser.appendObjectWithTags(xml, allowNaN, "allowNaN");
		return xml;
	}

	public boolean isInRange(double value) {
		return Double.isNaN(value) ? allowNaN : min <= value && value <= max;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
