/*
 * Provider that always answers with the default icon for the data's SOP class UID, ignoring the
 * frame number.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

/**
 * An {@link IIconProvider} implementation that uses the {@link DefaultIconFactory} to build an icon.
 * 
 * 
 */
public class DefaultIconProvider extends AbstractIconProvider {


	@Override
	public IIconInfo getIcon(IObjectInfo dataInfo, int frameNumber) {
		return getDefaultIcon(dataInfo);
	}
	
	@Override
	public synchronized void getIcon(IObjectInfo dataInfo, IIconProviderListener listener, int frameNumber) {
		// Queued on the shared notifier thread. That thread later calls the synchronous getIcon on
		// this provider and passes the image to the listener.
		IconNotifierMonitor.getInstance().add(dataInfo, listener, this, frameNumber);
	}
}
