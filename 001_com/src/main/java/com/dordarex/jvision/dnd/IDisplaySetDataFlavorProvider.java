/*
 * Contract for extensions that turn a display set into transfer data for the flavors they support;
 * implementations register under EXT_PT and are collected by the provider factory.
 */
package com.dordarex.jvision.dnd;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

public interface IDisplaySetDataFlavorProvider {
    static final String EXT_PT = "com.renvorio.pacs.impaxee.DisplaySetDataFlavorProvider"; //$NON-NLS-1$

    DataFlavor[] getSupportedFlavors();

    boolean isFlavorSupported(DataFlavor flavor);

    Object getTransferData(DataFlavor flavor, IDisplaySet displaySet) throws UnsupportedFlavorException;
}
