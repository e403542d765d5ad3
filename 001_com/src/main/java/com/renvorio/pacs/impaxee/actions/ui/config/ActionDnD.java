/*
 * Declares three drag-and-drop data flavors and two Transferables for action data.
 * ActionItemTransferable offers an IActionConfigItem together with its PAction.
 * ActionNodeTransferable offers a tree NodeObject, and its PAction only when it is an
 * ActionNodeObject. ActionConfigTree's handler reads ActionFlavor first, so items from either
 * source can be dropped into the tree. Only node transfers carry ActionNodeFlavor, which
 * exportDone needs to remove the source node after a move.
 */
package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

public class ActionDnD {

	public static final DataFlavor ActionFlavor = new DataFlavor(PAction.class, "ImpaxEE Action"); //$NON-NLS-1$

	public static final DataFlavor ActionItemFlavor = new DataFlavor(IActionConfigItem.class, "ImpaxEE Action-Item"); //$NON-NLS-1$

	public static final DataFlavor ActionNodeFlavor = new DataFlavor(ActionConfigTree.NodeObject.class, "ImpaxEE Action Node"); //$NON-NLS-1$

	// --- classes and interfaces -----------------------------------------------------------------------------------

	public static class ActionItemTransferable implements Transferable {

		private IActionConfigItem item;

		public ActionItemTransferable(IActionConfigItem item) {
			this.item = item;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { ActionFlavor, ActionItemFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor != null && (flavor.equals(ActionFlavor) || flavor.equals(ActionItemFlavor));
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (ActionFlavor.equals(flavor)) {
				// The action is read from the item when the data is requested, not when the
				// transferable is created.
				return item.getAction();
			}
			if (ActionItemFlavor.equals(flavor)) {
				return item;
			}
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public static class ActionNodeTransferable implements Transferable {

		private ActionConfigTree.NodeObject nodeObject;

		public ActionNodeTransferable(ActionConfigTree.NodeObject nodeObject) {
			this.nodeObject = nodeObject;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// The flavors offered depend on the node type; isDataFlavorSupported checks against
			// this same list.
			if (nodeObject instanceof ActionConfigTree.ActionNodeObject) {
				return new DataFlavor[] { ActionFlavor, ActionNodeFlavor };
			}
			return new DataFlavor[] { ActionNodeFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor != null) {
				DataFlavor[] flavors = getTransferDataFlavors();
				return Arrays.asList(flavors).contains(flavor);
			}
			return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (isDataFlavorSupported(flavor)) {
				if (ActionFlavor.equals(flavor)) {
					// The cast holds because ActionFlavor is listed only for ActionNodeObject, and
					// unsupported flavors never get past the check above.
					return ((ActionConfigTree.ActionNodeObject) nodeObject).getAction();
				}
				if (ActionNodeFlavor.equals(flavor)) {
					return nodeObject;
				}
			}
			throw new UnsupportedFlavorException(flavor);
		}
	}

}
