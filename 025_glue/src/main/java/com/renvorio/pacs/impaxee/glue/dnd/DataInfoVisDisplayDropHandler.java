/*
 * Accepts drops of data-info transfers onto a vis display and passes the dropped items to the
 * cycle list provider for loading and display. The drag callbacks only check that the transferable
 * offers DataInfoFlavor. handleDrop extracts the DataInfoTransferData, refuses a display dropped
 * onto itself, and hands the data to a Runnable that runs off the calling thread. That Runnable
 * decides whether the target display receives the load, based on how many items were dropped and
 * their hierarchy level.
 */
package com.renvorio.pacs.impaxee.glue.dnd;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dnd.DataInfoFlavor;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferData;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.LoadContext;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.dnd.IVisDisplayDropHandler;

import java.awt.EventQueue;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.List;

public class DataInfoVisDisplayDropHandler  implements IVisDisplayDropHandler {
	public static ALogger log = ALogger.getLogger(DataInfoVisDisplayDropHandler.class);
	
	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean dragEnter(DropTargetDragEvent dtde, VisDisplay2 visDisplay) {
		return dtde.getTransferable().isDataFlavorSupported(DataInfoFlavor.FLAVOR);
	}

	@Override
	public boolean dragOver(DropTargetDragEvent dtde, VisDisplay2 visDisplay) {
		return dtde.getTransferable().isDataFlavorSupported(DataInfoFlavor.FLAVOR);
	}

	@Override
	public boolean dropActionChanged(DropTargetDragEvent dtde) {
		return dtde.getTransferable().isDataFlavorSupported(DataInfoFlavor.FLAVOR);
	}

	@Override
	public void dragExit(DropTargetEvent dte, VisDisplay2 visDisplay) {
	    /* Empty */
	}

	@Override
	public boolean drop(DropTargetDropEvent dtde) {
		return dtde.getTransferable().isDataFlavorSupported(DataInfoFlavor.FLAVOR);
	}

	@Override
	public int handleDrop(VisDisplay2 vdd, DropTargetDropEvent dtde) {
		try {
			// A display dragged onto itself carries itself as VisDisplay2.dataFlavor data, so
			// comparing that data by identity with vdd refuses the drop.
			if (dtde.isDataFlavorSupported(VisDisplay2.dataFlavor)) {
				if (dtde.getTransferable().getTransferData(VisDisplay2.dataFlavor) == vdd) {
					return DnDConstants.ACTION_NONE;
				}
			}
			Object o =  dtde.getTransferable().getTransferData(DataInfoFlavor.FLAVOR);
			DataInfoTransferData transferData = (DataInfoTransferData)o;
			// On the event dispatch thread the load runs on a new thread, so the drop returns at
			// once. From any other thread it is queued onto the dispatch thread.
			if ( false == EventQueue.isDispatchThread() )
				EventQueue.invokeLater( new AddToCycleListAsSingleDisplaySetThread(vdd, transferData) );
			else
				( new Thread( new AddToCycleListAsSingleDisplaySetThread(vdd, transferData) ) ).start();
			final int sourceAction = dtde.getSourceActions();
			// Copy is preferred whenever the source allows it. Source actions COPY_OR_MOVE (3)
			// masked with COPY (1) give 1, so COPY is returned. MOVE alone (2) gives 0, and the
			// event's own drop action is used.
			if ( ( sourceAction & DnDConstants.ACTION_COPY ) == DnDConstants.ACTION_COPY )
				return DnDConstants.ACTION_COPY;
			return dtde.getDropAction();
		}
		catch (Exception e) {
			// Any failure is logged and the drop reports ACTION_NONE. This covers a missing flavor
			// as well as transfer data that is not a DataInfoTransferData.
			log.error("drop", e);
		}
		return DnDConstants.ACTION_NONE;
	}


	@Override
	public int chooseAction(DropTargetDragEvent dtde) {
		final int sourceAction = dtde.getSourceActions();
		if ( ( sourceAction & DnDConstants.ACTION_COPY ) == DnDConstants.ACTION_COPY )
			return DnDConstants.ACTION_COPY;
		return dtde.getDropAction();
	}

	private static class AddToCycleListAsSingleDisplaySetThread implements Runnable {
		
		private VisDisplay2 parent;
		private DataInfoTransferData transferData;
		
		public AddToCycleListAsSingleDisplaySetThread(final VisDisplay2 parent, final DataInfoTransferData transferData) {
			super();
			this.parent = parent;
			this.transferData = transferData;
		}

		@Override
		public void run() {
			List<? extends IDataInfo> infos = transferData.getDataInfo();
			if (infos != null)
				try {
					// Only a single item at Series level, or at a level ordered after it, is
					// loaded into the target display. Several items, or one item of a higher
					// level, are added without a target.
					if (infos.size() == 1 && Level.Series.compareTo(infos.get(0).getHierarchyLevel()) <= 0)
						CycleListProviderFactory.getInstance().getCycleListProvider().addToCycleListAndDisplay(infos, false, new LoadContext().setDropTarget(parent));
					else
						CycleListProviderFactory.getInstance().getCycleListProvider().addToCycleListAndDisplay(infos, false);
				} catch (Exception e) {
					log.error("Problem on dragging", e);
				}
		}
	}
}
