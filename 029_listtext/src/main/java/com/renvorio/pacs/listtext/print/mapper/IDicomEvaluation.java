package com.renvorio.pacs.listtext.print.mapper;

import org.dcm4che3.data.Attributes;

/**
 * Fills placeholders of a print text (labels, annotations, configuration information) from a
 * dataset.
 */
public interface IDicomEvaluation {

	/**
	 * Returns the text with its placeholders filled from the attributes of the dataset.
	 */
	public String evaluate(String text, Attributes dataset);
}
