/*
 * Marks the DICOM data requester idle while the reported GUI usage degree is below 50, and busy at
 * 50 or above.
 */
package com.renvorio.pacs.impaxee.glue.datahandler;

import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.dordarex.jvision.main.GuiUsageListener;

public class IdleListener implements GuiUsageListener
{
	/* (non-Javadoc)
	 * @see com.dordarex.jvision.main.GuiUsageListener#guiUsageChanged(int)
	 */
	@Override
	public void guiUsageChanged(int degree)
	{
		if (degree < 50)
			DicomDataRequester.getInstance().setIdleState(true);
		else
			DicomDataRequester.getInstance().setIdleState(false);
	}

}
