// Small replacement of the Jstacs class Alphabet, written from this project's calls.
package de.jstacs.data.alphabets;

import de.jstacs.Storable;

/**
 * The values one position of a sequence may take: discrete symbols or a continuous range.
 */
public abstract class Alphabet implements Storable {
}
