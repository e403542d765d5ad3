/*
 * Three-valued flag whose UNDEFINED state cannot be turned back into a boolean.
 */
package com.renvorio.pacs.tools;

public enum Trilean
{
	TRUE,
	FALSE,
	UNDEFINED;

	public static Trilean toTrilean(boolean bool)
	{
		return bool ? TRUE : FALSE;
	}

	public static boolean toPrimitiveBoolean(Trilean trilean)
	{
		// Converting UNDEFINED throws rather than guessing.
		if (trilean == UNDEFINED)
			throw new IllegalArgumentException("Trilean cannot be converted into a boolean, because the value is undefined.");

		return trilean == TRUE ? true : false;
	}
}
