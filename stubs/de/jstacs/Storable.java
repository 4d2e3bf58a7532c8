// Small replacement of the Jstacs interface Storable, written from this project's calls.
package de.jstacs;

/**
 * An object that writes itself as XML and is rebuilt by its constructor taking a StringBuffer.
 */
public interface Storable {

	StringBuffer toXML();
}
