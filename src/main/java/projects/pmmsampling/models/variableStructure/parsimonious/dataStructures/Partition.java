/*
 * Represents one split of a discrete alphabet into symbol sets, held in a TreeSet with running
 * counts of the symbols and of the sets holding more than one symbol. PartitionSet grows
 * candidates by adding sets that isExtendableBy accepts as disjoint. It keeps the candidates that
 * pass isValidPartition, which requires the sets to cover the alphabet exactly. compareTo puts
 * partitions with more sets first and otherwise compares their sets in order.
 */
package projects.pmmsampling.models.variableStructure.parsimonious.dataStructures;

import de.jstacs.data.alphabets.DiscreteAlphabet;

import java.util.Iterator;
import java.util.TreeSet;

public class Partition implements Comparable<Partition> {
	
	private double score;
	private DiscreteAlphabet alph;
	private TreeSet<SymbolSet> set;
	private int numberOfSymbols = 0;
	private int numberOfMergedNodes = 0;
	
	/**
	 * The counters grow for every argument, even for one the TreeSet drops as a duplicate; add
	 * behaves the same way.
	 */
	protected Partition(DiscreteAlphabet alph, SymbolSet...s) {
		
		this.set = new TreeSet<SymbolSet>();
		this.alph = alph;
		for (int i = 0; i < s.length; i++) {
			this.set.add(s[i]);
			this.numberOfSymbols += s[i].getNumberOfElements();
			if (s[i].getNumberOfElements() > 1)
				numberOfMergedNodes++;
		}
	}
	
	protected void add(SymbolSet s) {
		this.set.add(s);
		this.numberOfSymbols += s.getNumberOfElements();
		if (s.getNumberOfElements() > 1)
			numberOfMergedNodes++;
	}
	
	@Override
	public String toString() {
		return set.toString();
	}
	
	protected Boolean equals(Partition p) {
		if(this.alph.equals(p.getAlphabet()))
			return this.set.equals(p.set);
		return false;
	}
	
	protected DiscreteAlphabet getAlphabet() {
		return alph;
	}
	
	/**
	 * A partition is valid only if the set sizes sum to the alphabet length and their union
	 * matches the alphabet. For DNA, {A,C},{G,T} passes, while {A,C},{C,G} sums to 4 but covers
	 * only A, C and G. Any exception counts as invalid.
	 */
	protected Boolean isValidPartition() {
		try {
			Object[] arr = this.set.toArray();
			SymbolSet[] sysearr = new SymbolSet[arr.length];
			int numberOfElements = 0;
			for (int i = 0; i < arr.length; i++) {
				sysearr[i] = (SymbolSet) arr[i];
				numberOfElements += sysearr[i].getNumberOfElements();
			}
			
			if (numberOfElements != this.alph.length())
				return false;
			
			return new DiscreteAlphabet(true,new SymbolSet(this.alph,false).union(sysearr).getElements()).checkConsistency(this.alph);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Sets larger than allowedSubSetSize count as exceptions, and the check fails as soon as they
	 * exceed allowedNumberOfExceptions. With size 2 and no exceptions, {A,C},{G,T} passes but
	 * {A,C,G},{T} fails.
	 */
	protected Boolean isValidPartitionUnderSizeConstraint(int allowedSubSetSize, int allowedNumberOfExceptions) {
		if(!isValidPartition())
			return false;
		int exceptions = 0;
		for (SymbolSet s : set) {
			if(s.size()>allowedSubSetSize)
				exceptions++;
			if(exceptions>allowedNumberOfExceptions)
				return false;
		}
		return true;
	}
	
	protected void setScore(double score) {
		this.score = score;
	}
	
	protected double getScore() {
		return score;
	}
	
	protected int getNumberOfSymbols() {
		return numberOfSymbols;
	}
	
	protected boolean isExtendableBy(SymbolSet s) {
		if(this.getNumberOfSymbols() + s.getNumberOfElements() > alph.length())
			return false;
		Object[] arr = this.set.toArray();
		SymbolSet[] sysearr = new SymbolSet[arr.length];
		for (int i = 0; i < arr.length; i++) {
			sysearr[i] = (SymbolSet) arr[i];
			if(sysearr[i].containsAtLeastOneElementOf(s))
				return false;
		}
		return true;
	}
	
	@Override
	public int compareTo(Partition o) {
		if(o.set.size()!=set.size())
			return (int) Math.signum(o.set.size()-set.size());
		Iterator<SymbolSet> ownIt = set.iterator();
		Iterator<SymbolSet> foreignIt = o.set.iterator();
		for (int i = 0; i < Math.min(o.set.size(), set.size()); i++) {
			SymbolSet ownSymbolSet = ownIt.next();
			SymbolSet foreignSymbolSet = foreignIt.next();
			boolean equal = foreignSymbolSet.equals(ownSymbolSet);
			if(!equal)
				return ownSymbolSet.compareTo(foreignSymbolSet);
		}
		return 0;
	}
	
	/**
	 * Matches by compareTo, meaning the same size and the same sorted symbols.
	 */
	protected boolean contains (SymbolSet s) {
		for (SymbolSet t : set) {
			if(s.compareTo(t)==0)
				return true;
		}
		return false;
	}
	
	protected int getNumberOfMergedNodes() {
		return numberOfMergedNodes;
	}

}
