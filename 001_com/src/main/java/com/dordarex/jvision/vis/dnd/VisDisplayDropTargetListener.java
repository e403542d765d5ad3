/*
 * Routes AWT drag-and-drop events on one VisDisplay2 to the drop handlers from
 * VisDisplayDropHandlerFactory, consulting them in list order, which is descending priority.
 * Before any handler is asked, isDropAllowed lets OnlyOneStudyManager veto a display set that may
 * not be shown on this display. For drag enter, drag over and action change, the first handler
 * that agrees decides acceptance. For a drop, handlers are tried in turn until one performs it.
 */
package com.dordarex.jvision.vis.dnd;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.List;

public class VisDisplayDropTargetListener implements DropTargetListener {

	private final static ALogger log = ALogger.getLogger(VisDisplayDropTargetListener.class);

	/**
	 * Fetched when the listener is created, so constructing a listener also triggers creation of
	 * the factory singleton.
	 */
	private VisDisplayDropHandlerFactory factory = VisDisplayDropHandlerFactory.getInstance();

	private VisDisplay2 visDisplay;

	public VisDisplayDropTargetListener(final VisDisplay2 visDisplay) {
		this.visDisplay = visDisplay;
	}

	@Override
	public void dragEnter(final DropTargetDragEvent dtde) {
		final List<IVisDisplayDropHandler> handler = factory.getVisDisplayDropHandler();
		// @formatter:off
		boolean accept = false;
		int action = DnDConstants.ACTION_NONE;
		// The first handler that returns true wins, and its chooseAction gives the accepted
		// action; later handlers are not asked. If no handler agrees, or the display set is
		// vetoed, the drag is rejected.
		if (isDropAllowed(dtde.getTransferable())) {
			for (final IVisDisplayDropHandler h : handler) {
				if (h.dragEnter(dtde, visDisplay)) {
					accept = true;
					action = h.chooseAction(dtde);
					break;
				}
			}
		}
		// @formatter:on
		if (accept)
			dtde.acceptDrag(action);
		else
			dtde.rejectDrag();
	}

	@Override
	public void dragExit(final DropTargetEvent dte) {
		final List<IVisDisplayDropHandler> handler = factory.getVisDisplayDropHandler();
		// Every handler is told about the exit, not only the one that accepted, and no permission
		// check runs first.
		for (final IVisDisplayDropHandler h : handler) {
			h.dragExit(dte, visDisplay);
		}
	}

	@Override
	public void dragOver(final DropTargetDragEvent dtde) {
		final List<IVisDisplayDropHandler> handler = factory.getVisDisplayDropHandler();
		// @formatter:off
		boolean accept = false;
		int action = DnDConstants.ACTION_NONE;
		// Same selection as in dragEnter, repeated on each move, so the accepting handler can
		// change during the drag.
		if (isDropAllowed(dtde.getTransferable())) {
			for (final IVisDisplayDropHandler h : handler) {
				if (h.dragOver(dtde, visDisplay)) {
					accept = true;
					action = h.chooseAction(dtde);
					break;
				}
			}
		}
		// @formatter:on
		if (accept)
			dtde.acceptDrag(action);
		else
			dtde.rejectDrag();
	}

	@Override
	public void drop(final DropTargetDropEvent dtde) {
		if (isDropAllowed(dtde.getTransferable())) {
			final List<IVisDisplayDropHandler> handler = factory.getVisDisplayDropHandler();
			for (final IVisDisplayDropHandler h : handler) {
				// A handler that claims the drop but returns ACTION_NONE, or throws, does not end
				// the search, and the next handler is tried. Only a result other than ACTION_NONE
				// accepts the drop and completes it as successful.
				boolean accept = h.drop(dtde);
				if (accept) {
					try {
						final int action = h.handleDrop(visDisplay, dtde);
						if (action == DnDConstants.ACTION_NONE)
							continue;
						dtde.acceptDrop(action);
						dtde.dropComplete(true);
						return;
					}
					catch (final Exception e) {
						log.error("Handling vis-display drop failed!", e);
					}
				}
			}
		}
		// Reached when the display set is vetoed or no handler performed the drop; the drop is
		// rejected and reported as failed.
		dtde.rejectDrop();
		dtde.dropComplete(false);
	}

	@Override
	public void dropActionChanged(final DropTargetDragEvent dtde) {
		final List<IVisDisplayDropHandler> handler = factory.getVisDisplayDropHandler();
		// @formatter:off
		boolean accept = false;
		// Stops at the first handler that agrees and then accepts with the event's current drop
		// action rather than one chosen by a handler; otherwise the drag is rejected.
		if (isDropAllowed(dtde.getTransferable()))
			for (final IVisDisplayDropHandler h : handler)
				if (h.dropActionChanged(dtde)) {
					accept = true;
					break;
				}
		// @formatter:on
		if (accept)
			dtde.acceptDrag(dtde.getDropAction());
		else
			dtde.rejectDrag();
	}

	private boolean isDropAllowed(final Transferable tr) {
		// Only transferables that carry a display set are checked here; any other transferable
		// passes and is left to the handlers to judge.
		if (tr.isDataFlavorSupported(IDisplaySet.dataFlavor)) {
			try {
				return OnlyOneStudyManager.get().isAllowedOnDisplay(visDisplay,
						(IDisplaySet) tr.getTransferData(IDisplaySet.dataFlavor), false);
			}
			catch (UnsupportedFlavorException | IOException e) {
				return true;
			}
		}
		return true;
	}
}
