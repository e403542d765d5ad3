package com.dordarex.jvision.overlay.demographics;

import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluablePrivateData;
import com.dordarex.util.expressions.IEvaluationContext;

import java.text.DecimalFormat;

/**
 * Strategy for turning resolved tag data into display text. It decides how numbers are transformed
 * before they are formatted.
 */
interface ISubstituteEvaluation {

	/**
	 * Get content via mapping substitution
	 * 
	 * @param ec
	 *            evaluable context
	 * @param tagPath
	 *            path to resolve data (may be null for root)
	 * @param mainTag
	 *            main tag (may be -1 if unspecified)
	 * @param offset
	 *            index of the value to resolve
	 * @param type
	 *            type hint
	 * @param decimalFormat
	 *            formatting string for double value (may be null)
	 * @return evaluated string (null if not found)
	 */
	String getString(IEvaluationContext ec, int[] tagPath, int mainTag, int offset, WordgroupType type, DecimalFormat decimalFormat);

	/**
	 * Get content of named private data via mapping substitution
	 * 
	 * @param evaluablePrivateData
	 * @param tagName
	 * @param type
	 * @param decimalFormat
	 * @return
	 */
	String getString(IEvaluablePrivateData evaluablePrivateData, String tagName, WordgroupType type, DecimalFormat decimalFormat);

	/**
	 * - Get content via mapping substitution
	 * 
	 * @param ec
	 *            evaluable context
	 * @param tagPath
	 *            path to resolve data (may be null for root)
	 * @param mainTag
	 *            main tag (may be -1 if unspecified)
	 * @param type
	 *            type hint
	 * @param decimalFormat
	 *            formatting string for double value (may be null)
	 * @return evaluated array of strings (null if not found of mapping or DICOM tag is invalid)
	 */
	String[] getStrings(IEvaluationContext ec, int[] tagPath, int mainTag, WordgroupType type, DecimalFormat decimalFormat);

}
