/*
 * Handles dragging one display onto another. It accepts any transfer that offers the display
 * flavor. On drop, it either lets the target display consume the source's display set or swaps the
 * two displays. The four drag-phase checks all answer the same question, whether the display
 * flavor is on offer, and never read the transfer data itself. A completed drop returns the chosen
 * drop action, and the self-drop and exception paths return 0.
 */
package com.dordarex.jvision.dnd;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.VisDisplayUtils;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.dnd.IVisDisplayDropHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

public class VisDisplayToVisDisplayDropHandler implements IVisDisplayDropHandler {

  private static ALogger LOGGER = ALogger.getLogger(VisDisplayToVisDisplayDropHandler.class);

  @Override
  public int getPriority() {
    return 1;
  }

  @Override
  public boolean dragEnter(DropTargetDragEvent dtde, VisDisplay2 visDisplay) {
    Transferable tr = dtde.getTransferable();
    for (DataFlavor df : tr.getTransferDataFlavors()) {
      if (VisDisplay2.dataFlavor.equals(df)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void dragExit(DropTargetEvent dte, VisDisplay2 visDisplay) {
    // don't do anything
  }

  @Override
  public boolean dragOver(DropTargetDragEvent dtde, VisDisplay2 visDisplay) {
    Transferable tr = dtde.getTransferable();
    for (DataFlavor df : tr.getTransferDataFlavors()) {
      if (VisDisplay2.dataFlavor.equals(df)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean drop(DropTargetDropEvent dtde) {
    Transferable tr = dtde.getTransferable();
    for (DataFlavor df : tr.getTransferDataFlavors()) {
      if (VisDisplay2.dataFlavor.equals(df)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean dropActionChanged(DropTargetDragEvent dtde) {
    Transferable tr = dtde.getTransferable();
    for (DataFlavor df : tr.getTransferDataFlavors()) {
      if (VisDisplay2.dataFlavor.equals(df)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int handleDrop(VisDisplay2 visDisplay, DropTargetDropEvent dtde) {
    try {
      Transferable tr = dtde.getTransferable();
      VisDisplay2 vdSrc = (VisDisplay2) tr.getTransferData(VisDisplay2.dataFlavor);

      // Dropping a display on itself changes nothing; the highlighted drop regions are cleared and
      // 0 reports that no action was taken.
      if (visDisplay == vdSrc) {
        visDisplay.hideAllDropRegions();
        return 0;
      }
      // The target gets the first chance to handle the drop with the source's display set; if it
      // does, the swap and the repaints below are skipped.
      if (visDisplay.handleDropAction(dtde, vdSrc.getData().getDisplaySet())) {
        return dtde.getDropAction();
      }
      VisDisplayUtils.swapDisplays(vdSrc, visDisplay);

      visDisplay.hideAllDropRegions();
      VisScreen2 vs1 = visDisplay.getScreen();
      VisScreen2 vs2 = vdSrc.getScreen();
      vs1.revalidate();
      vs1.repaint();
      // Both screens are refreshed after a swap, but only once when the two displays sit on the
      // same screen.
      if (vs1 != vs2) {
        vs2.revalidate();
        vs2.repaint();
      }

      JVision2.getMainFrame().repaintSeriesPalettes();

      return dtde.getDropAction();
    } catch (Exception e) {
      LOGGER.error("Drop failed", e);
      return 0;
    }

  }

  @Override
  public int chooseAction(DropTargetDragEvent dtde) {
    int sourceAction = dtde.getSourceActions();
    // Move is preferred over copy whenever the source allows it, so source actions COPY_OR_MOVE
    // yield MOVE; with neither bit set, the event's current drop action is kept.
    if ((sourceAction & DnDConstants.ACTION_MOVE) == DnDConstants.ACTION_MOVE) {
      return DnDConstants.ACTION_MOVE;
    }
    if ((sourceAction & DnDConstants.ACTION_COPY) == DnDConstants.ACTION_COPY) {
      return DnDConstants.ACTION_COPY;
    }
    return dtde.getDropAction();
  }

}
