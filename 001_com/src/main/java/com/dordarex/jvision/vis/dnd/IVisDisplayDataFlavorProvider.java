package com.dordarex.jvision.vis.dnd;

import com.dordarex.jvision.vis.Vis2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Supplies data flavors and transfer data of a vis for drag and drop.
 */
public interface IVisDisplayDataFlavorProvider {

    /**
     * Extension point id that VisDisplayDataFlavorProviderFactoryEclipseImpl reads providers from.
     */
    final static String EXT_PT = "com.renvorio.pacs.impaxee.VisDisplayDataFlavorProvider"; //$NON-NLS-1$


    /**
     * @return valid dataFlavor
     */
    DataFlavor[] getSupportedFlavors();

    /**
     * @param dataFlavor to compare with
     * @return true, if data flavor could be supported, else false
     */
    boolean isFlavorSupported( final DataFlavor dataFlavor );

    /**
     * @param dataFlavor to use to get data from vis
     * @param vis to get data from
     * @return data by dataFlavor
     * @throws UnsupportedFlavorException, if dataflavor not implemented
     */
    Object getTransferData( final DataFlavor dataFlavor, final Vis2 vis ) throws UnsupportedFlavorException;

}
