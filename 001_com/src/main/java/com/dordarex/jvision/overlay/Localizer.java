/*
 * Draws localizer lines on an image view, one for each image shown in another, active display, and
 * lets the user click or drag them to move that display. handleUpdate is the entry point. It
 * records the active display set through setActiveDisplay, builds the sorted llines list and its
 * key map in calculateLines, and sets dataInvalid. The next paint then calls refreshData, which
 * maps lines to screen coordinates when the image state's update stamp has advanced and lays out
 * their text labels. setVisibility gathers the lines of the currently shown images into
 * highlightedLines. Mouse handlers map a point near a line to an index in the active display;
 * drags use a cached line list that is dropped on release.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.math.GeomUtil;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.overlay.localizer.ActiveLocalizerHandler;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Localizer extends Overlay {
    /**
     * Each state pairs visibility with a forced flag; ForceOn and UserForcedOn carry identical
     * flags and differ only by identity.
     */
    public static enum LocalizerState {
        On (true, false), Off (false, false), ForceOn (true, true), UserForcedOn (true, true);

        private boolean forced;
        private boolean visible;

        LocalizerState (boolean visible, boolean forced) {
            this.forced = forced;
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isForced() {
            return forced;
        }
    };

    /** this is the configuration value loaded from the PACS config file */
    private static boolean showOnlyActiveLocalizer = Config.impaxee.jvision.DISPLAY.showOnlyActiveLocalizer.get();

    /**
     * Click radius used by mousePressed, in screen coordinate units; distances are truncated to
     * int before the comparison, so 5.9 becomes 5 and still selects the line.
     */
    private static double MAXIMAL_LINE_DISTANCE = 5;

    /**
     * Source of every LocalizerLineOverlay used here: calculateLines, setVisibility and the drag
     * cache all ask it for the line of an image.
     */
    private ActiveLocalizerHandler localizer;

    /**
     * Display set ID of the active display; -1 when there is none or when the active display is
     * this view's own. Only positive values allow highlighting and a change of the printing flag.
     */
    private int activeSequenceID;
    private LocalizerHighlight localizerHighlight;

    /**
     * Holds the same overlay objects as llines, keyed by image key; both are set together in
     * calculateLines and both are nulled together.
     */
    private Map<String, LocalizerLineOverlay> llinesMap = null;
    private List<LocalizerLineOverlay> llines = null;
    /**
     * Label positions computed by refreshData and drawn by paint.
     */
    private List<LocalizerInfo> lineAnnotations = null;
    private Set<LocalizerLineOverlay> highlightedLines = null;

    /**
     * When true, the next paint runs refreshData; set on construction, clone, setPrinting and
     * calculateLines.
     */
    private boolean dataInvalid = true;
    /**
     * Display set ID of this view; when it equals the active one, handleUpdate computes no lines.
     */
    private final int sequenceID;

    /**
     * State captured in setSize; used when the owner has none, and always used by refreshData
     * while printing.
     */
    private IImageState imageState;
    private boolean isPrinting = false;

    /**
     * Update stamp of the image state last applied to llines; calculateLines resets it to
     * Long.MIN_VALUE so the next refresh with a state present always updates coordinates.
     */
    private long lastUpdateStamp;

    private boolean isMiniLocalizer = false;

    /**
     * Built lazily on the first drag event and dropped on mouse release or a change of active
     * sequence.
     */
    private List<LocalizerLineOverlay> draggableLocalizerLines = null;

    /*****************************************************************************************************************/
    /* Methods */
    /*****************************************************************************************************************/

    public Localizer (ActiveLocalizerHandler localizerHandler, IImageInformation imageInfo, int displayID) {
        // activeSequenceID starts at -1, meaning no active display until handleUpdate is called.
        localizer = localizerHandler;
        sequenceID = displayID;
        activeSequenceID = -1;
    }

    public static void setShowOnlyActiveLocalizer(boolean showOnlyActive) {
        showOnlyActiveLocalizer = showOnlyActive;
    }

    public static boolean isShowOnlyActiveLocalizer() {
        return showOnlyActiveLocalizer;
    }

    public void setLocalizerHighlight (LocalizerHighlight highlight) {
        localizerHighlight = highlight;
    }

    /**
     * Never returns null; callers get an empty set until setVisibility has run.
     */
    Set<LocalizerLineOverlay> getHighlightedLines() {
        return highlightedLines == null ? Collections.<LocalizerLineOverlay>emptySet() : highlightedLines;
    }

    public List<LocalizerLineOverlay> getLlines() {
        return llines;
    }

    public void setLlines(List<LocalizerLineOverlay> llines) {
        this.llines = llines;
    }

    /**
     * Each line is copied with copy() into a new list for the clone; dataInvalid makes the clone
     * recompute its labels on its first paint.
     */
    public Localizer clone() {
        Localizer loc = (Localizer) super.clone();
        if (this.getLlines() != null) {
            ArrayList<LocalizerLineOverlay> localizerLinesTmp = new ArrayList<LocalizerLineOverlay>();
            for (LocalizerLineOverlay lo : this.getLlines()) {
                localizerLinesTmp.add(lo.copy());
            }
            loc.setLlines(localizerLinesTmp);
        }
        loc.dataInvalid = true;
        return loc;
    }

    public boolean isPrinting() {
        return isPrinting;
    }

    /**
     * Modifies the isPrinting variable if the current image is a CT and a sequence is active. Always invalidates the data.
     * @param isPrinting The new value of the isPrinting variable
     */
    public void setPrinting(boolean isPrinting) {
        // Outside CT or without a positive active sequence the flag keeps its value, but data is
        // still invalidated.
        if (getView().getImageInformation().getImageClass() == IImageInformation.ImageClass.CT && this.activeSequenceID > 0) {
            this.isPrinting = isPrinting;
        }
        dataInvalid = true;
    }

    /**
     * Sets the active sequence ID from the given display.
     * @param d the active display
     * @return false if the given display is the display of this view, true otherwise
     */
    private boolean setActiveDisplay (VisDisplayData d) {
        // A null display clears the ID yet returns true, so handleUpdate still proceeds;
        // setVisibility then returns at once for null.
        if (d == getView().getDisplayData()) {
            this.activeSequenceID = -1;
            return false;
        } else if (d == null) {
            this.activeSequenceID = -1;
        } else {
            this.activeSequenceID = d.getDisplaySetID();
        }
        return true;
    }

    /**
     * Highlights the localizer lines of the images currently shown in the active display.
     * @param d the active display
     */
    private void setVisibility(VisDisplayData d) {
        if (d == null) {
            // Do not set highlights when there are no visualizations.
            return;
        }
        // Without a positive active sequence or computed lines, the previous highlightedLines stay
        // untouched.
        if (this.activeSequenceID > 0 && this.llinesMap != null) {
            Set<LocalizerLineOverlay> ht = new HashSet<LocalizerLineOverlay>(4);

            // Prefers the owner's image state and falls back to the one stored by setSize.
            IImageState imgState = null;
            if (owner != null) {
                imgState = owner.getImageState();
            }
            if (imgState == null) {
                imgState = this.imageState;
            }

            for (Vis2 vis : d.getVisDisplay().getVisViews()) {
                try {
                    VisData v = vis.getData();
                    if (v == null) {
                        continue;
                    }
                    String key = v.getFrameData().getImageInformation().getKey();
                    // Lines already computed are reused; other images get a fresh overlay whose
                    // coordinates are updated here, because refreshData only updates lines held in
                    // llines.
                    LocalizerLineOverlay lo = this.llinesMap.get(key);
                    if (lo != null) {
                    	ht.add(lo);
                       continue;
                    }
                    lo = localizer.presentReferencedImage(v.getFrameData().getImageInformation(), true);
                    if (lo != null) {
                        lo.updateCoordinates(imgState);
                        ht.add(lo);
                    }
                } catch (Exception e) {
                	log.error("Could not update localizer", e);
                }
            }
            // The highlight set is replaced as a whole, not merged with the previous one.
            this.highlightedLines = ht;
        }
    }

    @Override
    public void setSize(int width, int height, IImageState state) {
        super.setSize(width, height, state);
        // Kept as the fallback state for refreshData, setVisibility and
        // calculateDraggableLocalizerLines.
        this.imageState = state;
    }

    public LocalizerLineOverlay getImageRepresentation (IImageInformation i) {
        return this.localizer.presentReferencedImage(i, true);
    }

    public int getActiveSequenceID() {
        return this.activeSequenceID;
    }

    public void paint(BufferedImageHolder bi) {
        // Nothing is drawn while a fast repaint is in progress.
        if (LocalizerManager.isFastRepaintInProgress()) {
            return;
        }

        if (!visible) {
            return;
        }

        // The refresh window is the full buffer, starting at 0,0.
        if (dataInvalid || (owner != null && getView().imgInvalid)) {
            refreshData(new Rectangle(0, 0, bi.width, bi.height));
        }

        if (llines == null || llines.size() <= 0) {
            return;
        }
        // Only consecutive lines with identical coordinates are merged. prevCoord starts at zeros,
        // so a leading line at 0,0,0,0 is not drawn.
        int[] prevCoord = {0, 0, 0, 0};
        int[] curCoord = null;

        // The graphics color is restored after the lines, so labels are drawn in the color that
        // was active before.
        Color saveColor = bi.graphics.getColor();
        // Gray color can be changed right here.
        Color localizerColor = new Color(200, 200, 200, 180);
        bi.graphics.setColor(localizerColor);
        for (Iterator<LocalizerLineOverlay> i = llines.iterator(); i.hasNext();) {
            LocalizerLineOverlay lo = i.next();
            curCoord = lo.getScreenCoordinates();
            if (prevCoord[0] == curCoord[0] && prevCoord[1] == curCoord[1]
                                                                        && prevCoord[2] == curCoord[2] && prevCoord[3] == curCoord[3]) {
                continue;
            }
            bi.graphics.drawLine(curCoord[0], curCoord[1], curCoord[2], curCoord[3]);
            prevCoord = curCoord;
        }
        bi.graphics.setColor(saveColor);

        if (lineAnnotations != null) {
            for (Iterator<LocalizerInfo> annotationIterator = lineAnnotations.iterator(); annotationIterator.hasNext();) {
                LocalizerInfo li = annotationIterator.next();
                this.drawString(li.text, bi, li.x, li.y);
            }
        }
    }

    /**
     * The flag is cleared first, so even the early return for null llines counts as a completed
     * refresh.
     */
    protected void refreshData(Rectangle windowBounds) {
        this.dataInvalid = false;
        if (llines == null)
            return;

        IImageState imgState;
        imgState = null;
        // While printing, the stored setSize state replaces the owner's state.
        if (owner != null)
            imgState = owner.getImageState();
        if (imgState == null || this.isPrinting())
            imgState = imageState;
        // Coordinates are recomputed only when the state's stamp has moved past lastUpdateStamp.
        if (imgState != null && imgState.getUpdateStamp() > this.lastUpdateStamp) {
            this.lastUpdateStamp = imgState.getUpdateStamp();
            for (LocalizerLineOverlay lo : llines)
                lo.updateCoordinates(imgState);
        }

        // calculate margin Max
        final int charNumWidth = this.getCurrentFontMetrics().charWidth('0');

        // The margin is based on the digit count of the line count, not on the label text.
        // Example: 120 lines gives 3 digits; a digit width of 7 gives (21>>1)+8 = 18, and a font
        // height of 14 gives 7+8 = 15.
        int maxLength = Integer.toString(llines.size()).length();
        int[] margin = { (charNumWidth * maxLength >> 1) + 8, (this.getFontHeight() >> 1) + 8 };

        this.lineAnnotations = new ArrayList<>(16);
        int length;
        int[] pPrev = { 0, 0 };
        for (Iterator<LocalizerLineOverlay> i = llines.iterator(); i.hasNext();) {
            LocalizerLineOverlay lo = i.next();
            int[] curCoord = lo.getScreenCoordinates();
            length = lo.getAnnotation().length();
            // A label is dropped when it lies within length*2*digitWidth horizontally and two font
            // heights vertically of the last kept label. pPrev starts at 0,0, so an early label
            // near the origin can also be dropped.
            int[] textPos = clipAnnotationIntoVisibleRect(curCoord, lo.getAnnotation(), margin, windowBounds);

            // Also use the annotation's length to set the beginning point for the right annotation
            if (Math.abs(pPrev[0] - textPos[0]) <= length * (charNumWidth << 1) && Math.abs(pPrev[1] - textPos[1]) <= getFontHeight() << 1) {
                // Overlaps the previous annotation; the last line replaces the previous annotation
                if (!i.hasNext() && lineAnnotations.size() > 0) {
                    // When the final line overlaps, its label replaces the last kept one, so the
                    // last line stays labelled whenever an earlier label exists.
                    if (lineAnnotations.size() > 0) {
                        lineAnnotations.remove(lineAnnotations.size() - 1);
                    }
                    textPos = clipAnnotationIntoVisibleRect(curCoord, lo.getAnnotation(), margin, windowBounds);
                    lineAnnotations.add(new LocalizerInfo(textPos[0], textPos[1], lo.getAnnotation()));
                }
                continue;
            }
            // pPrev moves only for kept labels, so overlap is measured against the last drawn
            // label, not the previous line.
            lineAnnotations.add(new LocalizerInfo(textPos[0], textPos[1], lo.getAnnotation()));
            pPrev[0] = textPos[0];
            pPrev[1] = textPos[1];
        }
    }

    /**
     * Immutable label: the text and its baseline position in screen coordinates.
     */
    static class LocalizerInfo {
        public final int x;
        public final int y;
        public final String text;

        public LocalizerInfo(int x, int y, String text) {
            this.x = x;
            this.y = y;
            this.text = text;
        }
    }

    /**
     * If the line misses the rectangle, the line's own four-element array is returned and callers
     * read its first point. Otherwise the start point slides along the line until it lies inside
     * the shrunken bounds. Width and height minus the margin act as right and bottom limits, which
     * matches edge coordinates when the rectangle starts at 0,0, as in refreshData.
     */
    private int[] clipAnnotationIntoVisibleRect(int[] lineCoords, String text, int[] margin, Rectangle visibleRect) {
        int[] pos = { 0, 0 };
        int length = text.length();
        final int charNumWidth = this.getCurrentFontMetrics().charWidth('0');
        int[] visibleBounds = { visibleRect.x, visibleRect.y, visibleRect.width,
                visibleRect.height };

        if (!visibleRect.intersectsLine(lineCoords[0], lineCoords[1],
                lineCoords[2], lineCoords[3]))
            return lineCoords;
        else {
            visibleBounds[0] += margin[0];
            visibleBounds[1] += margin[1];
            visibleBounds[2] -= margin[0];
            visibleBounds[3] -= margin[1];
            int dx = lineCoords[2] - lineCoords[0];
            int dy = lineCoords[3] - lineCoords[1];

            pos[0] = lineCoords[0];
            pos[1] = lineCoords[1];
            // Example: start (-20,50), end (80,150), left limit 18: u = 38, so x becomes 18 and y
            // becomes 50 + 38*100/100 = 88. Integer division truncates the slope step.
            if (pos[0] < visibleBounds[0] && dx != 0) {
                // left
                int u = visibleBounds[0] - pos[0];
                pos[0] += u;
                int v = u * dy / dx;
                pos[1] += v;
            } else if (pos[0] > visibleBounds[2] && dx != 0) {
                // right
                int u = pos[0] - visibleBounds[2];
                pos[0] -= u;
                int v = u * dy / dx;
                pos[1] -= v;
            }
            if (pos[1] < visibleBounds[1] && dy != 0) {
                // top
                int v = visibleBounds[1] - pos[1];
                pos[1] += v;
                int u = v * dx / dy;
                pos[0] += u;
            } else if (pos[1] > visibleBounds[3] && dy != 0) {
                // bottom
                int v = pos[1] - visibleBounds[3];
                pos[1] -= v;
                int u = v * dx / dy;
                pos[0] -= u;
            }
            // Centers the text on the point and moves the baseline down half a font height.
            // Example: 2 characters at width 7 shift x left by 7.
            pos[0] -= length * charNumWidth >> 1;
            pos[1] += getFontHeight() >> 1;
            return pos;
        }
    }

    public void presentationObjectAdded(View v) {
        super.presentationObjectAdded(v);
    }

    /**
     * After this, paint draws nothing until calculateLines fills llines again.
     */
    public void exitView() {
        this.llines = null;
        this.llinesMap = null;
        this.lineAnnotations = null;
        this.highlightedLines = null;
        this.activeSequenceID = -1;
    }

    /**
     * Does nothing while hidden. When the active display is this view's own, the view is only
     * invalidated. On a sequence change, the background lock and high-resolution mode are turned
     * off first. For another display, lines are recomputed and, with a highlight overlay, the
     * background is locked again excluding the highlight plus the view's own exclusions.
     */
    public void handleUpdate (VisDisplayData activeDisplay, DisplayLocalizerInfo.ParallelityCheckResult result, ImgView2 v) {
        final int lastActiveSequenceID = this.activeSequenceID;
        if (!this.isVisible()) {
            return;
        }
        if (this.setActiveDisplay(activeDisplay)) {
            boolean sequenceIDChanged = lastActiveSequenceID != this.getActiveSequenceID();
            if (sequenceIDChanged) {
                // This may be null, and then a new set is created below before the highlight is
                // added.
                Collection<Overlay> ht = v.getExcludeFromLock();
                v.lockBackground(false);
                if (v.getVisView() != null) {
                    v.getVisView().setHRPaintMode(false, false);
                }
                if (this.sequenceID != this.activeSequenceID) {
                    this.calculateLines(activeDisplay, result, v);
                    // The drag cache belongs to the previous active display and must be rebuilt.
                    this.draggableLocalizerLines = null;

                    if (this.localizerHighlight != null) {
                        if (ht == null) {
                            ht = new HashSet<Overlay>();
                        }
                        ht.add(localizerHighlight);
                        v.lockBackground(true, ht);
                        if (v.getVisView() != null) {
                            v.getVisView().setHRPaintMode(true, false);
                        }
                    }
                } else {
                    v.invalidate();
                }
            }
            this.setVisibility(activeDisplay);
            v.repaint();
        } else {
            v.invalidate();
        }
    }

    /**
     * Lines are built only for the default plugin. With showOnlyActiveLocalizer, only the first
     * and last visualization get lines, so at most two result, and one when both share a key. Keys
     * deduplicate images, keeping the last one put. The second argument to presentReferencedImage
     * is true only when the parallelity result is NotChecked.
     */
    private void calculateLines(VisDisplayData activeDisplay, DisplayLocalizerInfo.ParallelityCheckResult result, ImgView2 v) {
        if (activeDisplay == null || !activeDisplay.getPlugin().isDefaultPlugin()) {
            // don't show localizer at all for a non-default plugin
            llines = null;
            llinesMap = null;
            lineAnnotations = null;
            highlightedLines = null;
            return;
        }
        Map<String, LocalizerLineOverlay> lines;
        if (Localizer.showOnlyActiveLocalizer) {
            lines = new HashMap<String, LocalizerLineOverlay>(2);
            IImageInformation info = activeDisplay.getVis(0).getImageInformation();
            LocalizerLineOverlay line = this.localizer.presentReferencedImage(info, result == DisplayLocalizerInfo.ParallelityCheckResult.NotChecked);
            if (line != null) {
                lines.put(info.getKey(), line);
            }
            info = activeDisplay.getVis(activeDisplay.getVisCount()-1).getImageInformation();
            line = this.localizer.presentReferencedImage(info, result == DisplayLocalizerInfo.ParallelityCheckResult.NotChecked);
            if (line != null) {
                lines.put(info.getKey(), line);
            }
        } else {
            lines = new HashMap<String, LocalizerLineOverlay>(activeDisplay.getVisCount());
            for (VisData el : activeDisplay.getVis()) {
                final IImageInformation info = el.getImageInformation();
                final LocalizerLineOverlay line = this.localizer.presentReferencedImage(info, result == DisplayLocalizerInfo.ParallelityCheckResult.NotChecked);
                if (line != null) {
                    lines.put(info.getKey(), line);
                }
            }
        }
        // Sorted by the overlays' natural ordering; isWithinLocalizer relies on first and last in
        // this order.
        List<LocalizerLineOverlay> linesList = new ArrayList<LocalizerLineOverlay>(lines.values());
        Collections.sort(linesList);
        this.llines = linesList;
        this.llinesMap = lines;
        this.lastUpdateStamp = Long.MIN_VALUE;
        this.dataInvalid = true;
    }

    /**
     * Set the localizer to be a mini localizer
     * @param isMiniLocalizer True if the user wants a minimum sized localizer
     */
    public void setMiniLocalizer(boolean isMiniLocalizer) {
        this.isMiniLocalizer = isMiniLocalizer;
    }

    public boolean isMiniLocalizer() {
        return this.isMiniLocalizer;
    }

    /**
     * Returns true if (x, y) lies within the area spanned by the localizer lines or on one of the localizer lines
     * @param x
     * @param y
     * @return true or false
     */
    boolean isWithinLocalizer(int x, int y) {
        // At least two lines are needed to span an area.
        if (llines == null || llines.size() <= 1) {
            return false;
        }

        LocalizerLineOverlay firstLine = llines.get(0);
        LocalizerLineOverlay lastLine = llines.get(llines.size() - 1);

        int[] first = firstLine.getScreenCoordinates();
        int[] last = lastLine.getScreenCoordinates();
        // For parallel first and last lines, the test is their endpoint bounding box grown by 5 on
        // each side. Example: (10,10)-(100,10) and (10,50)-(100,50) give x 5..105 and y 5..55.
        // Otherwise each line is tested on its own.
        if( GeomUtil.isParallel(first[0], first[1], first[2], first[3], last[0], last[1], last[2], last[3], 0.06283185307179587)) {
            Polygon polygon = new Polygon();
            polygon.addPoint(first[0], first[1]);
            polygon.addPoint(first[2], first[3]);
            polygon.addPoint(last[2], last[3]);
            polygon.addPoint(last[0], last[1]);

            Rectangle bounds = polygon.getBounds();
            bounds.x -= 5;
            bounds.width += 10;
            bounds.y -= 5;
            bounds.height += 10;
            return bounds.contains(x, y);
        }

        for (LocalizerLineOverlay line : llines) {
            if (line.isOnLocalizerLine(x, y))
                return true;
        }
        return false;
    }

    /**
     * Returns the index of the first visualization in the last modified display whose instance
     * number matches the line and whose frame matches or is -1, which accepts any frame; returns
     * -1 if none matches.
     */
    private int lineToPosition(LocalizerLineOverlay line) {
        VisDisplay2 activeDisplay = VisData.getLastModified().getVisual().getVisDisplay();
        List<VisData> allVis = activeDisplay.getVis();
        int pos = 0;
        for (VisData vis : allVis) {
            if ((vis.getImageInformation().getFrameNumber() == -1 || vis.getImageInformation().getFrameNumber() == line.getFrameNumer())
                    && vis.getImageInformation().getInstanceNumber() == line.getImageNumber()) {
                return pos;
            }
            ++pos;
        }
        return -1;
    }

    /**
     * Only lines whose perpendicular foot falls within the segment (0 ≤ r ≤ 1) compete. An exact
     * hit returns at once, and ties keep the earlier line because the comparison is strict. With
     * checkProximity, a winner beyond MAXIMAL_LINE_DISTANCE gives -1.
     */
    private int findPositionOfNearestLine(List<LocalizerLineOverlay> lines, int x, int y, boolean checkProximity) {
        int minimalDistance = Integer.MAX_VALUE;
        LocalizerLineOverlay nearestLine = null;
        for (LocalizerLineOverlay line : lines) {
            int[] linePoints = line.getScreenCoordinates();
            int distance = (int) Math.abs(GeomUtil.getSignedDistanceFromLine(linePoints[0], linePoints[1], linePoints[2], linePoints[3], x, y));
            if (distance < minimalDistance) {
                double r = GeomUtil.getPerpendicularPositionOnLine(linePoints[0], linePoints[1], linePoints[2], linePoints[3], x, y);
                if (r >= 0 && r <= 1.0) {
                    minimalDistance = distance;
                    nearestLine = line;
                    if( minimalDistance == 0 ) {
                        return lineToPosition(nearestLine);
                    }
                }
            }
        }

        if (nearestLine != null && (!checkProximity || minimalDistance <= MAXIMAL_LINE_DISTANCE)) {
            return lineToPosition(nearestLine);
        } else {
            return -1;
        }
    }

    /**
     * Builds lines for every visualization regardless of showOnlyActiveLocalizer, so a drag can
     * reach images with no drawn line. The image state is chosen as in refreshData.
     */
    private void calculateDraggableLocalizerLines(VisDisplayData activeDisplay) {
        IImageState imgState;
        imgState = null;
        if (owner != null)
            imgState = owner.getImageState();
        if (imgState == null || this.isPrinting())
            imgState = imageState;

        this.draggableLocalizerLines = new ArrayList<LocalizerLineOverlay>(activeDisplay.getVisCount());
        for (VisData el : activeDisplay.getVis()) {
            final IImageInformation info = el.getImageInformation();
            final LocalizerLineOverlay lo = this.localizer.presentReferencedImage(info, true);
            if (lo != null) {
                lo.updateCoordinates(imgState);
                this.draggableLocalizerLines.add(lo);
            }
        }
    }

    /**
     * Clicks consider only the drawn lines and must fall within the proximity radius; true means
     * the event moved the display.
     */
    public boolean mousePressed(int x, int y) {
        int position = this.findPositionOfNearestLine(llines, x, y, true);
        if( position == -1 ) {
            return false;
        }

        VisDisplay2 activeDisplay = VisData.getLastModified().getVisual().getVisDisplay();
        activeDisplay.move2synchronisedPosition(position);
        return true;
    }

    /**
     * Drags have no distance limit, so any line whose perpendicular foot covers the point can be
     * chosen.
     */
    public void localizerDragged(int x, int y) {
        VisDisplayData activeDisplayData = VisData.getLastModified().getParent();
        if (this.draggableLocalizerLines == null) {
            calculateDraggableLocalizerLines(activeDisplayData);
        }
        final int pos = this.findPositionOfNearestLine(this.draggableLocalizerLines, x, y, false);
        if (pos > -1) {
            VisDisplay2 activeDisplay = VisData.getLastModified().getVisual().getVisDisplay();
            activeDisplay.move2synchronisedPosition(pos);
        }
    }

    /**
     * Ends the drag; the next drag rebuilds the line cache from the then-active display.
     */
    public void mouseReleased () {
        this.draggableLocalizerLines = null;
    }
}
