// Small replacement of the Jstacs class DoubleList, written from this project's calls.
package de.jstacs.utils;

import java.util.Arrays;

/**
 * A growing list of double values.
 */
public class DoubleList {

	private double[] values = new double[16];
	private int size;

	public void add(double value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, 2 * size);
		}
		values[size++] = value;
	}

	public double get(int index) {
		return values[index];
	}

	public void clear() {
		size = 0;
	}
}
