/*
 * Defines each operator of the condition language with its primary symbol, an optional alternative
 * symbol, logic, unary and conditional-hanging flags, and a localized description. The
 * constructors register every symbol in a lookup map used by parse, and a static block then sorts
 * the constants into category lists. getValueFormatHint and createBooleanNode turn a tag, an
 * operator and value text into an input hint and a comparison node. They choose numeric nodes only
 * when the tag's VR is numeric and the value parses as a double.
 */
package com.dordarex.util.expressions;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.util.expressions.impl.NumberConstantNode;
import com.dordarex.util.expressions.impl.NumberEqualNode;
import com.dordarex.util.expressions.impl.NumberGreaterEqualNode;
import com.dordarex.util.expressions.impl.NumberGreaterNode;
import com.dordarex.util.expressions.impl.NumberLessEqualNode;
import com.dordarex.util.expressions.impl.NumberLessNode;
import com.dordarex.util.expressions.impl.NumberNotEqualNode;
import com.dordarex.util.expressions.impl.NumberPACSiNode;
import com.dordarex.util.expressions.impl.StringConstantNode;
import com.dordarex.util.expressions.impl.StringContainsNode;
import com.dordarex.util.expressions.impl.StringDoesNotContainNode;
import com.dordarex.util.expressions.impl.StringEndsWithNode;
import com.dordarex.util.expressions.impl.StringEqualNode;
import com.dordarex.util.expressions.impl.StringGreaterEqualNode;
import com.dordarex.util.expressions.impl.StringGreaterNode;
import com.dordarex.util.expressions.impl.StringHasPositionFromMaxNode;
import com.dordarex.util.expressions.impl.StringHasPositionFromMinNode;
import com.dordarex.util.expressions.impl.StringIncludesOneOfNode;
import com.dordarex.util.expressions.impl.StringIsEnhancedNode;
import com.dordarex.util.expressions.impl.StringIsMaxInNode;
import com.dordarex.util.expressions.impl.StringIsMinInNode;
import com.dordarex.util.expressions.impl.StringIsNoneOfNode;
import com.dordarex.util.expressions.impl.StringIsOneOfNode;
import com.dordarex.util.expressions.impl.StringLessEqualNode;
import com.dordarex.util.expressions.impl.StringLessNode;
import com.dordarex.util.expressions.impl.StringNotEqualNode;
import com.dordarex.util.expressions.impl.StringPACSiNode;
import com.dordarex.util.expressions.impl.StringStartsWithNode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OperatorEnum
{
	
	/**
	 * The arguments are symbol, alternative symbol, logic flag, unary flag, conditional-hanging
	 * flag and description. Symbols must be unique across constants, because a later registration
	 * overwrites an earlier one in the map.
	 */
	AND("AND", null, true, false, false, Messages.getString("OperatorEnum.AND")),
	OR("OR", null, true, false, false, Messages.getString("OperatorEnum.OR")),
	XOR("XOR", null, true, false, false, Messages.getString("OperatorEnum.XOR")),
	NOT("NOT", null, true, true, false, Messages.getString("OperatorEnum.NOT")),
	
	/**
	 * Each of these has two spellings, so parse maps both "=" and "==" to EQUAL and both "!=" and
	 * "<>" to NOT_EQUAL.
	 */
	EQUAL("==", "=", false, false, false, Messages.getString("OperatorEnum.Equality")),
	NOT_EQUAL("!=", "<>", false, false, false, Messages.getString("OperatorEnum.Inequality")),
	LESS_THAN("<", null, false, false, false, Messages.getString("OperatorEnum.LessThan")),
	LESS_EQUAL("<=", null, false, false, false, Messages.getString("OperatorEnum.LessThanOrEqualTo")),
	GREATER_THAN(">", null, false, false, false, Messages.getString("OperatorEnum.GreaterThan")),
	GREATER_EQUAL(">=", null, false, false, false, Messages.getString("OperatorEnum.GreaterThanOrEqualTo")),
	CONTAINS("CONTAINS", null, false, false, false, Messages.getString("OperatorEnum.Contains")),
	DOESNOTCONTAIN("DOESNOTCONTAIN", null, false, false, false, Messages.getString("OperatorEnum.DoesNotContain")),
	ISONEOF("ISONEOF", null, false, false, false, Messages.getString("OperatorEnum.IsOneOf")),
	ISNONEOF("ISNONEOF", null, false, false, false, Messages.getString("OperatorEnum.IsNoneOf")),
	STARTSWITH("STARTSWITH", null, false, false, false, Messages.getString("OperatorEnum.StartsWith")),
	ENDSWITH("ENDSWITH", null, false, false, false, Messages.getString("OperatorEnum.EndsWith")),
	INCLUDESONEOF("INCLUDESONEOF", null, false, false, false, Messages.getString("OperatorEnum.IncludesOneOf")),
	/**
	 * ISMAXIN, ISMININ and ISENHANCED are unary and conditional-hanging, and createBooleanNode
	 * builds them from the tag alone.
	 */
	ISMAXIN("ISMAXIN", null, false, true, true, Messages.getString("OperatorEnum.IsMaxIn")),
	ISMININ("ISMININ", null, false, true, true, Messages.getString("OperatorEnum.IsMinIn")),
	/**
	 * These two are binary but conditional-hanging, so they take a value and are placed in the
	 * conditional-hanging list rather than the common list.
	 */
	HASPOSITIONFROMMAX("HASPOSITIONFROMMAX", null, false, false, true, Messages.getString("OperatorEnum.HasPositionFromMax")),
	HASPOSITIONFROMMIN("HASPOSITIONFROMMIN", null, false, false, true, Messages.getString("OperatorEnum.HasPositionFromMin")),
	ISENHANCED("ISENHANCED", null, false, true, true, Messages.getString("OperatorEnum.ISENHANCED")),
	;

	private String symbol;
	private String alternativeSymbol;
	private boolean logic;
	private boolean unary;
	private boolean conditionalHanging;
	private String description;

	private OperatorEnum(String symbol, String alternativeSymbol, boolean isBooleanOperator, boolean isUnary, boolean isConditionalHanging, String description)
	{
		this.symbol = symbol;
		this.alternativeSymbol = alternativeSymbol;
		this.logic = isBooleanOperator;
		this.unary = isUnary;
		this.conditionalHanging = isConditionalHanging;
		this.description = description;
		// Enum constants are constructed before the other static fields are initialized, so the
		// map cannot be created at its declaration. getSymbols creates it lazily on the first
		// constructor call.
		getSymbols().put(symbol, this);
		if(alternativeSymbol != null)
		{
			getSymbols().put(alternativeSymbol, this);
		}
	}

	/**
	 * Has no initializer, so the map filled by the constructors survives class initialization;
	 * adding an initializer would reset it to an empty map.
	 */
	private static Map<String, OperatorEnum> symbols;
	private static List<OperatorEnum> commonOperators = new ArrayList<OperatorEnum>();
	private static List<OperatorEnum> logicOperators = new ArrayList<OperatorEnum>();
	private static List<OperatorEnum> conditionalHangingOperators = new ArrayList<OperatorEnum>();
	private static List<OperatorEnum> unaryOperators = new ArrayList<OperatorEnum>();
	private static List<OperatorEnum> binaryOperators = new ArrayList<OperatorEnum>();

	/**
	 * Runs after the constants and the list initializers, in declaration order. Each operator goes
	 * into exactly one of logic, conditional-hanging or common, with logic checked first, and into
	 * exactly one of unary or binary. For example, NOT goes to logic and unary, and ISMAXIN goes
	 * to conditional-hanging and unary.
	 */
	static
	{
		for (OperatorEnum oe : EnumSet.allOf(OperatorEnum.class))
		{
			if (oe.isLogic())
			{
				logicOperators.add(oe);
			}
			else if (oe.isConditionalHanging())
			{
				conditionalHangingOperators.add(oe);
			}
			else
			{
				commonOperators.add(oe);
			}

			if (oe.isUnary())
			{
				unaryOperators.add(oe);
			}
			else
			{
				binaryOperators.add(oe);
			}
		}
	}

	/**
	 * Accepts primary or alternative symbols as exact, case-sensitive matches; for example, "and"
	 * fails. Null or unknown input throws IllegalArgumentException instead of returning null.
	 */
	public static OperatorEnum parse(String value)
		throws IllegalArgumentException
	{
		OperatorEnum result = symbols.get(value);
		if (result == null)
			throw new IllegalArgumentException("Could not parse:" + value);
		return result;
	}

	/**
	 * Returns the shared static list itself, not a copy, so a change made by one caller is seen by
	 * every caller.
	 */
	public static List<OperatorEnum> getCommonOperators()
	{
		return commonOperators;
	}

	public static List<OperatorEnum> getLogicOperators()
	{
		return logicOperators;
	}

	public static List<OperatorEnum> getConditionalHangingOperators()
	{
		return conditionalHangingOperators;
	}

	public static List<OperatorEnum> getUnaryOperators()
	{
		return unaryOperators;
	}

	public static List<OperatorEnum> getBinaryOperators()
	{
		return binaryOperators;
	}

	/**
	 * Gives the primary symbol, such as "==" for EQUAL, rather than the constant name;
	 * ComparatorSymbols depends on this.
	 */
	@Override
	public String toString()
	{
		return symbol;
	}

	public String getOperator()
	{
		return symbol;
	}
	
	public String getAlternativeSymbol()
	{
		return alternativeSymbol;
	}

	public boolean isLogic()
	{
		return logic;
	}

	public boolean isUnary()
	{
		return unary;
	}

	public boolean isBinary()
	{
		return !unary;
	}

	public boolean isConditionalHanging()
	{
		return conditionalHanging;
	}

	public String getDescription()
	{
		return description;
	}

	private static Map<String, OperatorEnum> getSymbols()
	{
		if (symbols == null)
		{
			symbols = new HashMap<String, OperatorEnum>();
		}
		return symbols;
	}

	/**
	 * Returns null for the operators that take no value, a multi-value hint for the list
	 * operators, a number hint for relational operators on numeric tags, and the string hint
	 * otherwise.
	 */
	public static String getValueFormatHint(Integer tag, OperatorEnum operator)
	{
		switch (operator)
		{
		case ISMAXIN:
		case ISMININ:
		case ISENHANCED:
			return null;
		case ISONEOF:
		case ISNONEOF:
		case INCLUDESONEOF:
			return Messages.getString("OperatorEnum.MultiStringValue");
		case EQUAL:
		case NOT_EQUAL:
		case GREATER_EQUAL:
		case GREATER_THAN:
		case LESS_EQUAL:
		case LESS_THAN:
			// For a non-numeric tag, control falls through to default and then to the string hint.
			if (ConditionUtil.requiresNumberValue(tag)){
				return Messages.getString("OperatorEnum.NumberValue");
			}
		// The logic operators, CONTAINS, DOESNOTCONTAIN, STARTSWITH, ENDSWITH and the HASPOSITION
		// operators also end here and get the string hint.
		default:
			break;
		}

		return Messages.getString("OperatorEnum.StringValue");

	}

	/**
	 * Builds one comparison node: the left operand reads the tag and the right operand holds the
	 * constant value. The logic operators have no case here, so they return null.
	 */
	public static BooleanNode createBooleanNode(Integer tag, OperatorEnum operator, String value)
	{
		switch (operator)
		{

		case ISMAXIN:
			return new StringIsMaxInNode(new StringPACSiNode(tag));
		case ISMININ:
			return new StringIsMinInNode(new StringPACSiNode(tag));
		case ISENHANCED:
			return new StringIsEnhancedNode(new StringPACSiNode(tag));
			
		case  ISONEOF:
			return new StringIsOneOfNode(new StringPACSiNode(tag), new StringConstantNode(value));
		case  ISNONEOF:
			return new StringIsNoneOfNode(new StringPACSiNode(tag), new StringConstantNode(value));
		case  INCLUDESONEOF:
			return new StringIncludesOneOfNode(new StringPACSiNode(tag), new StringConstantNode(value));
		case EQUAL:
			// Declared once in the shared switch scope and reused by the later relational cases;
			// it is assigned only when the tag check passes.
			Double doubleValue;
			// Numeric nodes need both a numeric VR and a value that parses. For example, "12.5" on
			// a DS tag gives NumberEqualNode with 12.5, while "abc" on that tag, or "12" on a
			// string tag, falls back to string equality.
			if (ConditionUtil.requiresNumberValue(tag) && (doubleValue = parseNumber(value)) != null)
			{
				return new NumberEqualNode(new NumberPACSiNode(tag), new NumberConstantNode(doubleValue));
			}
			return new StringEqualNode(new StringPACSiNode(tag), new StringConstantNode(value));

		case NOT_EQUAL:
			if (ConditionUtil.requiresNumberValue(tag) && (doubleValue = parseNumber(value)) != null)
			{
				return new NumberNotEqualNode(new NumberPACSiNode(tag), new NumberConstantNode(doubleValue));
			}
			return new StringNotEqualNode(new StringPACSiNode(tag), new StringConstantNode(value));

		case GREATER_EQUAL:
			if (ConditionUtil.requiresNumberValue(tag) && (doubleValue = parseNumber(value)) != null)
			{
				return new NumberGreaterEqualNode(new NumberPACSiNode(tag), new NumberConstantNode(doubleValue));
			}
			return new StringGreaterEqualNode(new StringPACSiNode(tag), new StringConstantNode(value));

		case GREATER_THAN:
			if (ConditionUtil.requiresNumberValue(tag) && (doubleValue = parseNumber(value)) != null)
			{
				return new NumberGreaterNode(new NumberPACSiNode(tag), new NumberConstantNode(doubleValue));
			}
			return new StringGreaterNode(new StringPACSiNode(tag), new StringConstantNode(value));

		case LESS_EQUAL:
			if (ConditionUtil.requiresNumberValue(tag) && (doubleValue = parseNumber(value)) != null)
			{
				return new NumberLessEqualNode(new NumberPACSiNode(tag), new NumberConstantNode(doubleValue));
			}
			return new StringLessEqualNode(new StringPACSiNode(tag), new StringConstantNode(value));

		case LESS_THAN:
			if (ConditionUtil.requiresNumberValue(tag) && (doubleValue = parseNumber(value)) != null)
			{
				return new NumberLessNode(new NumberPACSiNode(tag), new NumberConstantNode(doubleValue));
			}
			return new StringLessNode(new StringPACSiNode(tag), new StringConstantNode(value));

		case  CONTAINS :
			return new StringContainsNode(new StringPACSiNode(tag), new StringConstantNode(value));		
		case  DOESNOTCONTAIN :
			return new StringDoesNotContainNode(new StringPACSiNode(tag), new StringConstantNode(value));
		case  ENDSWITH:
			return new StringEndsWithNode(new StringPACSiNode(tag), new StringConstantNode(value));
		case STARTSWITH:
			return new StringStartsWithNode(new StringPACSiNode(tag), new StringConstantNode(value));
		case HASPOSITIONFROMMAX:
			return new StringHasPositionFromMaxNode( new StringPACSiNode(tag), new StringConstantNode(value));
		case HASPOSITIONFROMMIN:
			return new StringHasPositionFromMinNode( new StringPACSiNode(tag), new StringConstantNode(value));
		default:
			break;
		}
		return null;

	}

	/**
	 * Returns null instead of throwing for null or non-numeric text such as "1,5"; Double.valueOf
	 * also accepts forms like "1e3", "NaN" and padded whitespace.
	 */
	private static Double parseNumber(String value)
	{
		try
		{
			return Double.valueOf(value);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
}
