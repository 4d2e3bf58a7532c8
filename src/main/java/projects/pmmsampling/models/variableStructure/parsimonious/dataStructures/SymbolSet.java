package projects.pmmsampling.models.variableStructure.parsimonious.dataStructures;

import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.data.alphabets.DiscreteAlphabet;

import java.util.Iterator;
import java.util.TreeSet;

/** This class represents a symbol set for a PFO. */
public class SymbolSet implements Comparable<SymbolSet>{
	
	/** the discrete alphabet on which the current symbol set is based */
	private DiscreteAlphabet alph;
	
	/** the symbols contained in the current symbol set */
	private TreeSet<String> ts;
	
	private double score;
	
	public int ID = 0;
	
	public TreeSet<Integer> optimalSubSetIDs; 
	
	/** Creates a new symbol set with the alphabet and the symbols that the symbol set contains.
	 * 
	 * @param alph the discrete alphabet the symbol set is based on
	 * @param strings the symbols the set contains
	 */
	public SymbolSet(DiscreteAlphabet alph, String...strings) {

		// A DNAAlphabet is replaced by a DiscreteAlphabet over A, C, G and T, so sets built from
		// either carry the same alphabet type for equals and checkConsistency.
		if(alph.getClass() == DNAAlphabet.class) {
			try {
				this.alph = new DiscreteAlphabet(true, "A","C","G","T");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.alph = alph;
		}
		
		this.ts = new TreeSet<String>();
		for (int i = 0; i < strings.length; i++) {
			this.ts.add(strings[i]);
		}
		this.optimalSubSetIDs = new TreeSet<Integer>();
	}
	
	public SymbolSet(DiscreteAlphabet alph, boolean filled) {
		
		if(alph.getClass() == DNAAlphabet.class) {
			try {
				this.alph = new DiscreteAlphabet(true, "A","C","G","T");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.alph = alph;
		}
		
		this.ts = new TreeSet<String>();
		
		// An unfilled set is empty and serves as a neutral start for union.
		if (!filled)
			return;
		
		for (int i = 0; i < alph.length(); i++) {
			this.ts.add(alph.getSymbolAt(i));
		}
	}
	
	/** Returns wether the current symbol set is a subset of a given symbol set.
	 * 
	 * @param t the symbol set to be compared with the current one
	 * @return returns true if at least all elements of the current set are also elements of the given set
	 */
	protected boolean isSubsetOf(SymbolSet t) {
		// Size check first: a larger set can never be a subset.
		if(getNumberOfElements() > t.getNumberOfElements()) {
			return false;
		}
		return t.ts.containsAll(this.ts);
	}
	
	/** Calculates the set difference between this set and another set as a String.
	 * 
	 * @param t the symbol set to be substracted from the current one
	 * @return the concatenated symbols of the difference, or an empty String if the given set is no subset of the current one
	 */
	protected String getSetDifferenceAsString(SymbolSet t) {
		// Returns "" when t is not a subset and also when both sets are equal. For example,
		// {A,C,G} minus {C} gives "AG".
		if(!t.isSubsetOf(this))
			return "";
		
		String res = "";
		for (Iterator<String> it = ts.iterator(); it.hasNext();) {
			String s = it.next();
			if(!t.contains(s))
				res += s;
		}
		return res;
	}
	
	/** Returns wether the current symbol set contains exactly the same elements as the given symbol set.
	 * 
	 * @param t the symbol set that the current one should be compared with
	 * @return returns <code>true</code> if the current symbol set contains exactly the same elements as the given one
	 */
	protected boolean equals(SymbolSet t) {
		if(this.alph.equals(t.getAlphabet())) 
			return this.ts.equals(t.ts);
		return false;
	}
	
	protected String[] getElements(){
		Object[] oarr = this.ts.toArray();
		String[] strarr = new String[oarr.length];
		for (int i = 0; i < strarr.length; i++) {
			strarr[i] = (String) oarr[i];
		}
		return strarr;
	}
	
	protected void add(String str) {
		this.ts.add(str);
	}
	
	protected void add(String[] strarr) {
		for (int i = 0; i < strarr.length; i++) {
			this.ts.add(strarr[i]);
		}
	}
	
	protected void remove(String str) {
		this.ts.remove(str);
	}
	
	/**
	 * Builds a new set and leaves this set and the arguments unchanged. It throws if an argument's
	 * alphabet is not consistent with this one.
	 */
	protected SymbolSet union(SymbolSet...t) throws Exception{
		SymbolSet res = new SymbolSet(this.alph, this.getElements());
		for (int i = 0; i < t.length; i++) {
			if(!this.alph.checkConsistency(t[i].getAlphabet()))
				throw new Exception("Union impossible as alphabets do not match");
			res.add(t[i].getElements());
		}
		return res;
	}
	
	protected DiscreteAlphabet getAlphabet() {
		return this.alph;
	}
	
	@Override
	public String toString() {
		return this.ts.toString();
	}
	
	protected int getNumberOfElements() {
		return this.ts.size();
	}
	
	/**
	 * Orders by size ascending, then symbol by symbol in sorted order, for example {T} < {A,C} <
	 * {A,G}. The alphabet is not compared.
	 */
	@Override
	public int compareTo(SymbolSet s) {
		//orders according to number of elements
		if((int)Math.signum(this.getNumberOfElements()-s.getNumberOfElements()) != 0)
			return (int)Math.signum(this.getNumberOfElements()-s.getNumberOfElements());
		//if same number of elements and same elements, symbol sets are equal
		for (int i = 0; i < Math.min(s.getNumberOfElements(), this.getNumberOfElements()); i++) {
			if(s.getElements()[i].compareTo(this.getElements()[i]) != 0)
				return this.getElements()[i].compareTo(s.getElements()[i]);
		}
		return 0;
	}
	
	protected boolean containsAtLeastOneElementOf(SymbolSet t) {
		try {
			//if there are no common elements, the number of elements in the union has to be the sum of numbers of elements 
			if(this.union(t).getNumberOfElements() < this.getNumberOfElements() + t.getNumberOfElements())
				return true;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed union counts as an overlap, so the set is not added to a partition.
			return true;
		}
	}
	
	protected boolean contains(String str) {
		return this.ts.contains(str);
	}
	
	/**
	 * Creates all possible unique non-empty subsets, including the total set, of a given alphabet.
	 * 
	 * @param alph the alphabet whose symbols are combined
	 * @return the set of all non-empty symbol sets
	 * @throws Exception if a union of symbol sets fails
	 */
	protected static TreeSet<SymbolSet> createSymbolSets(DiscreteAlphabet alph) throws Exception {
		// An alphabet of n symbols has 2^n - 1 non-empty subsets; for DNA this is 15. Each symbol
		// extends every set built so far and then adds its own singleton, giving totals of 1, 3, 7
		// and 15.
		SymbolSet[] symbolsetarr = new SymbolSet[(int) Math.pow(2d, alph.length())-1];

		int counter = 0;
		
		for (int i = 0; i < alph.length(); i++) {
			int countAtStartOfIteration = counter;
			for (int j = 0; j < countAtStartOfIteration; j++) {
				symbolsetarr[counter] = symbolsetarr[j].union(new SymbolSet(alph, alph.getSymbolAt(i)));
				counter++;
			}
			symbolsetarr[counter] = new SymbolSet(alph, alph.getSymbolAt(i));
			counter++;
		}
		TreeSet<SymbolSet> symbolset = new TreeSet<SymbolSet>();
		for (int i = 0; i < symbolsetarr.length; i++) {
			symbolset.add(symbolsetarr[i]);
		}
		
		return symbolset;
	}
	
	/**
	 * Same construction over this set's own symbols, with this set included.
	 */
	public TreeSet<SymbolSet> createSymbolSubSets() throws Exception {
		String[] d = new String[1];
		d = this.ts.toArray(d);
		SymbolSet[] symbolsetarr = new SymbolSet[(int) Math.pow(2d, this.ts.size())-1];
		
		int counter = 0;
		
		for (int i = 0; i < this.ts.size(); i++) {
			int countAtStartOfIteration = counter;
			for (int j = 0; j < countAtStartOfIteration; j++) {
				symbolsetarr[counter] = symbolsetarr[j].union(new SymbolSet(this.alph, d[i]));
				counter++;
			}
			symbolsetarr[counter] = new SymbolSet(this.alph, d[i]);
			counter++;
		}
		TreeSet<SymbolSet> symbolset = new TreeSet<SymbolSet>();
		for (int i = 0; i < symbolsetarr.length; i++) {
			symbolset.add(symbolsetarr[i]);
		}
		
		return symbolset;
	}
	
	/**
	 * Keeps only the subsets that contain this set's smallest symbol, 2^(n-1) of them. For
	 * example, {A,C,G} gives {A}, {A,C}, {A,G} and {A,C,G}.
	 */
	public TreeSet<SymbolSet> createSymbolMinimalSubSets() throws Exception{
		String[] d = new String[1];
		d = this.ts.toArray(d);
		SymbolSet[] symbolsetarr = new SymbolSet[(int) Math.pow(2d, this.ts.size())-1];
		
		int counter = 0;
		
		for (int i = 0; i < this.ts.size(); i++) {
			int countAtStartOfIteration = counter;
			for (int j = 0; j < countAtStartOfIteration; j++) {
				symbolsetarr[counter] = symbolsetarr[j].union(new SymbolSet(this.alph, d[i]));
				counter++;
			}
			symbolsetarr[counter] = new SymbolSet(this.alph, d[i]);
			counter++;
		}
		TreeSet<SymbolSet> symbolset = new TreeSet<SymbolSet>();
		for (int i = 0; i < symbolsetarr.length; i++) {
			// A subset's first sorted symbol equals this set's first symbol only if the subset
			// contains it.
			if(symbolsetarr[i].getElements()[0].equals(this.getElements()[0])){
				symbolset.add(symbolsetarr[i]);
			}
		}
		return symbolset;
	}
	
	/**
	 * Same selection as createSymbolMinimalSubSets, returned as sparse strings such as "A", "AC",
	 * "AG" and "ACG".
	 */
	public TreeSet<String> createSymbolMinimalSubSetsAsStrings() throws Exception{
		String[] d = new String[1];
		d = this.ts.toArray(d);
		SymbolSet[] symbolsetarr = new SymbolSet[(int) Math.pow(2d, this.ts.size())-1];
		
		int counter = 0;
		
		for (int i = 0; i < this.ts.size(); i++) {
			int countAtStartOfIteration = counter;
			for (int j = 0; j < countAtStartOfIteration; j++) {
				symbolsetarr[counter] = symbolsetarr[j].union(new SymbolSet(this.alph, d[i]));
				counter++;
			}
			symbolsetarr[counter] = new SymbolSet(this.alph, d[i]);
			counter++;
		}
		TreeSet<String> symbolset = new TreeSet<String>();
		for (int i = 0; i < symbolsetarr.length; i++) {
			if(symbolsetarr[i].getElements()[0].equals(this.getElements()[0])){
				symbolset.add(symbolsetarr[i].toSparseString());
			}
		}
		return symbolset;
	}
	
	public double getScore() {
		return score;
	}
	
	public void setScore(double score) {
		this.score = score;
	}
	
	/**
	 * Joins the symbols in sorted order without separators, for example {C,A} gives "AC".
	 */
	public String toSparseString() {
		String res = "";
		for (Iterator<String> it = ts.iterator(); it.hasNext();) {
			res += it.next();
		}
		return res;
	}
	
	public int size() {
		return this.ts.size();
	}
}
