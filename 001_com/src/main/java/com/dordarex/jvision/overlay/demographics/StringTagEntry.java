package com.dordarex.jvision.overlay.demographics;

import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Special implementation of a <code>LineEntry</code> that displays
 * "VISUAL" and "CALC" string tags.
 */
class StringTagEntry extends AbstractMappingEntry {

    /**
     * Only these postfixes report that an empty content should still be refreshed; the postfix is
     * upper-cased in the constructor, so the names are matched in upper case.
     */
    private static final Set<String> REFRESH_ON_EMPTY_POSTFIXES = new HashSet<>(Arrays.asList("ZOOM_FACTOR", "TRUE_SIZE_ZOOM_FACTOR"));

    /** Factory-Type prefix */
    private String tagPrefix = null;
    /** Factory-Type postfix */
    private String tagPostfix = null;

    /** Constructs a <code>LineEntry</code>.
     *
     * @param tag factory-type tag of the entry.
     * @param prefix prefix of the <code>LineEntry</code>.
     * @param postfix postfix of the <code>LineEntry</code>.
     * @param wordgroupPostfix defines the wordgroup of the postfix.
     * @param appendNextEntry <code>true</code> if this <code>LineEntry</code>
     * shall appended to the next one. or <code>false</code> if the line shall
     * be ended.
     * @param font the used <code>Font</code>.
     * @param colorCode the color to be used.
     */
    StringTagEntry(String tag, String prefix, String postfix,
            WordgroupType wordgroupPostfix, boolean appendNextEntry, Font font,
            Color colorCode, String decimalFormat, String maxlength, LevelOfDetail levelOfDetail, ISubstituteEvaluation evalutaionCtx) {
        super(prefix, -1, postfix, wordgroupPostfix, appendNextEntry, font,
                colorCode, decimalFormat, maxlength, levelOfDetail, evalutaionCtx);
        // Locale.ENGLISH keeps upper-casing independent of the default locale, so "visual.x"
        // becomes "VISUAL.X" everywhere. The tag must not be null.
        tag = tag.toUpperCase(Locale.ENGLISH);
        // The prefix is everything before the first dot. A tag without a dot makes indexOf return
        // -1, and substring then throws.
        this.tagPrefix = tag.substring(0, tag.indexOf('.'));
        // The postfix is everything after the first dot, so "CALC.A.B" gives prefix "CALC" and
        // postfix "A.B".
        this.tagPostfix = tag.substring(tag.indexOf('.') + 1, tag.length());
    }

    /** Refreshes the content of a given <code>MappingLineEntry</code><br>
     * Prefix, Postfix, color are not overwritten.
     *
     * @param ec the current <code>EvaluationContext</code>.
     * @param toEvaluate the entry whose content is refreshed and returned.
     */
    @Override
    public MappingLineEntry refreshContent(IEvaluationContext ec, MappingLineEntry toEvaluate, boolean fullRefreshContent) {
        toEvaluate.checkValidEntry(this);

        // A null value from getValue becomes empty content, so the entry never keeps stale text.
        String value = this.getValue(ec);
        if (value != null) {
            toEvaluate.setContent(value);
        } else {
            toEvaluate.setContent("");
        }

        return toEvaluate;
    }

    @Override
    boolean isRefreshOnEmptyContentEnabled() {
        // The answer depends only on the postfix, so the refresh behaviour is fixed once the entry
        // is built.
        return REFRESH_ON_EMPTY_POSTFIXES.contains(tagPostfix);
    }

    /**
     * Checks whether this <code>LineEntry</code> is valid.
     *
     * @return <code>true</code> if this is a valid <code>LineEntry</code> or
     * <code>false</code>.
     */
    @Override
    public boolean isValid() {
        // A tag ending in a dot, such as "VISUAL.", leaves an empty postfix and makes the entry
        // invalid.
        return (tagPostfix != null && tagPostfix.length() > 0);
    }

    @Override
    public Integer getTag() {
        // String tag entries have no numeric tag; callers must use getTagAsString.
        return null;
    }

    @Override
    public String getTagAsString() {
        if (!this.isValid()) {
            return "Unspecified";
        }

        return this.tagPrefix + "." + this.tagPostfix;
    }

    /**
     * Determines the value of the <code>LineEntry</code>.
     *
     * @param ec actual evaluation context from which the values have to be
     * taken.
     * @return <code>String</code> with entry value or <code>null</code> if
     * entry is not evaluateable.
     */
    @Override
    protected String getValue(IEvaluationContext ec) {
        //
        // this case may happen if the entry is somehow marked as a string tag entry
        // but is invalid.
        //
        if (!this.isValid()) {
            // An invalid entry yields empty text rather than null, so it still counts as
            // evaluable.
            return "";
        }

        if (!this.levelOfDetailVisible()) {
            // Null is returned when the level of detail hides the entry.
            return null;
        }

        if (tagPrefix.equals("VISUAL")) {
            // In anonymous mode the MPI_ID visual tag is suppressed entirely.
            if ((Mapping.isAnonymousMode() && tagPostfix.equals("MPI_ID"))) {
                return null;
            }
            try {
                return this.formatString(getSubstitution().getString(ec.getVisual(), tagPostfix, type, properties == null ? null : properties.getDecimalFormat()));
            } catch (Exception exc) {
                return "";
            }
        } else if (tagPrefix.equals("CALC")) {
            try {
                return this.formatString(getSubstitution().getString(new MappingEvaluable(ec.getData()), tagPostfix, type, properties == null ? null : properties.getDecimalFormat()));
            } catch (Exception exc) {
                return "";
            }
        }

        // Prefixes other than VISUAL and CALC always produce empty text.
        return "";
    }
}
