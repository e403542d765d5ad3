/*
 * Exposes the comparison operators' symbols as string constants, each read from the matching
 * OperatorEnum constant so the text is defined in one place. toString gives an operator's primary
 * symbol and getAlternativeSymbol gives its second spelling.
 */
package com.dordarex.util.expressions;

public interface ComparatorSymbols
{
	/**
	 * The numbering differs between the two pairs: EQUAL1 is the alternative "=" and EQUAL2 the
	 * primary "==", but NOT_EQUAL1 is the primary "!=" and NOT_EQUAL2 the alternative "<>".
	 */
	static final String EQUAL1 = OperatorEnum.EQUAL.getAlternativeSymbol();
	static final String EQUAL2 = OperatorEnum.EQUAL.toString();
	static final String NOT_EQUAL1 = OperatorEnum.NOT_EQUAL.toString();
	static final String NOT_EQUAL2 = OperatorEnum.NOT_EQUAL.getAlternativeSymbol();
	static final String CONTAINS = OperatorEnum.CONTAINS.toString();
	static final String DOESNOTCONTAIN = OperatorEnum.DOESNOTCONTAIN.toString();
	static final String LESS = OperatorEnum.LESS_THAN.toString();
	static final String LESS_EQUAL = OperatorEnum.LESS_EQUAL.toString();
	static final String GREATER = OperatorEnum.GREATER_THAN.toString();
	static final String GREATER_EQUAL = OperatorEnum.GREATER_EQUAL.toString();
	static final String IS_ONE_OF = OperatorEnum.ISONEOF.toString();
	static final String IS_NONE_OF = OperatorEnum.ISNONEOF.toString();
	static final String STARTSWITH = OperatorEnum.STARTSWITH.toString();
	static final String ENDSWITH = OperatorEnum.ENDSWITH.toString();
	static final String INCLUDESONEOF = OperatorEnum.INCLUDESONEOF.toString();
	static final String ISMAXIN = OperatorEnum.ISMAXIN.toString();
	static final String ISMININ = OperatorEnum.ISMININ.toString();
	static final String HASPOSITIONFROMMAX = OperatorEnum.HASPOSITIONFROMMAX.toString();
	static final String HASPOSITIONFROMMIN = OperatorEnum.HASPOSITIONFROMMIN.toString();
}
