/*
 * An unchecked exception for a failed automatic series initialization. Its constructors forward
 * message and cause to RuntimeException, so code that throws it need not declare it.
 */
package com.renvorio.pacs.data.shared.lw;

public class SeriesAutoinitializationException extends RuntimeException
{

	private static final long serialVersionUID = -5669604006108552131L;

	public SeriesAutoinitializationException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	public SeriesAutoinitializationException(final String message)
	{
		super(message);
	}

	public SeriesAutoinitializationException(final Throwable cause)
	{
		super(cause);
	}
}
