package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.listtext.swingx.icon.PIcon;

/**
 * Supplies separate icons for the series palette and the image area.
 */
public interface IDisplaySetStatusIcon {

    /**
     * Returns Icon for SeriesPalette.
     * @return the icon shown in the series palette
     */
    PIcon getSeriesPaletteIcon();

    /**
     * Returns Icon for ImageArea.
     * @return the icon shown in the image area
     */
    PIcon getDisplayIcon();
}
