/*
 * Wraps condition text, compiles it once into a BooleanNode tree with a shared parser, and
 * evaluates that tree against data. Null, empty or unparsable text leaves no tree, and every
 * evaluation then returns false.
 */
package com.dordarex.util.expressions;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;

import java_cup.runtime.Symbol;

public class BooleanExpression
{
    private static ALogger log = ALogger.getLogger(BooleanExpression.class);
	private String expression;
	private BooleanNode node;

	public BooleanExpression( String s) {
		this(s, false);
	}

	public BooleanExpression(String s, boolean inGUI) {
		this.expression = s;
		if ( s != null && s.length() > 0)
		{
			node = compile(inGUI);
		}
	}

	/**
	 * The expression text stays null here, so toString returns null for trees built this way.
	 */
	public BooleanExpression(BooleanNode n)
	{
		node = n;
	}

	public boolean isEmpty()
	{
		return node == null;
	}

	public boolean evaluate(IEvaluableData eval) {
		// A data object gets a context that exposes it as data; any other source gets a context
		// with no visual part.
		if (eval instanceof IDataObject) {
			return evaluate(new DataEvaluationContext((IDataObject) eval));
		} else {
			return evaluate(new EvaluationContext(eval, null));
		}
	}

	public boolean evaluate(IEvaluationContext eval) {
		if (isEmpty() || (eval == null))
		{
			return false;
		}
		return node.evaluate(eval);
	}

	private BooleanNode compile(boolean inGUI)
	{
		BooleanNode result;
		// setInput is called on the scanner class itself, so parsing is serialized on that class
		// to keep concurrent compiles from reading each other's text.
		synchronized(scanner.class)
		{
			scanner.setInput(expression);
			parser p = new parser();
			Symbol s = null;
			try
			{
				s = p.parse();
			}
			catch (Exception exp)
			{
				if (inGUI)
				{
					log.trace("Parsing condition failed: {}", expression);
				}
				else
				{
					log.warn("Parsing condition failed: {}", expression, exp);
				}
			}
			// When parsing throws, s stays null and the result is null, so isEmpty reports true.
			result = s != null ? (BooleanNode) s.value : null;
		}
		return result;
	}

	@Override
	public String toString() {
		return expression;
	}


}
