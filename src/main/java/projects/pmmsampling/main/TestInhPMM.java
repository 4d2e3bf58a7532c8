/*
 * Reads DNA sequences from a text file and builds an inhomogeneous parsimonious Markov model of
 * order 2 across the whole sequence length. It trains the model with equal weights and then calls
 * drawParameters three times. The sparse parameter representation is printed after training and
 * after each draw, and the log prior term after each draw.
 */
package projects.pmmsampling.main;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.alphabets.DNAAlphabet;
import de.jstacs.io.StringExtractor;

import java.io.File;

import projects.pmmsampling.models.variableStructure.parsimonious.inhomogeneous.InhParsMMParameterSet;
import projects.pmmsampling.models.variableStructure.parsimonious.inhomogeneous.InhomogeneousParsimoniousMarkovModel;

public class TestInhPMM {

	public static void main ( String[] args ) throws Exception {

		//general
		byte order = 2;
		double ess = 1;
		double kappa = 0;
		
		AlphabetContainer con = new AlphabetContainer(DNAAlphabet.SINGLETON);
		
		//read the data
		DataSet data = new DataSet(con,new StringExtractor(new File("/home/user/data/CEBP/CEBPsites.txt"),1000,'#'));
		// Each sequence gets a weight of 1, so all sequences count equally in training and in
		// every draw.
		double[] weights = new double[data.getNumberOfElements()];
		for(int i=0;i<weights.length;i++) {
			weights[i] = 1d;
		}
		
		int width = data.getElementLength();
		
		InhomogeneousParsimoniousMarkovModel ipmm = new InhomogeneousParsimoniousMarkovModel(new InhParsMMParameterSet(con,width,order,ess,kappa));
		ipmm.train(data,weights);
		System.out.println(ipmm.getSparseParameterRepresentation());
		// Only this first draw passes the extra argument 0; the later draws use the two-argument
		// overload.
		ipmm.drawParameters(data,weights,0);
		System.out.println(ipmm.getSparseParameterRepresentation());
		System.out.println(ipmm.getLogPriorTerm());
		ipmm.drawParameters(data,weights);
		System.out.println(ipmm.getSparseParameterRepresentation());
		System.out.println(ipmm.getLogPriorTerm());
		ipmm.drawParameters(data,weights);
		System.out.println(ipmm.getSparseParameterRepresentation());
		System.out.println(ipmm.getLogPriorTerm());
	}
}
