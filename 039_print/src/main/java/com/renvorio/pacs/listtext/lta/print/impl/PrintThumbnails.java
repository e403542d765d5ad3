/*
 * Thumbnail list for the print view. It accepts drags of data infos only as move actions, supports
 * print-capable composite objects on top of the base rules, and suppresses the popup menu. The
 * constructor installs a drop target backed by DropImage before building the UI, and the Basic
 * look and feel maps to a print-specific UI class. The transfer handler's canImport accepts every
 * request.
 */
package com.renvorio.pacs.listtext.lta.print.impl;

import com.renvorio.pacs.data.shared.dnd.DataInfoFlavor;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferData;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.print.PrintManager;
import com.renvorio.pacs.listtext.lta.thumbnail.AbstractThumbnails;
import com.renvorio.pacs.listtext.lta.thumbnail.plaf.ThumbnailList;
import com.renvorio.pacs.listtext.lta.thumbnail.plaf.ThumbnailTransferHandler;
import com.renvorio.pacs.listtext.lta.thumbnail.plaf.ThumbnailsUI;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;
import java.util.Map;

import javax.swing.TransferHandler;

public class PrintThumbnails extends AbstractThumbnails {

    public PrintThumbnails() {
        // The drop target is created with move as its only default action, which matches
        // acceptDrop rejecting every other action.
        DropTarget drop = new DropTarget(this, DnDConstants.ACTION_MOVE, new DropImage());
        super.setDropTarget(drop);
        initUI();
    }

    @Override
    public Class<?> getComponentUIClass() {
        return ThumbnailsUI.class;
    }

    @Override
    public String getUIClassID() {
        return "ThumbnailsUI";
    }

    @Override
    public void registerUIClassPaths(Map<String, String> uiClassPaths) {
        uiClassPaths.put("Basic", "com.renvorio.pacs.listtext.lta.print.plaf.basic.BasicPrintThumbnailsUI");
    }

    @Override
    public ThumbnailTransferHandler createTransferHandler() {
        return new ThumbnailTransferHandler() {
            @Override
            public boolean canImport(TransferHandler.TransferSupport sup) {
                return true;
            }

            public boolean importData(TransferSupport sup) {
                // A data-info transfer onto a ThumbnailList returns the result of canImport
                // without handing the data to the base handler; any other transfer goes through
                // the base importData.
                if ((sup.getComponent() instanceof ThumbnailList) && (sup.isDataFlavorSupported(DataInfoFlavor.FLAVOR))) {
                    return canImport(sup);
                }
                return super.importData(sup);
            }
        };
    }

    @Override
    protected boolean isObjectSupported(IObjectInfo object) {
        // An object is supported if the base thumbnails accept it or the print manager recognizes
        // it as a supported composite object.
        return super.isObjectSupported(object) || PrintManager.isSupportedCompositeObject(object);
    }

    @Override
    public void handlePopup(List<IDataInfo> selectedData, Object executionContext, Component comp, final int x, final int y) {
        // don't handle Popup of this component.
    }
    
    /**
     * Each drag callback runs the same check, so a drag that switches to a non-move action partway
     * through is rejected at that point.
     */
    private class DropImage implements DropTargetListener {

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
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
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            Transferable transfer = dtde.getTransferable();
            try {
                Object obj = transfer.getTransferData(DataInfoFlavor.FLAVOR);
                // For data of another type the method returns without calling dropComplete; only a
                // DataInfoTransferData reports success.
                if (obj instanceof DataInfoTransferData == false) {
                    return;
                }
                dtde.dropComplete(true);
            } catch (Exception ignore) {
                // Any failure while reading the transfer data, such as an unsupported flavor,
                // reports the drop as failed.
                dtde.dropComplete(false);
            }
        }

    };

    /**
     * Returns true only when the transferable yields non-null data for the data-info flavor and
     * the action is a move; any exception counts as a rejection.
     */
    private boolean acceptDrop(DropTargetDragEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            Object data = tr.getTransferData(DataInfoFlavor.FLAVOR);
            if (data == null) {
                return false;
            }
            if (dtde.getDropAction() == DnDConstants.ACTION_MOVE) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
