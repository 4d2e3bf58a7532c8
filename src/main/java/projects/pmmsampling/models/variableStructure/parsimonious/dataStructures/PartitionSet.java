/*
 * Enumerates the partitions of an alphabet that can be built from a given collection of symbol
 * sets and stores them in a TreeSet ordered by Partition.compareTo. The alphabet is taken from the
 * first symbol set, so the collection must not be empty. Both constructors run the same
 * pointer-driven search and differ only in the final test: plain validity, or validity under a
 * size limit.
 */
package projects.pmmsampling.models.variableStructure.parsimonious.dataStructures;

import de.jstacs.data.alphabets.DiscreteAlphabet;

import java.util.TreeSet;

/**
 * This class holds valid partitons for a given symbol set.
 *
 */
public class PartitionSet {

	/** 
	 * the TreeSet of valid partitions
	 */
	private TreeSet<Partition> set;
	
	/** 
	 * the alphabet of the current partition set
	 */
	private DiscreteAlphabet alph;
	
	/** 
	 * the symbol set that the current partition set is based on
	 */
	private TreeSet<SymbolSet> symbolset;
	
	/** the constructor.
	 * 
	 * @param symbolset the symbol set to be based upon
	 */
	public PartitionSet(TreeSet<SymbolSet> symbolset) {

		this.alph = symbolset.first().getAlphabet();
		
		this.symbolset = symbolset;
		
		computeValidPartitions();
	}
	
	public PartitionSet(TreeSet<SymbolSet> symbolset, int allowedSubSetSize, int allowedNumberOfExceptions) {

		this.alph = symbolset.first().getAlphabet();
		
		this.symbolset = symbolset;
		
		computeValidPartitionsUnderSizeConstraints(allowedSubSetSize, allowedNumberOfExceptions);
	}
	
	private void computeValidPartitions() {
		Partition part;
		this.set = new TreeSet<Partition>();
		SymbolSet[] symbolsetarr = new SymbolSet[symbolset.size()];
		symbolset.toArray(symbolsetarr);
	    int pointers;
	    // There is one pointer per search level, with at most one level per alphabet symbol. Each
	    // pointer holds the index of the set last taken at that level, and they start as 0, 1, 2
	    // and so on.
	    int[] pointer = new int[this.alph.length()];
	    pointers = pointer.length;
	    pointer[0] = 0;
	    for(int i = 1; i < pointers; i++) {
	        pointer[i] = pointer[i-1] + 1;
	    }
	    // Each round starts a partition with the set at pointer[0] and lets extendPartition fill
	    // the later levels and move the pointers on. The loop ends once pointer[0] passes the last
	    // set.
	    do {
	        part = new Partition(alph, symbolsetarr[pointer[0]]);
	        extendPartition(symbolsetarr, part, pointer, 1);
	        
	        if(part.isValidPartition())
	        	this.set.add(part);
	    } while (pointer[0] < symbolsetarr.length);
	}
	
	private void computeValidPartitionsUnderSizeConstraints(int allowedSubSetSize, int allowedNumberOfExceptions) {
		Partition part;
		this.set = new TreeSet<Partition>();
		SymbolSet[] symbolsetarr = new SymbolSet[symbolset.size()];
		symbolset.toArray(symbolsetarr);
	    int pointers;
	    int[] pointer = new int[this.alph.length()];
	    pointers = pointer.length;
	    pointer[0] = 0;
	    for(int i = 1; i < pointers; i++) {
	        pointer[i] = pointer[i-1] + 1;
	    }
	    do {
	        part = new Partition(alph, symbolsetarr[pointer[0]]);
	        extendPartition(symbolsetarr, part, pointer, 1);
	        
	        if(part.isValidPartitionUnderSizeConstraint(allowedSubSetSize, allowedNumberOfExceptions))
	        	this.set.add(part);
	    } while (pointer[0] < symbolsetarr.length);
	}
	
	/**
	 * Scans from pointer[level], adding each disjoint set; while the partition is incomplete and
	 * levels remain, it recurses one level deeper and stops scanning. A level that finishes
	 * without recursing advances the previous level's pointer and resets the later ones to
	 * consecutive indices, which is the backtracking step. For DNA with singletons sorted first,
	 * round one builds {A},{C},{G},{T} and then moves pointer[2] from 2 to 3.
	 */
	private void extendPartition(SymbolSet[] arr, Partition part, int[] pointer, int level){
		boolean done = false;
	    for(int i = pointer[level]; (i < arr.length)&&!done; i++){
	        if(part.isExtendableBy(arr[i])){
	        	part.add(arr[i]);
	            pointer[level] = i;
	            if(level < (pointer.length-1) && !part.isValidPartition()) {
	                    done = true;
	                    extendPartition(arr, part, pointer, level + 1);
	            } 
	        }
	    }
	    if (!done){
	    	pointer[level - 1]++;
	        for(int j = level; j < pointer.length; j++){
	        	pointer[j] = pointer[j - 1] + 1;
	        }
	        return;
	   }
	} 
	
	protected TreeSet<SymbolSet> getSymbolSet(){
		return symbolset;
	}
	
	protected TreeSet<Partition> getPartition(){
		return set;
	}
	
	protected DiscreteAlphabet getAlphabet() {
		return this.alph;
	}
}
