/*
 * Makes one preview label both the drag source and the drop target for moving image boxes on the
 * selected print format. A drag packages the box under the cursor, with its single frame in a bit
 * set, and sets internalMove. When the same handler receives the drop, it reads and clears that
 * flag and moves the box. When another label's handler receives it, its own flag is false, so it
 * sorts, inserts and selects new boxes. The source's still-set flag then makes dragDropEnd remove
 * the boxes from their old place and redraw.
 */
package com.renvorio.pacs.listtext.lta.print.plaf.basic;

import com.renvorio.pacs.data.shared.dnd.DataInfoFlavor;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferData;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferable;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.IPreview;
import com.renvorio.pacs.listtext.lta.print.PrintManager;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class DragnDropHandler implements DragGestureListener, DragSourceListener, DropTargetListener {

	private static final ALogger log = ALogger.getLogger(DragnDropHandler.class);

	private JLabel label;
	private DragSource dragSource;
	private DropTarget dropTarget;
	private PrintManager manager;
	private IPreview preview;
	/**
	 * Set when this handler starts a drag. drop on this same handler reads and clears it;
	 * otherwise it is cleared at the end of a successful dragDropEnd.
	 */
	private boolean internalMove;

	public DragnDropHandler(JLabel label, PrintManager manager, IPreview preview) {
		super();
		this.internalMove = false;
		this.label = label;
		this.manager = manager;
		this.preview = preview;
		dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_MOVE, this);
		dropTarget = new DropTarget(label, DnDConstants.ACTION_MOVE, this);
		dropTarget.setActive(true);
		this.label.setDropTarget(dropTarget);
	}

	/**
	 * Converts pixel positions into fractions of the component size, which is what the format's
	 * hit tests expect; x=50 on a 200-pixel-wide label gives 0.25.
	 */
	private float[] getAsRelativeCoordinate(Component comp, int x, int y) {
		Dimension dim = comp.getSize();
		float[] p = new float[2];
		p[0] = ((float) x) / dim.width;
		p[1] = ((float) y) / dim.height;
		return p;
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		int page = preview.getActualPage();
		// Build Dnd Object
		Point point = dge.getDragOrigin();
		float[] p = getAsRelativeCoordinate(dge.getComponent(), point.x, point.y);
		// Hit-tests the current page at the relative position; when no box is there, no drag is
		// started.
		IImageBoxInfo data = manager.getSelectedFormat().isDataOn(page, p[0], p[1]);
		if (data == null) {
			return;
		}
		Map<String, BitSet> selection = new HashMap<>();
		BitSet frames = new BitSet();
		// The frame selection is keyed by SOP instance UID so the receiver can rebuild exactly
		// this one frame of the object.
		frames.set(data.getFrameNumber());
		selection.put(data.getObjectInfo().getSOPInstanceUID(), frames);
		DataInfoTransferable transferable = new DataInfoTransferable(Collections.singletonList(data.getObjectInfo()), selection);
		// Start Dnd
		dge.startDrag(DragSource.DefaultMoveNoDrop, transferable, this);
		// The flag is set only after startDrag has been called, so a gesture over empty space
		// never marks a move.
		internalMove = true;
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
		int dropAction = dsde.getDropAction();
		// A move action shows the move-drop cursor, and any other action shows copy-no-drop.
		// dragOver and dropActionChanged repeat this rule so the cursor follows changes of action.
		if ((dropAction & DnDConstants.ACTION_MOVE) != 0) {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		} else {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
		}
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
		int dropAction = dsde.getDropAction();
		if ((dropAction & DnDConstants.ACTION_MOVE) != 0) {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		} else {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
		}
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
		int dropAction = dsde.getDropAction();
		if ((dropAction & DnDConstants.ACTION_MOVE) != 0) {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		} else {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
		}
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
		dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		if (!dsde.getDropSuccess()) {
			return;
		}
		try {
			if (internalMove) {
				DataInfoTransferData data = (DataInfoTransferData) dsde.getDragSourceContext().getTransferable()
						.getTransferData(DataInfoFlavor.FLAVOR);
				if (data != null) {
					// Internal DnD was sucessfull. We have to remove this object from the former
					// selected position
					// 1. Remove Objects from the existing images
					List<IImageBoxInfo> images = manager.createImageBoxes((List<IObjectInfo>) data.getDataInfo(), data.getFrameSelection());
					manager.deselectData(images);
					for (IImageBoxInfo image : images) {
						manager.getSelectedFormat().removeData(image);
					}
					preview.drawPreview();
				}
			}
		} catch (Exception e) {
			log.warn("Could not Drag&Drop", e);
		}
		internalMove = false;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		// Rejecting here stops the drag-over feedback for any transferable that does not carry
		// DataInfoFlavor data.
		if (!acceptDrop(dtde)) {
			dtde.rejectDrag();
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		if (!acceptDrop(dtde)) {
			dtde.rejectDrag();
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
		if (!acceptDrop(dtde)) {
			dtde.rejectDrag();
		}
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		// Nothing to do
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			DataInfoTransferData data = (DataInfoTransferData) dtde.getTransferable().getTransferData(
					DataInfoFlavor.FLAVOR);
			// The flag is copied before being cleared because the worker thread reads it later.
			// Clearing it also makes this handler's own dragDropEnd skip the removal step.
			boolean wasMove = internalMove;
			internalMove = false;
			if (data != null) {
				// Get the position
				Point point = dtde.getLocation();
				// Layout changes and redrawing run on a new thread, so the drop is accepted and
				// completed without waiting for them.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int page = preview.getActualPage();
						float[] p = getAsRelativeCoordinate(label, point.x, point.y);
						if (wasMove) {
							// Move Data
							manager.getSelectedFormat().moveData(page, p[0], p[1], (IDataInfo) data.getDataInfo().get(0));
							preview.drawPreview();
						} else {
							List<IImageBoxInfo> imageBoxes = manager.createImageBoxes((List<IObjectInfo>) data.getDataInfo(), data.getFrameSelection());
							// External drops are ordered by object, then by frame, before
							// insertion, so the boxes fill the layout in a stable sequence.
							Collections.sort(imageBoxes, new DataSorter());
							manager.getSelectedFormat().insertData(page, p[0], p[1], imageBoxes);
							manager.selectData(imageBoxes);
							preview.drawPreview();
						}
					}
				}).start();
				dtde.acceptDrop(dtde.getDropAction());
				dtde.dropComplete(true);
			} else {
				// A transferable that returns null data is refused and reported as a failed drop.
				dtde.rejectDrop();
				dtde.dropComplete(false);
			}
		} catch (Exception e) {
			log.error("Could not drop", e);
			dtde.rejectDrop();
			dtde.dropComplete(false);
		}
	}

	// =========== private DropPolicy =================================================

	private boolean acceptDrop(DropTargetDragEvent dtde) {
		// Accepts a drag only if the transferable yields non-null data for DataInfoFlavor. Any
		// failure while extracting it, including an unsupported flavor or a failed cast, falls
		// through to a rejection.
		try {
			DataInfoTransferData data = (DataInfoTransferData) dtde.getTransferable().getTransferData(
					DataInfoFlavor.FLAVOR);
			if (data != null) {
				return true;
			}
		} catch (Exception e) {
			// Nothing to do. Simply reject drop!
		}
		return false;
	}
}
