/*
 * Models a screen grid of columns by rows in which rectangular blocks of cells can be merged, and
 * converts it to and from a text form. parse reads the grid size and, for the variable layout
 * type, the merged-cell entries that parseMergedCellInfo decodes. getType writes cols, 'x', rows
 * and then '_' followed by '|'-separated "x;y;width;height" entries. getRequiredDisplayCount
 * counts the displays a finished layout needs, with each merged block counting as one display.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.renvorio.pacs.tools.Pattern;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class StateLytScreen extends StateLyt implements IStateLytScreen {

    private final static ALogger LOGGER = ALogger.getLogger(StateLytScreen.class);

    /**
     * Maps the top-left cell of each merged block (x is the column, y the row) to the block's size
     * in cells. It is null when nothing is merged. The map passed in is stored as given.
     */
    private final Map<Point, Dimension> mergedCells;

    /**
     * Uses the source layout's merged-cell map itself rather than a new map.
     */
    public StateLytScreen(IStateLytScreen lyt) {
        this(lyt.getCols(), lyt.getRows(), lyt.getMergedCells());
    }

    public StateLytScreen(int columns, int rows) {
        this(columns, rows, null);
    }

    public StateLytScreen(int columns, int rows, Map<Point, Dimension> mergedCells) {
        super(columns, rows);
        this.mergedCells = mergedCells;
    }

    @Override
    public Map<Point, Dimension> getMergedCells() {
        return mergedCells;
    }

    public String getType() {
        return getType(this);
    }

    /**
     * Parses the specified layout information and returns the required number of
     * displays supported by the layout type.
     */
    public static int getRequiredDisplayCount(MainLayoutType layoutType, String horizontalXVertical) {
        return getRequiredDisplayCount(parse(layoutType, horizontalXVertical, null));
    }

    /**
     * @return The required number of displays supported by the specified layout.
     */
    public static int getRequiredDisplayCount(IStateLytScreen screenLayout) {
        if (screenLayout == null) {
            return 0;
        }

        // Starts from one display per cell, then removes the cells each merged block absorbs: a
        // width by height block counts once, so it removes width*height-1. Example: a 3x2 grid
        // with one 2x2 block gives 6 - (4 - 1) = 3.
        int displayCount = screenLayout.getCols() * screenLayout.getRows();
        Map<Point, Dimension> mergedCells = screenLayout.getMergedCells();
        if (mergedCells != null) {
            for (Dimension dim : mergedCells.values()) {
                displayCount -= dim.width * dim.height - 1;
            }
        }
        return displayCount;
    }

    public static IStateLytScreen parse(MainLayoutType layoutType, String screenHorizontalXVertical,
            String displayHorizontalXVertical) {
        IStateLytScreen screenLayout;
        // Element 0 holds the grid size, and element 1, if present, holds the merged-cell entries.
        String[] layoutDefinition = Pattern.UNDERSCORE.split(screenHorizontalXVertical);
        Dimension div = ImpaxEEUtils.horizontalXVertical2Dimension(layoutDefinition[0]);
        // When the grid part gives no Dimension, no layout is built and the warning below is
        // logged.
        if (div != null) {
            Map<Point, Dimension> mergedCells = null;
            // The display layout only counts for fixed layout types. Merged cells are only read
            // for the variable type.
            if (layoutType != MainLayoutType.variable && displayHorizontalXVertical != null) {
                // The specified screen layout is fixed.
                // Compute the layout depending on the minimum required display
                // layout for this layout type.
                Dimension displayLayout = ImpaxEEUtils.horizontalXVertical2Dimension(displayHorizontalXVertical);
                if (displayLayout != null) {
                    // Widens the grid to fit the display layout in each direction. For example, a
                    // 1x2 screen grid with a 2x1 display layout becomes 2 columns by 2 rows.
                    div.width = Math.max(div.width, displayLayout.width);
                    div.height = Math.max(div.height, displayLayout.height);
                }
            } else if (layoutType == MainLayoutType.variable) {
                // If the layout type is variable, we check if the screen layout
                // specifies information about merged cells.
                if (layoutDefinition.length > 1) {
                    // There are some cells merged. Parse the merged cell information.
                    mergedCells = new HashMap<>();
                    for (String mergedCellInfo : Pattern.PIPE.split(layoutDefinition[1])) {
                        Pair<Point, Dimension> data = parseMergedCellInfo(mergedCellInfo);
                        // Invalid entries are skipped, so the rest of the list still applies. When
                        // two entries share a start cell, only the later one stays.
                        if (data != null) {
                            mergedCells.put(data.getLeft(), data.getRight());
                        }
                    }
                }
            }
            // The width becomes the column count and the height the row count.
            screenLayout = new StateLytScreen(div.width, div.height, mergedCells);
        } else {
            screenLayout = null;
        }

        if (screenLayout == null) {
            LOGGER.warn("Unsupported {} screen layout type: {}", layoutType, screenHorizontalXVertical);
        }

        return screenLayout;
    }

    private static Pair<Point, Dimension> parseMergedCellInfo(String mergedCellInfo) {
        String[] mergeInfo = Pattern.SEMI_COLON.split(mergedCellInfo);
        // An entry needs exactly four fields, in the order column, row, width, height. Anything
        // else is logged and dropped.
        if (mergeInfo.length != 4) {
            LOGGER.warn("Unsupported cell merge information: {}", mergedCellInfo);
            return null;
        }

        Point cellCoords = new Point();
        // Each field is parsed on its own, so the warning names the field that failed. The first
        // failure ends parsing with null.
        try {
            cellCoords.x = Integer.parseInt(mergeInfo[0]);
        } catch (Exception e) {
            LOGGER.warn(mergeInfo[0] + " is not a valid cell column number");
            return null;
        }

        try {
            cellCoords.y = Integer.parseInt(mergeInfo[1]);
        } catch (Exception e) {
            LOGGER.warn(mergeInfo[1] + " is not a valid cell row number");
            return null;
        }

        Dimension dim = new Dimension();
        try {
            dim.width = Integer.parseInt(mergeInfo[2]);
        } catch (Exception e) {
            LOGGER.warn(mergeInfo[2] + " is not a valid cell width");
            return null;
        }

        try {
            dim.height = Integer.parseInt(mergeInfo[3]);
        } catch (Exception e) {
            LOGGER.warn(mergeInfo[3] + " is not a valid cell height");
            return null;
        }

        return Pair.of(cellCoords, dim);
    }

    /**
     * @return <code>true</code> if the specified layouts are equivalent;
     *         <code>false</code> otherwise.
     */
    public static boolean isEquivalent(IStateLytScreen layout1, IStateLytScreen layout2) {
        // Neither argument may be null, because both are dereferenced directly.
        return layout1.getCols() == layout2.getCols() && layout1.getRows() == layout2.getRows()
                && CompareUtils.equals(layout1.getMergedCells(), layout2.getMergedCells());
    }

    static boolean hasMergedCells(IStateLytScreen layout) {
        Map<Point, Dimension> mergedCells = layout.getMergedCells();
        // A null map and an empty map are treated alike, so getType adds no '_' suffix for either.
        return mergedCells != null && !mergedCells.isEmpty();
    }

    public static String getType(IStateLytScreen layout) {
        StringBuilder type = new StringBuilder();
        type.append(layout.getCols());
        type.append('x');
        type.append(layout.getRows());

        // Example: a 3x2 layout whose only merged block starts at 0,0 and spans 2x2 gives
        // "3x2_0;0;2;2". With several blocks, the entries follow the map's iteration order.
        if (hasMergedCells(layout)) {
            type.append('_');
            boolean isSeparatorEnabled = false;
            for (Map.Entry<Point, Dimension> entry : layout.getMergedCells().entrySet()) {
                // The flag puts '|' between entries but not before the first one.
                if (isSeparatorEnabled) {
                    type.append('|');
                }

                Point cellCoords = entry.getKey();
                Dimension dim = entry.getValue();
                type.append(cellCoords.x);
                type.append(';');
                type.append(cellCoords.y);
                type.append(';');
                type.append(dim.width);
                type.append(';');
                type.append(dim.height);

                isSeparatorEnabled = true;
            }
        }

        return type.toString();
    }
}
