/*
 * Lays out demographic text in the four corners of an image overlay, using XML mapping definitions
 * held in the configuration. A static initializer completes the configuration list and parses each
 * item's definition into per-corner entry arrays with an optional boolean condition. The results
 * go into a shared list, which is then sorted. On first update, an instance takes the first item
 * of its class whose condition holds for its evaluation context, or else an item without a
 * condition seen before that. It builds line content per corner and concatenates it into the
 * paintable array as top-left, bottom-left, top-right, bottom-right. refreshCoordinates then
 * stacks top corners down from the top edge and bottom corners to end just above the bottom edge,
 * aligning right corners to the right edge; swapLR can exchange the left and right sides.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.dordarex.config.mappingfonts.model.AwtFontFactory;
import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.Line;
import com.dordarex.config.mappingfonts.model.MappingConfiguration;
import com.dordarex.config.mappingfonts.model.Paragraph;
import com.dordarex.config.mappingfonts.model.Wordgroup;
import com.dordarex.config.mappingfonts.model.enums.FontStyle;
import com.dordarex.config.mappingfonts.model.enums.ParagraphLocation;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.dordarex.gui.util.Fonts;
import com.dordarex.util.expressions.BooleanExpression;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Tag;

public class QuadMapping extends Mapping {

    /**
     * Keys read from each configuration item; cleanAndCompleteConfigList fills in missing
     * definition, condition and autosort values before configureFromXml reads them.
     */
    private static final String AUTOSORT_KEY = "autosort";

    private static final String DEFINITION_KEY = "definition";

    private static final String CONDITION_TEXT_KEY = "conditionText";

    private static final String CONDITION_KEY = "condition";

    private static final String NAME_KEY = "name";

    /**
     * table of explicit demographic's mapping templates
     */
    protected static final List<Demographics> demographicsList = new ArrayList<Demographics>();

    /**
     * clazz "Quad" denotes all 4 corners
     */
    private static final String CLAZZ = "Quad";

    // cached values
    private static Demographics defaultDemographics;

    /**
     * Entry templates per corner (top-left, top-right, bottom-left, bottom-right). When swapLR is
     * set, the left fields hold the configured right-side entries and vice versa.
     */
    protected AbstractMappingEntry[] tl, tr;

    private AbstractMappingEntry[] bl, br;

    /**
     * Line content built from the entry arrays by ensureFreshContent, one array per corner. These
     * are swapped together with the entry arrays, so each content array stays paired with its
     * templates.
     */
    protected MappingLineEntry[] tlc;

    private MappingLineEntry[] blc, trc, brc;

    /**
     * Copied from the selected demographics; when set, allocatePaintableArray reorders each corner
     * by painted width.
     */
    private boolean autosort;

    /**
     * Read by init when it copies the selected corners, so a value set before initialization is
     * applied there.
     */
    private volatile boolean swapLR = false;

    static {
        // Missing config fields are completed before parsing, so every remaining item has a name,
        // a definition and a condition. Any failure, such as an unparsable definition, is reported
        // here. It leaves the list filled only up to the failing item and defaultDemographics
        // null.
        try {
            final IConfigurationList configList = Config.impaxee.jvision.MAPPING.demographics.getList();
            cleanAndCompleteConfigList(configList, true);
            defaultDemographics = configureFromXml(configList, CLAZZ);
        }
        catch (Exception e) {
            Message.error(e, "On loading mapping-font XML configurations (Quad)");
        }
    }

    protected QuadMapping(IEvaluationContext ec) {
        super(ec);
    }

    /**
     * Takes the corner arrays directly instead of choosing from demographicsList. The instance
     * counts as initialized when at least one array is given, so init will not replace them;
     * autosort stays false on this path.
     */
    QuadMapping(IEvaluationContext ec, AbstractMappingEntry[] tl, AbstractMappingEntry[] tr, AbstractMappingEntry[] bl, AbstractMappingEntry[] br, boolean swapLR) {
        super(ec);
        this.swapLR = swapLR;
        if (swapLR) {
            this.tl = tr;
            this.tr = tl;
            this.bl = br;
            this.br = bl;
        }
        else {
            this.tl = tl;
            this.tr = tr;
            this.bl = bl;
            this.br = br;
        }
        inited = (tl != null || tr != null || bl != null || br != null);
    }

    /**
     * Exchanges left and right corners only when the flag actually changes and the corners are
     * already loaded; before that, only the flag is stored and init applies it. Content arrays
     * move with their entries, so nothing is rebuilt. paintable picks up the new sides the next
     * time allocatePaintableArray runs.
     */
    public synchronized void swapLR(boolean swap) {
        boolean current = swapLR;
        swapLR = swap;
        if (inited) {
            // swap arrays
            if (swap != current) {
                AbstractMappingEntry[] temp = tl;
                tl = tr;
                tr = temp;
                temp = bl;
                bl = br;
                br = temp;
                MappingLineEntry[] tmp = tlc;
                tlc = trc;
                trc = tmp;
                tmp = blc;
                blc = brc;
                brc = tmp;
            }
        }
    }

    /**
     * Stub that allows registering mappings on static level.
     */
    public static void registerMappings() {
    }

    /**
     * Selects corner templates once per instance, then always ends with a full content rebuild.
     * When no item matches, the corners are set to null, yet the instance still counts as
     * initialized, so selection is not retried.
     */
    protected void init() {
        if (!inited) {
            // find first Demographics mapping filter by clazz, that fulfill the expression if any
            Demographics selected = null;
            for (Demographics demographics : demographicsList) {
                if (!demographics.clazz.equals(getClazz())) {
                    continue;
                }
                // An item without a condition is the fallback: it is remembered, but the scan
                // continues so a later item whose condition holds wins. Among several
                // unconditional items, the last one seen before a match is kept.
                if (demographics.booleanExpression == null) {
                    selected = demographics;
                    continue;
                }
                // Example: with items A (condition false), B (no condition) and C (condition true)
                // in list order, B is remembered, then C is selected and the loop stops.
                if (demographics.booleanExpression.evaluate(ec)) {
                    selected = demographics;
                    break;
                }
            }
            if (selected != null) {
                // Assigns under the same lock as swapLR(boolean), so a concurrent swap cannot
                // interleave with this four-field copy.
                synchronized (this) {
                    if (swapLR) {
                        tl = selected.tr;
                        tr = selected.tl;
                        bl = selected.br;
                        br = selected.bl;
                    }
                    else {
                        tl = selected.tl;
                        tr = selected.tr;
                        bl = selected.bl;
                        br = selected.br;
                    }
                }
                autosort = selected.autosort;
                inited = true;
            }
            else { // not found
                log.warn("No proper demographics found...");
                br = bl = tr = tl = null;
            }
        }
        inited = true;
        updateContent(true, false);
    }

    /**
     * @return the clazz
     */
    protected String getClazz() {
        return CLAZZ;
    }

    /**
     * With refresh, builds missing corner content or refreshes existing content, reassembles
     * paintable and marks the overlay dirty; without it, only the existing paintable lines are
     * refreshed. The very first call goes through init, which calls back here with refresh set, so
     * the caller's arguments are ignored that time.
     */
    @Override
    public void updateContent(boolean refresh, boolean fullRefreshContent) {
        if (!inited) {
            init();
            return;
        }
        if (refresh) {
            tlc = ensureFreshContent(tlc, tl, fullRefreshContent);
            blc = ensureFreshContent(blc, bl, fullRefreshContent);
            trc = ensureFreshContent(trc, tr, fullRefreshContent);
            brc = ensureFreshContent(brc, br, fullRefreshContent);

            allocatePaintableArray();

            dirty = true;
        }
        else {
            refreshContent(paintable, fullRefreshContent);
        }
    }

    /**
     * Rebuilds paintable as the concatenation TL, BL, TR, BR. refreshCoordinates relies on exactly
     * this order, since it finds each corner's slice by summing the preceding corner lengths.
     */
    private void allocatePaintableArray() {
        // Top corners go widest first and bottom corners narrowest first, so in every corner the
        // widest lines sit nearest the top or bottom image edge.
        if (autosort) {
            sortInvLength(tlc);
            sortLength(blc);
            sortInvLength(trc);
            sortLength(brc);
        }

        // Example: corners with 3, 2, 1 and 0 lines give an array of 6, where TL occupies 0-2, BL
        // 3-4 and TR 5.
        paintable = new MappingLineEntry[tlc.length + trc.length + blc.length + brc.length];
        int p = 0;
        for (int i = 0; i < tlc.length; i++, p++) {
            paintable[p] = tlc[i];
        }

        for (int i = 0; i < blc.length; i++, p++) {
            paintable[p] = blc[i];
        }

        for (int i = 0; i < trc.length; i++, p++) {
            paintable[p] = trc[i];
        }

        for (int i = 0; i < brc.length; i++, p++) {
            paintable[p] = brc[i];
        }
    }

    /**
     * Builds content from the templates the first time a corner is used (null content) and
     * refreshes it in place afterwards. The caller must store the returned array, because a new
     * one is created in the first case.
     */
    private MappingLineEntry[] ensureFreshContent(MappingLineEntry[] corner, AbstractMappingEntry[] tags, boolean fullRefreshContent) {
        if (corner == null) {
            corner = newContent(tags);
        }
        else {
            refreshContent(corner, fullRefreshContent);
        }
        return corner;
    }

    /**
     * @return clip width for Quad mapping
     */
    @Override
    protected int getClipWidth() {
        // Each corner gets half the width less a 10 pixel margin; when printing, the margin is
        // scaled and rounded. Example: width 800 gives 390 on screen, and with a factor of 1.5
        // gives 400 - (int) 15.5 = 385. Negative results are clamped to 0.
        if (printScalingFactor == -1.0F) {
            return Math.max(0, ((width / 2) - 10));
        }
        return Math.max(0, width / 2 - (int) ((10 * printScalingFactor) + 0.5));
    }

    @Override
    protected void refreshCoordinates(Graphics2D g) {
        // Rebuilds paintable first so it matches the current corner arrays and, with autosort, the
        // current painted widths.
        allocatePaintableArray();

        int p = 0;
        // Offsets in pixels: bottom and right corners keep 5 from their edges, left corners sit 2
        // from the left, and top corners start at 0.
        int bottomOffset = 5;
        int rightOffset = 5;
        int leftOffset = 2;
        int topOffset = 0;
        int y = topOffset;
        // set TL
        for (int i = 0; (i < tlc.length) && y >= 0 && (y < height); i++, p++) {
            if (paintable[p].isValid()) {
                paintable[p].setX(leftOffset);
                y += paintable[p].getPaintedHeight();
                paintable[p].setY(y);
            }
        }

        // Starting at height minus the block's total valid height minus 5 makes the last line end
        // 5 pixels above the bottom. Example: height 500 with three valid 15 pixel lines starts at
        // 450 and sets 465, 480 and 495. A block taller than height gives a negative start, so no
        // line of that corner is placed.
        y = height - calculateMappingHeight(blc) - bottomOffset;
        p = tlc.length;
        // set BL
        for (int i = 0; (i < blc.length) && y >= 0 && (y < height); i++, p++) {
            if (paintable[p].isValid()) {
                paintable[p].setX(leftOffset);
                y += paintable[p].getPaintedHeight();
                paintable[p].setY(y);
            }
        }

        y = topOffset;
        p = tlc.length + blc.length;
        // set TR
        for (int i = 0; (i < trc.length) && y >= 0 && (y < height); i++, p++) {
            if (paintable[p].isValid()) {
                // Right alignment subtracts each line's painted width, clamped to 0 so a line
                // wider than the view starts at the left edge.
                paintable[p].setX(Math.max(0, width - trc[i].getPaintedWidth() - rightOffset));
                y += paintable[p].getPaintedHeight();
                paintable[p].setY(y);
            }
        }

        y = height - calculateMappingHeight(brc) - bottomOffset;
        p = tlc.length + blc.length + trc.length;
        // set BR
        for (int i = 0; (i < brc.length) && y >= 0 && (y < height); i++, p++) {
            if ((paintable[p] != null)) {
                if (paintable[p].isValid()) {
                    paintable[p].setX(Math.max(0, width - brc[i].getPaintedWidth() - rightOffset));
                    y += paintable[p].getPaintedHeight();
                    paintable[p].setY(y);
                }
            }
        }
    }

    /**
     * Sums painted heights of valid lines only, matching what the placement loops add.
     */
    private int calculateMappingHeight(MappingLineEntry[] lines) {
        int h = 0;
        for (int i = 0; i < lines.length; i++) {
            h += (lines[i].isValid() ? lines[i].getPaintedHeight() : 0);
        }
        return h;
    }

    /**
     * @param tlc
     */
    private void sortLength(MappingLineEntry[] tlc) {
        sortLength(tlc, false);
    }

    /**
     * inverse sort
     * 
     * @param tlc
     */
    private void sortInvLength(MappingLineEntry[] tlc) {
        sortLength(tlc, true);
    }

    /**
     * Sorts the lines by painted width.
     * 
     * @param lines
     *            lines to sort in place
     * @param inverse
     *            sort in inverse order
     */
    private void sortLength(MappingLineEntry[] lines, boolean inverse) {
        // Sorts in place: the clone is the initial source and the merge writes into lines. The
        // sort is stable, so lines of equal width keep their configured order.
        shuttlesort(lines.clone(), lines, 0, lines.length, inverse);
    }

    /**
     * Merge sort that swaps source and target at each recursion level: both halves are first
     * sorted into from, then merged into to. Both arrays must hold the same elements on entry,
     * which the clone in sortLength provides.
     */
    private void shuttlesort(final MappingLineEntry[] from, final MappingLineEntry[] to, final int low, final int high, boolean inverse) {
        if (high - low < 2) {
            return;
        }

        final int middle = (low + high) / 2;
        shuttlesort(to, from, low, middle, inverse);
        shuttlesort(to, from, middle, high, inverse);

        int p = low;
        int q = middle;

        /*
         * This is an optional short-cut; at each recursive call, check to see if the elements in this subset are already ordered. If so, no further comparisons
         * are needed; the sub-array can just be copied. The array must be copied rather than assigned otherwise sister calls in the recursion might get out of
         * sync. We skip the optimisation when the number of elements is three or less as the first compare in the normal merge will produce the same sequence of
         * steps.
         */
        if (high - low >= 4 && compare(from[middle - 1], from[middle], inverse)) {
            for (int i = low; i < high; i++) {
                to[i] = from[i];
            }
        }
        else {
            // A normal merge.
            for (int i = low; i < high; i++) {
                // Takes from the left half while it has elements and its head may precede the
                // right head. Ties go left, which keeps the sort stable.
                if (q >= high || (p < middle && compare(from[p], from[q], inverse))) {
                    to[i] = from[p++];
                }
                else {
                    to[i] = from[q++];
                }
            }
        }
    }

    /**
     * True when one may precede other: ascending means one's width is at most other's, inverse
     * means at least. Example: widths 40 and 40 give diff 0, true both ways; 30 against 50 gives
     * -20, true only ascending.
     */
    private boolean compare(MappingLineEntry one, MappingLineEntry other, boolean inverse) {
        int pw1 = one.getPaintedWidth();
        int pw2 = other.getPaintedWidth();
        int diff = pw1 - pw2;

        return inverse ? diff > -1 : diff < 1;
    }

    /**
     * Parses each item with a non-blank definition and appends a Demographics for the given clazz
     * to the shared list, then re-sorts the whole list with DemographicsSorter. Items are
     * appended, not replaced, so a second call with the same configuration adds them again.
     * Returns the last item without a condition, or null if there is none.
     */
    protected static Demographics configureFromXml(IConfigurationList demographicsConfig, String clazz) throws Exception {
        boolean wasDefault = false;
        Demographics defDemographics = null;
        for (IConfigurationProvider config : demographicsConfig) {
            final String definition = config.getText(DEFINITION_KEY);
            if ((definition != null) && (definition.trim().length() > 0)) {
                final MappingConfiguration mappingConfiguration = (MappingConfiguration) new XmlLoader().load(definition, MappingConfiguration.class);

                // Scaling runs before the entries are built, so the fonts resolved for them carry
                // the scaled sizes.
                scaleFontInMappingConfiguration(mappingConfiguration);

                // prefer conditionText, fall back to condition
                final String conditionSpec = config.exists(CONDITION_TEXT_KEY) ? config.getText(CONDITION_TEXT_KEY)
                        : (config.exists(CONDITION_KEY) ? config.getString(CONDITION_KEY) : null);
                // A missing or blank condition yields no expression, which marks the item as a
                // default.
                final BooleanExpression booleanExpression = (conditionSpec == null) || !StringUtils.isNotBlank(conditionSpec) ? null : new BooleanExpression(conditionSpec);

                final boolean isDefault = booleanExpression == null;
                // default must be only one
                if (isDefault) {
                    // A further default is only logged; it is still added and replaces the earlier
                    // one as the return value.
                    if (wasDefault) {
                        log.error("There can be only one default demographics (there are more than one empty conditions): " + config);
                    }
                    else {
                        wasDefault = true;
                    }
                }

                // default to false if missing
                final boolean autosort = config.exists(AUTOSORT_KEY) ? config.getBoolean(AUTOSORT_KEY) : false;

                final Demographics demographics = new Demographics(
                                                                   clazz,
                                                                   booleanExpression,
                                                                   autosort,
                                                                   getXmlTagEntries(mappingConfiguration, ParagraphLocation.TOPLEFT),
                                                                   getXmlTagEntries(mappingConfiguration, ParagraphLocation.TOPRIGHT),
                                                                   getXmlTagEntries(mappingConfiguration, ParagraphLocation.BOTTOMLEFT),
                                                                   getXmlTagEntries(mappingConfiguration, ParagraphLocation.BOTTOMRIGHT));
                demographicsList.add(demographics);

                if (isDefault) {
                    defDemographics = demographics;
                }
            }
        }
        Collections.sort(demographicsList, new DemographicsSorter());
        return defDemographics;
    }

    /**
     * Scales sizes in place at every level of the font hierarchy (mapping, paragraph, line,
     * wordgroup), skipping null elements.
     */
    private static void scaleFontInMappingConfiguration(final MappingConfiguration mappingConfiguration) {
        scaleFont(mappingConfiguration.getFont());

        for (final Paragraph paragraph : mappingConfiguration.getParagraphs()) {
            if (paragraph != null) {
                scaleFont(paragraph.getFont());

                for (final Line line : paragraph.getLines()) {
                    if (line != null) {
                        scaleFont(line.getFont());

                        for (final Wordgroup wordgroup : line.getWordgroups()) {
                            if (wordgroup != null) {
                                scaleFont(wordgroup.getFont());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the first paragraph at the requested location, with the mapping-level font as default.
     * Returns an empty array when none matches, so a missing corner yields zero lines rather than
     * null.
     */
    private static AbstractMappingEntry[] getXmlTagEntries(MappingConfiguration mappingConfiguration, ParagraphLocation cornerLocation) {
        final Paragraph[] corners = mappingConfiguration.getParagraphs();
        for (int i = 0; (corners != null) && (i < corners.length); i++) {
            if (corners[i].getLocation() == cornerLocation) {
                return getXmlTagEntries(corners[i], mappingConfiguration.getFont());
            }
        }
        return new AbstractMappingEntry[0];
    }

    /**
     * Builds one entry per wordgroup that has a substitute; wordgroups without one are ignored,
     * and entries that cannot be created are logged and left out.
     */
    private static AbstractMappingEntry[] getXmlTagEntries(Paragraph corner, Font defFont) {
        if (corner == null) {
            return new AbstractTagEntry[0];
        }

        final List<AbstractMappingEntry> list = new ArrayList<AbstractMappingEntry>();
        final Line[] lines = corner.getLines();
        for (int j = 0; j < lines.length; j++) {
            Wordgroup[] wordgroups = lines[j].getWordgroups();
            for (int k = 0; k < wordgroups.length; k++) {
                final Wordgroup wg = wordgroups[k];
                Font font = null;
                font = fontInheritage(wg, lines[j], corner, defFont);

                // TAG
                final String strSubstitute = wg.getSubstitute();
                int iTagOffset = -1;
                // A substitute such as Name(2) is split into the name Name and offset 2; without
                // '(' the whole string is the name and the offset stays -1. A non-numeric offset
                // or a missing ')' throws, which aborts configureFromXml.
                if (strSubstitute != null) {
                    // check, if string is like this: "<tagname>(<offset>)"
                    final int iTagOffsetBegin = strSubstitute.indexOf('(');
                    Object oSubst = null;
                    if (iTagOffsetBegin == -1) {
                        oSubst = strSubstitute;
                    }
                    else {
                        final int iTagOffsetEnd = strSubstitute.indexOf(')');
                        oSubst = strSubstitute.substring(0, iTagOffsetBegin);
                        iTagOffset = Integer.parseInt(strSubstitute.substring(iTagOffsetBegin + 1, iTagOffsetEnd));
                        if (log.isDebugEnabled())
                            log.debug("iTagOffset = " + iTagOffset);
                    }
                    final java.awt.Color color = getColor(font != null ? font.getColor() : null);
                    // The flag k > 0 tells createTagEntry whether this wordgroup follows another
                    // one on the same line.
                    final AbstractMappingEntry tagEntry = createTagEntry(oSubst, wg, iTagOffset, k > 0, getFont(font), color);
                    if (tagEntry != null) {
                        list.add(tagEntry);
                    } else {
                        log.warn("Could not create Tag Entry:" + oSubst);
                    }
                }
            }
        }
        return list.toArray(new AbstractMappingEntry[list.size()]);
    }

    /**
     * Resolves each attribute separately from the most specific level that sets it: wordgroup,
     * then line, then paragraph, then the mapping default. Example: a line that sets name and
     * style, plus a wordgroup that sets only size 12, give a font with the line's name and style
     * and size 12. Returns null when no level sets anything, and getFont then yields null too.
     */
    private static Font fontInheritage(Wordgroup wg, Line line, Paragraph pg, Font defFont) {
        final String name = (wg.getFont() != null) && (wg.getFont().getName() != null) ? wg.getFont().getName()
                : ((line.getFont() != null) && (line.getFont().getName() != null) ? line.getFont().getName()
                        : ((pg.getFont() != null) && (pg.getFont().getName() != null) ? pg.getFont().getName()
                                : ((defFont != null) ? defFont.getName() : null)));
        final FontStyle style = (wg.getFont() != null) && (wg.getFont().getStyle() != null) ? wg.getFont().getStyle()
                : ((line.getFont() != null) && (line.getFont().getStyle() != null) ? line.getFont().getStyle()
                        : ((pg.getFont() != null) && (pg.getFont().getStyle() != null) ? pg.getFont().getStyle()
                                : ((defFont != null) ? defFont.getStyle() : null)));
        final Integer size = (wg.getFont() != null) && (wg.getFont().getSize() != null) ? wg.getFont().getSize()
                : ((line.getFont() != null) && (line.getFont().getSize() != null) ? line.getFont().getSize()
                        : ((pg.getFont() != null) && (pg.getFont().getSize() != null) ? pg.getFont().getSize()
                                : ((defFont != null) ? defFont.getSize() : null)));
        final String color = (wg.getFont() != null) && (wg.getFont().getColor() != null) ? wg.getFont().getColor()
                : ((line.getFont() != null) && (line.getFont().getColor() != null) ? line.getFont().getColor()
                        : ((pg.getFont() != null) && (pg.getFont().getColor() != null) ? pg.getFont().getColor()
                                : ((defFont != null) ? defFont.getColor() : null)));

        if ((name == null) && (style == null) && (size == null) && (color == null)) {
            return null;
        }
        final Font font = new Font();
        font.setName(name);
        font.setStyle(style);
        font.setSize(size);
        font.setColor(color);
        return font;
    }

    /**
     * @return the defaultDemographics
     */
    static Demographics getDefaultDemographics() {
        return defaultDemographics;
    }

    /**
     * Converts a font spec to an AWT font. Returns null for a null spec; a missing name, style or size defaults to the one of Fonts.fLabel.
     */
    static java.awt.Font getFont(Font fontSpec) {
        if (fontSpec == null)
            return null;
        final String name = (fontSpec.getName() == null ? Fonts.fLabel.getName() : fontSpec.getName());
        final int style = (fontSpec.getStyle() == null ? Fonts.fLabel.getStyle() : AwtFontFactory.awtStyleForModelStyle(fontSpec.getStyle()));
        final int size = (fontSpec.getSize() == null ? Fonts.fLabel.getSize() : fontSpec.getSize().intValue());
        return AwtFontFactory.getFont(name, style, size);
    }

    /**
     * Matches a fixed set of lowercase names exactly; anything else is decoded as hex with an
     * optional leading #. Example: ff8800 becomes #ff8800, which is red 255, green 136, blue 0. An
     * undecodable value is logged and yields null, as does a null spec.
     */
    private static Color getColor(String colorSpec) {
        if (colorSpec == null) {
            return null;
        }
        if (colorSpec.equals("white")) {
            return Color.white;
        }
        else if (colorSpec.equals("gray")) {
            return Color.gray;
        }
        else if (colorSpec.equals("darkgray")) {
            return Color.darkGray;
        }
        else if (colorSpec.equals("lightgray")) {
            return Color.lightGray;
        }
        else if (colorSpec.equals("black")) {
            return Color.black;
        }
        else if (colorSpec.equals("red")) {
            return Color.red;
        }
        else if (colorSpec.equals("green")) {
            return Color.green;
        }
        else if (colorSpec.equals("blue")) {
            return Color.blue;
        }
        else if (colorSpec.equals("cyan")) {
            return Color.cyan;
        }
        else if (colorSpec.equals("yellow")) {
            return Color.yellow;
        }
        else if (colorSpec.equals("magenta")) {
            return Color.magenta;
        }
        else if (colorSpec.equals("orange")) {
            return Color.orange;
        }
        else if (colorSpec.equals("pink")) {
            return Color.pink;
        }
        try {
            if (!colorSpec.startsWith("#")) {
                colorSpec = "#" + colorSpec;
            }
            return Color.decode(colorSpec);
        }
        catch (NumberFormatException e) {
            log.error("color error", e);
        }
        return null;
    }

    /**
     * Removes entries without a name and fills in missing definition, condition and (if requested) autosort values.
     */
    protected static void cleanAndCompleteConfigList(IConfigurationList configList, boolean hasAutoSortField) {
        // Edits the configuration in place: items without a name are removed, and the others get
        // defaults so configureFromXml finds every key it reads.
        for (Map.Entry<String, IConfigurationProvider> entry : configList.getChildrenItems().entrySet()) {
            final IConfigurationProvider cp = entry.getValue();
            if (!cp.exists(NAME_KEY)) {
                configList.remove(entry.getKey());
                continue;
            }
            if (!cp.exists(DEFINITION_KEY)) {
                String definition = createDefaultMappingDefinition();
                // Falls back to an empty mapping when the default definition cannot be serialized,
                // which yields four empty corners.
                cp.setText(DEFINITION_KEY, definition == null ? "<mappingConfiguration></mappingConfiguration>" : definition);
            }
            if (!cp.exists(CONDITION_TEXT_KEY) && !cp.exists(CONDITION_KEY)) {
                // An empty condition text makes the item a default in configureFromXml.
                cp.setText(CONDITION_TEXT_KEY, "");
            }

            if (hasAutoSortField && !cp.exists(AUTOSORT_KEY)) {
                cp.setBoolean(AUTOSORT_KEY, false);
            }
        }
    }

    /**
     * Builds a mapping with one top-left line whose substitute is the tag dictionary's name for
     * the patient name tag, then serializes it to XML. Returns null if serialization fails.
     */
    private static String createDefaultMappingDefinition() {
        final MappingConfiguration newMapping = new MappingConfiguration();
        final Paragraph paragraph = new Paragraph();
        final Line line = new Line();
        final Wordgroup wordGroupName = new Wordgroup();
        // (0010,0010) Patient's Name
        wordGroupName.setSubstitute(TagDictionary.getInstance().getDicomTag(Tag.PatientName).getName());
        line.addWordgroup(wordGroupName);
        paragraph.addLine(line);
        paragraph.setLocation(ParagraphLocation.TOPLEFT);
        newMapping.addParagraph(paragraph);

        final XmlSaver xmlSaver = new XmlSaver(newMapping);
        try {
            return xmlSaver.toXmlString();
        }
        catch (MarshalException | IOException e) {
            log.error("Creating default mapping definition failed", e);
        }
        return null;
    }

    /**
     * Replaces the size with its GUI-scaled value; a font without a size is left alone, so the
     * size comes from inheritance or from the label font.
     */
    private static void scaleFont(final Font font) {
        if (font != null) {
            if (font.getSize() != null) {
                font.setSize(GUI.getScaledDiagnosticInt(font.getSize()));
            }
        }
    }
}
