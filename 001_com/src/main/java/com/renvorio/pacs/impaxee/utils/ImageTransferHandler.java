package com.renvorio.pacs.impaxee.utils;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A component which implements an image transfer handler.
 *
 */
public class ImageTransferHandler extends TransferHandler implements Transferable {

	private static final DataFlavor[] flavors = { DataFlavor.imageFlavor, DataFlavor.stringFlavor };

	private Image image;
	private String text;

	/**
	 * Sets the image to copy.
	 *
	 * @param image the image
	 */

	public void setImage(final Image image) {
		// Image and text are mutually exclusive; setting one clears the other.
		this.image = image;
		this.text = null;
	}

	/**
	 * Sets the text to copy.
	 *
	 * @param text the text
	 */

	public void setText(final String text) {
		this.text = text;
		this.image = null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) {
		if (isDataFlavorSupported(flavor)) {
			// Only the flavor matching the stored content is supported, so image is returned for
			// imageFlavor and text for stringFlavor.
			return image != null ? image : text;
		} else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	@Override
	public Transferable createTransferable(final JComponent comp) {
		// Returning null when nothing is set makes the export a no-op.
		return this.image == null && this.text == null ? null : this;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Both flavors are always listed even though isDataFlavorSupported accepts only one at a
		// time.
		return flavors;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return image != null ? flavor.equals(DataFlavor.imageFlavor) : flavor.equals(DataFlavor.stringFlavor);
	}
}
