/*
 * Null-tolerant helpers that call dispose() on each non-null element of an array or collection.
 */
package com.renvorio.pacs.tools;

import java.util.Collection;

public final class DisposableTools
{
	private DisposableTools()
	{
		super();
	}

	public static void dispose(IDisposable... disposables)
	{
		if(disposables==null) return;

		for(IDisposable c: disposables)
		{
			if(c!=null) c.dispose();
		}
	}

	public static void dispose(Collection<? extends IDisposable> collection)
	{
		if(collection!=null)
		{
			// Copying into an array sends collections through the varargs overload, which skips
			// null entries.
			IDisposable[] disposables = new IDisposable[collection.size()];
			collection.toArray(disposables);
			DisposableTools.dispose(disposables);
		}
	}
}
