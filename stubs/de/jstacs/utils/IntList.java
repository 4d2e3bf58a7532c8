// Small replacement of the Jstacs class IntList, written from this project's calls.
package de.jstacs.utils;

import java.util.Arrays;

/**
 * A growing list of int values.
 */
public class IntList {

	private int[] values = new int[16];
	private int size;

	public void add(int value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, 2 * size);
		}
		values[size++] = value;
	}

	public int get(int index) {
		return values[index];
	}

	public int length() {
		return size;
	}

	public void clear() {
		size = 0;
	}
}
