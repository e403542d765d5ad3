/*
 * Offers a single image to AWT data transfer under the image flavor only; a request for any other
 * flavor is refused with UnsupportedFlavorException.
 */
package com.renvorio.pacs.thirdparty.jfreechart;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Puts a rendered chart image on the clipboard as {@link DataFlavor#imageFlavor}.
 */
public class ChartImageTransferable implements Transferable {

	private final Image image;

	public ChartImageTransferable(Image image) {
		this.image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Checking through isDataFlavorSupported keeps the accepted flavor the same as the one
		// listed by getTransferDataFlavors.
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return image;
	}
}
