/*
 * Parses tag conditions with BooleanExpression and evaluates them against a map-backed data
 * source. The inner Data maps tag numbers to strings, splits multi-values at backslashes and
 * resolves no nested datasets. eval() asserts that the text parsed to a non-empty expression
 * before evaluating it, so a parse failure shows as that message rather than as a false result.
 */
package com.dordarex.util.expressions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.util.expressions.impl.BooleanConstantNode;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.Test;

/**
 * Tag conditions as hanging protocols and demographics write them: parsed by the CUP parser with
 * the hand-written scanner, evaluated against tag values.
 */
class BooleanExpressionTest {

	/**
	 * Tag numbers as group and element in one int; the conditions name these tags by keyword, or
	 * as #0008103E by hex.
	 */
	private static final int MODALITY = 0x00080060;
	private static final int SERIES_NUMBER = 0x00200011;
	private static final int SERIES_DESCRIPTION = 0x0008103E;

	/** Tag values by tag number; multi-values separated by a backslash. */
	private static class Data implements IEvaluableData {
		private final Map<Integer, String> values = new HashMap<>();

		/**
		 * Returns this so values can be chained; a second call for the same tag replaces the
		 * value.
		 */
		Data with(int tag, String value) {
			values.put(tag, value);
			return this;
		}

		public String resolveString(int tag) {
			return values.get(tag);
		}

		public String[] resolveStrings(int tag) {
			String v = values.get(tag);
			// The regex "\\\\" matches one literal backslash, the DICOM multi-value separator.
			return v == null ? null : v.split("\\\\");
		}

		/**
		 * Always null, so no sequence path can resolve against this data.
		 */
		public Attributes resolveStringEnhanced(int[] tagList, int index) {
			return null;
		}
	}

	private static boolean eval(String condition, Data data) {
		BooleanExpression expression = new BooleanExpression(condition);
		assertFalse(expression.isEmpty(), "not parsed: " + condition);
		return expression.evaluate(new EvaluationContext(data, null));
	}

	@Test
	void parsesAndEvaluatesTagCondition() {
		// AND needs both sides: the second case fails on 2 > 2, the third on the modality.
		String condition = "Modality = CT AND SeriesNumber > 2";
		assertTrue(eval(condition, new Data().with(MODALITY, "CT").with(SERIES_NUMBER, "3")));
		assertFalse(eval(condition, new Data().with(MODALITY, "CT").with(SERIES_NUMBER, "2")));
		assertFalse(eval(condition, new Data().with(MODALITY, "MR").with(SERIES_NUMBER, "3")));
	}

	@Test
	void numericTagsCompareAsNumbersAndStringTagsAsText() {
		// 10 > 9 as numbers, while the text "10" sorts before "9"
		assertTrue(eval("SeriesNumber > 9", new Data().with(SERIES_NUMBER, "10")));
		// The value " 10 " with spaces still equals 10.0 when both are read as numbers.
		assertTrue(eval("SeriesNumber = 10.0", new Data().with(SERIES_NUMBER, " 10 ")));
		// a missing or non-numeric value is never equal, less or greater
		assertFalse(eval("SeriesNumber < 100", new Data()));
		// The literal 1 parses, but the tag value "abc" cannot be read as a number, so the
		// comparison is false.
		assertFalse(eval("SeriesNumber = 1", new Data().with(SERIES_NUMBER, "abc")));
	}

	@Test
	void valueAtTheEndThatStartsLikeAnOperatorIsText() {
		// "CT" starts like CONTAINS, "STAR" like STARTSWITH, "IS" like ISONEOF
		assertTrue(eval("Modality = CT", new Data().with(MODALITY, "CT")));
		// The value "star" matches the literal STAR because text comparison ignores case.
		assertTrue(eval("SeriesDescription = STAR", new Data().with(SERIES_DESCRIPTION, "star")));
		// "ISO" differs from "IS", so != holds.
		assertTrue(eval("SeriesDescription != IS", new Data().with(SERIES_DESCRIPTION, "ISO")));
	}

	@Test
	void textMatchingIgnoresCaseOfTagValueAndLiteral() {
		Data data = new Data().with(SERIES_DESCRIPTION, "Thorax arterial");
		assertTrue(eval("SeriesDescription STARTSWITH thorax", data));
		assertTrue(eval("SeriesDescription CONTAINS 'ARTERIAL'", data));
		assertFalse(eval("SeriesDescription ENDSWITH venous", data));
		// A tag by hex number, compared with a quoted literal that differs from the value only in
		// case.
		assertTrue(eval("#0008103E = 'thorax arterial'", data));
	}

	@Test
	void andBindsTighterThanOrAndNotTighterThanAnd() {
		Data ct = new Data().with(MODALITY, "CT").with(SERIES_NUMBER, "1");
		// read as (Modality = MR AND SeriesNumber = 1) OR Modality = CT
		assertTrue(eval("Modality = MR AND SeriesNumber = 1 OR Modality = CT", ct));
		// The parentheses make the AND see Modality = MR first, which is false for this CT data.
		assertFalse(eval("Modality = MR AND (SeriesNumber = 1 OR Modality = CT)", ct));
		// read as (NOT Modality = CT) AND SeriesNumber = 1
		assertFalse(eval("NOT Modality = CT AND SeriesNumber = 1", ct));
		assertTrue(eval("NOT (Modality = CT AND SeriesNumber = 2)", ct));
		// true XOR false is true; below, true XOR true is false.
		assertTrue(eval("Modality = CT XOR SeriesNumber = 2", ct));
		assertFalse(eval("Modality = CT XOR SeriesNumber = 1", ct));
	}

	@Test
	void constantConditionIsFoldedWhileParsing() {
		BooleanExpression expression = new BooleanExpression("1 = 1 AND 2 > 1");
		assertTrue(expression.evaluate(new EvaluationContext(new Data(), null)));
		// No data source is given, so the constant condition must be settled without any tag
		// lookup.
		assertTrue(new BooleanExpression("(1 = 1)").evaluate(new EvaluationContext(null, null)));
		// An expression can also be built from a node directly, bypassing the parser.
		assertTrue(new BooleanExpression(new BooleanConstantNode(true)).evaluate(new EvaluationContext(new Data(), null)));
	}

	@Test
	void extraSpacesAndWordsStartingLikeLogicalOperatorsAreRead() {
		Data data = new Data().with(SERIES_NUMBER, "10").with(SERIES_DESCRIPTION, "Original axial");
		// The double space before 9 is skipped.
		assertTrue(eval("SeriesNumber >  9", data));
		// ORIGINAL starts like the OR operator but is read as the value.
		assertTrue(eval("SeriesDescription STARTSWITH ORIGINAL", data));
	}

	@Test
	void negatedConstantConditionIsFoldedToItsNegation() {
		assertFalse(eval("NOT (1 = 1)", new Data()));
	}

	@Test
	void malformedOrEmptyConditionGivesEmptyExpressionThatIsFalse() {
		for (String bad : new String[] { "Modality = ", "Modality = CT AND", "(Modality = CT", "SeriesNumber = abc", "" }) {
			// Every entry must end up empty, including a non-numeric literal compared with a
			// numeric tag, and every empty expression must evaluate to false.
			BooleanExpression expression = new BooleanExpression(bad, true);
			assertTrue(expression.isEmpty(), bad);
			assertFalse(expression.evaluate(new EvaluationContext(new Data().with(MODALITY, "CT"), null)), bad);
		}
		// The cast selects the String constructor, since a bare null would also fit the
		// constructor taking a node.
		assertTrue(new BooleanExpression((String) null).isEmpty());
	}
}
