/*
 * Holds one record: a word with its score, a frequency and its shape values.
 */
package SelleRia;

import java.util.ArrayList;

public class Shape {
	
	private String mword;
	private double score;
	private int freq;
	private double[] shapevals;
	
	
	public Shape(String mword, double score, int freq, double[] shapevals) {
		super();
		this.mword = mword;
		this.score = score;
		this.freq = freq;
		this.shapevals = shapevals;
		}
	
	public Shape(String mword, double score, int freq, ArrayList<Double> shapevals) {
		super();
		this.mword = mword;
		this.score = score;
		this.freq = freq;
		// The list is unboxed into a new array, and a null element throws here; the array
		// constructor instead keeps the caller's array, which getShapevals returns as is.
		this.shapevals = shapevals.stream().mapToDouble(Double::doubleValue).toArray();
		}

	public String getMword() {
		return mword;
	}
	
	public double getScore() {
		return score;
	}
	
	public int getFreq() {
		return freq;
	}
	
	public double[] getShapevals() {
		return shapevals;
	}
}
