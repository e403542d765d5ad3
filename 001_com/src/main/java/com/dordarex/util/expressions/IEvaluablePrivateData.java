/*
 * Looks up a value by string key rather than by tag, returning any object.
 */
package com.dordarex.util.expressions;

public interface IEvaluablePrivateData
{
	Object resolveString( String key );
}
