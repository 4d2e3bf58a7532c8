// Small replacement of the Jstacs enum LearningPrinciple, written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix;

/**
 * Only MSP exists here; Jstacs also has ML, MAP and MCL.
 */
public enum LearningPrinciple {
	/** maximum supervised posterior: the conditional likelihood of the classes times the prior */
	MSP
}
