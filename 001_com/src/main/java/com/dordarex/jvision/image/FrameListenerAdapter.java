/*
 * Wraps another frame listener and forwards both callbacks to it. Each frameAvailable call has its
 * info string replaced by the one fixed at construction, while error messages pass through
 * unchanged.
 */
package com.dordarex.jvision.image;

import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;

public class FrameListenerAdapter implements IFrameListener
{
	private final String info;
	private final IFrameListener listener;
	
	public FrameListenerAdapter(String info, IFrameListener listener) 
	{
		this.info = info;
		this.listener = listener;
	}
	
	@Override
	public boolean frameAvailable(IFrameObjectData fod, String info)
	{
		return listener.frameAvailable(fod, this.info);
	}

	@Override
	public void notifyHasError(String errorMsg) 
	{
		listener.notifyHasError(errorMsg);
	}
}
