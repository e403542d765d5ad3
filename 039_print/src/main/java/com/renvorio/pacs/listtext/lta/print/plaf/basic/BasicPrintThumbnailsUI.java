/*
 * Thumbnail UI delegate that, after the superclass layout is built, registers a copy-only drop
 * target on the content panel. Drags are rejected unless their transferable delivers data-info
 * transfer data. Drops are accepted and reported complete without the data being read here.
 */
package com.renvorio.pacs.listtext.lta.print.plaf.basic;

import com.renvorio.pacs.data.shared.dnd.DataInfoFlavor;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferData;
import com.renvorio.pacs.listtext.lta.thumbnail.plaf.ThumbnailsUI;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * BasicPrintThumbnailUI works basically like ThumbnailsUI, but with additional DnD 
 * support that accepts dragged data info objects on the content panel.
 * 
 *
 */
public class BasicPrintThumbnailsUI extends ThumbnailsUI implements DropTargetListener {

	public static ComponentUI createUI(JComponent c) {
		return new BasicPrintThumbnailsUI();
	}

	@Override
	protected void installLayout() {
		super.installLayout();

		// Copy is both the accepted and the default action for this target.
		DropTarget target = new DropTarget(contentPanel, DnDConstants.ACTION_COPY, this);
		target.setDefaultActions(DnDConstants.ACTION_COPY);
		target.setActive(true);
		contentPanel.setDropTarget(target);
	}

	/**
	 * Any failure to obtain the flavor, including a wrong type caught as ClassCastException,
	 * counts as not acceptable.
	 */
	private boolean acceptDrop (DropTargetDragEvent dtde) {
		try {
			final Object obj 
			= (DataInfoTransferData) dtde.getTransferable().getTransferData( DataInfoFlavor.FLAVOR );
			if(obj != null)
				return true;
			else
				return false;
		} catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// The same check runs on enter, over and action change, so a drag is rejected at every
		// stage where its data is unsuitable.
		if(!acceptDrop(dtde))
			dtde.rejectDrag();
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		// no functionality
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		if(!acceptDrop(dtde))
			dtde.rejectDrag();

	}

	@Override
	public void drop(DropTargetDropEvent dtde) {

		// the drop is accepted and completed without processing the data
		dtde.acceptDrop(dtde.getDropAction());
		dtde.dropComplete(true);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		if(!acceptDrop(dtde))
			dtde.rejectDrag();
	}	
}
