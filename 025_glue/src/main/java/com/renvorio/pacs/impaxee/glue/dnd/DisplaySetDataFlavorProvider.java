/*
 * Supplies a display set's contents for drag and drop as DataInfoFlavor transfer data, the only
 * flavor it offers. getTransferData gathers every frame of the display set, converts the frame
 * objects to data infos and wraps them in a DataInfoTransferData.
 */
package com.renvorio.pacs.impaxee.glue.dnd;

import com.renvorio.pacs.data.shared.dnd.DataInfoFlavor;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferData;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.impaxee.glue.data.DataObjectUtilities;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.dnd.IDisplaySetDataFlavorProvider;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collection;

public class DisplaySetDataFlavorProvider implements IDisplaySetDataFlavorProvider {
	
	private static final DataFlavor[] flavors = { DataInfoFlavor.FLAVOR };

	@Override
	public DataFlavor[] getSupportedFlavors() {
		// The same static array is returned on each call.
		return flavors;
	}

	@Override
	public boolean isFlavorSupported(final DataFlavor flavor) {
        if (flavor != null) {    
            for (DataFlavor tmp : flavors) {
            	if (flavor.equals(tmp)) {
            		return true;
            	}
            }
        }
        return false;
    }

	@Override
	public Object getTransferData(final DataFlavor flavor, final IDisplaySet ds) throws UnsupportedFlavorException {
			if (this.isFlavorSupported(flavor)) {
					// We want to copy only the infos
					if (DataInfoFlavor.FLAVOR.equals(flavor)) {
						// The two-dimensional frame grid is flattened into one array before
						// conversion.
						IFrameObjectData[] objects = TwoDArrayIterator.toArray(ds.getFrames());
						DataInfoTransferData d = new DataInfoTransferData();
						Collection<? extends IDataInfo> infos = DataObjectUtilities.createObjectInfos(objects);

						// When conversion yields null, the transfer data is still returned, but
						// with no info list set.
						if (infos != null) {
							d.setDataInfo(new ArrayList<IDataInfo>(infos));
						}
				    
						return d;
					}
				}
				
				// Reached for null or for any flavor other than DataInfoFlavor.
				throw new UnsupportedFlavorException(flavor);
		}
}
