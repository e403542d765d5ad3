package com.renvorio.pacs.event.internal.debug.format;

import java.util.Collection;

public class CollectionFormatter {

	/**
	 * An empty collection gives "[]"; the separator goes only between elements.
	 */
	public static <T> String format(Collection<T> collection, IFormatter<T> formatter, String seperator) {
		final StringBuffer buf = new StringBuffer();
		boolean first = true;
		buf.append( "[" );
		for ( T t : collection ) {
			if ( !first ) {
				buf.append( seperator );
			}
			buf.append( formatter.format( t ) );
			first = false;
		}
		buf.append( "]" );
		return buf.toString();
	}

	public static <T> String format(Collection<T> collection, String seperator) {
		final StringBuffer buf = new StringBuffer();
		IFormatter<T> formatter = null;
		boolean first = true;
		buf.append( "[" );
		// Works on an array copy, so the loop reads a snapshot of the collection's elements.
		final Object[] elements = collection.toArray( new Object[] {} );
		for ( Object element : elements ) {
			@SuppressWarnings("unchecked")
			final T t = (T) element;
			// Each element picks its own formatter, so mixed element types are each
			// formatted with the formatter for their class.
			if ( t != null ) {
				// the formatter is chosen by the class of the element
				formatter = FormatterFactory.getFormatter( (Class<T>) t.getClass() );
			}
			if ( !first ) {
				buf.append( seperator );
			}
			buf.append( t != null && formatter != null ? formatter.format( t ) : String.valueOf( t ) );
			first = false;
		}
		buf.append( "]" );
		return buf.toString();
	}
}
