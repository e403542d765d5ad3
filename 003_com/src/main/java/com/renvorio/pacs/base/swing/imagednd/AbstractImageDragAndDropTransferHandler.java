package com.renvorio.pacs.base.swing.imagednd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler whose drags show an image of the dragged data: when a drag starts from a
 * component, {@link #startImageDragAndDrop(JComponent, DragSource, Point, Transferable)} gets the
 * transferable of the drag and hands an image of it to the {@link ImageDragAndDropManager}.
 */
public abstract class AbstractImageDragAndDropTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	protected AbstractImageDragAndDropTransferHandler() {
		super();
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		super.exportAsDrag(comp, e, action);
		// the drag has started (or was refused) by now: the dragged data is the component's
		// current selection, so a second transferable of it is equal to the one being dragged
		if ((getSourceActions(comp) & action) != 0) {
			// A null transferable means there is nothing to drag.
			Transferable transferable = createTransferable(comp);
			if (transferable != null) {
				// A drag started from the keyboard has no mouse position, so the origin stays
				// null.
				Point dragOrigin = e instanceof MouseEvent ? ((MouseEvent) e).getPoint() : null;
				startImageDragAndDrop(comp, DragSource.getDefaultDragSource(), dragOrigin, transferable);
			}
		}
	}

	/**
	 * Starts showing the image of the dragged data, usually through
	 * {@link ImageDragAndDropManager#startImageDragAndDrop(DragSource, java.awt.image.BufferedImage, float)}.
	 *
	 * @param component
	 *            the component the drag started from
	 * @param source
	 *            the drag source of the drag
	 * @param dragOrigin
	 *            where the drag started in the component, may be null
	 * @param transferable
	 *            the dragged data
	 */
	protected abstract void startImageDragAndDrop(JComponent component, DragSource source, Point dragOrigin,
			Transferable transferable);
}
