/*
 * Holds the tool bar mode codes 0 to 3 and the palette orientations, each of which maps to the
 * BorderLayout side it docks on.
 */
package com.dordarex.jvision.main;

import java.awt.BorderLayout;

/**
 * Toolbar mode constants and palette orientations.
 */
public class Modes {
    public enum PaletteOrientation {
        SIDE,
        SOUTH,
        NORTH;

        public String getBorderOrientation() {
            // SIDE docks WEST and is the only vertical orientation and the only one with a second
            // palette.
            if (this == SIDE) {
                return BorderLayout.WEST;
            } else if (this == SOUTH) {
                return BorderLayout.SOUTH;
            } else {
                return BorderLayout.NORTH;
            }
        }
        
        public boolean hasSecondPalette() {
            return this == SIDE;
        }
        
        public boolean isHorizontal() {
            return this != SIDE;
        }
    }

    public final static int TOOLBAR_DEFAULT = 0;
    public final static int TOOLBAR_OFF = 1;
    public final static int TOOLBAR_FRAME = 2;
    public final static int TOOLBAR_POPUP = 3;
}
