/*
 * Holds the shared configuration and text formatting for one entry of a demographics overlay. The
 * constructor parses the configured options and creates an ExtendedEntryProperties only when at
 * least one option differs from its default, so every accessor must handle a null properties and
 * fall back to Mapping.defaultFont, no color, the shared default substitution or no truncation.
 * Subclasses supply getValue, which refreshContent calls to fill a MappingLineEntry.
 * DicomTagEntry, for one, passes the resolved text through formatString or formatStrings, which
 * add the prefix, cut the value to maxlength and append the postfix. Equal format patterns share
 * one DecimalFormat through a static pool.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.mappingfonts.model.AwtFontFactory;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.jvision.image.View;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractMappingEntry implements Mapping.ITagEntry {
	/**
	 * Optional per-entry settings, kept in a separate object so that entries needing none of them
	 * carry no extra allocation; offset and substituteEvaluation are not final, and setOffset can
	 * change offset after construction.
	 */
	static class ExtendedEntryProperties {
		private final Font font; // Border defined font if any, otherwise null
		private final DecimalFormat decimalFormat; // Formatted float
		private final int maxlength; // Maximum length for output string
		private final LevelOfDetail levelOfDetail;
		private ISubstituteEvaluation substituteEvaluation;
		private final Color color; // Border defined color if any, otherwise null
		private int offset;
		private final String postfix; // Border defined output postfix string if any, otherwise null

		public ExtendedEntryProperties(final Font font, final DecimalFormat decimalFormat, final int maxLength,
				final LevelOfDetail levelOfDetail, ISubstituteEvaluation substituteEvaluation, final Color color,
				final int offset, final String postfix) {
			this.font = font;
			this.decimalFormat = decimalFormat;
			this.maxlength = maxLength;
			this.levelOfDetail = levelOfDetail;
			this.substituteEvaluation = substituteEvaluation;
			this.color = color;
			this.offset = offset;
			this.postfix = postfix;
		}

		/**
		 * All-default properties: no font, color or postfix, maxlength -1 for no truncation, and a
		 * null decimal format because getDecimalFormat(null) returns null; offset is 0 here rather
		 * than -1, so DicomTagEntry resolves only the first value.
		 */
		public ExtendedEntryProperties() {
			this.font = null;
			this.decimalFormat = AbstractMappingEntry.getDecimalFormat(null);
			this.maxlength = -1;
			this.levelOfDetail = null;
			this.substituteEvaluation = null;
			this.color = null;
			this.offset = 0;
			this.postfix = null;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		public int getOffset() {
			return offset;
		}

		public DecimalFormat getDecimalFormat() {
			return decimalFormat;
		}
	}

	private static final ALogger log = ALogger.getLogger(AbstractMappingEntry.class);
	static final String EMPTY_STRING = ""; //$NON-NLS-1$
	static final String VISUAL = "VISUAL"; //$NON-NLS-1$
	/**
	 * Static and shared by all entries, so two entries with the pattern "0.0" use the same
	 * DecimalFormat instance.
	 */
	private static Map<String, DecimalFormat> formatPool = new Hashtable<String, DecimalFormat>();
	/**
	 * Used by getSubstitution whenever an entry has no substitution of its own; it formats numbers
	 * without changing them.
	 */
	private static final ISubstituteEvaluation defaultSubstitution = new DefaultSubstituteEvaluation();

	protected ExtendedEntryProperties properties = null;
	protected boolean append;
	protected final WordgroupType type;

	private String prefix; // Border defined output prefix string if any, otherwise null

	/**
	 * maxlength arrives as text: null or empty leaves -1, meaning no truncation, and non-numeric
	 * text also leaves -1 but logs a warning.
	 */
	AbstractMappingEntry(final String prefix, final int offset, final String postfix, final WordgroupType type, final boolean append,
			final Font font, final Color color, String formatPattern, final String maxlength, LevelOfDetail levelOfDetail,
			ISubstituteEvaluation substituteEvaluation) {
		this.prefix = prefix;
		this.append = append;
		this.type = type;

		int _maxlength = -1;
		try {
			if (maxlength != null && maxlength.length() > 0) {
				_maxlength = Integer.parseInt(maxlength);
			}
		} catch (Exception e) {
			log.warn("attribute maxlength contains invalid characters"); //$NON-NLS-1$
		}

		// Stored as null because levelOfDetailVisible handles a null level exactly like LIMITED:
		// both stay visible in LIMITED mode.
		if ((levelOfDetail != null) && (levelOfDetail == LevelOfDetail.LIMITED)) {
			levelOfDetail = null; // Level of detail (SR profile) is limited, therefore no level specified => don't store property
		}
		// "#.##" is the same pattern AbstractSubstituteEvaluation falls back to when the format is
		// null, so dropping it does not change the output.
		if ((formatPattern != null) && formatPattern.equals("#.##")) {
			formatPattern = null; // Float format '#.##' is default => not to be necessary store it
		}

		// Here offset -1 means unset. An entry with only a prefix and offset -1 keeps properties
		// null, while offset 0 alone is enough to create them.
		if ((offset != -1) || (font != null) || (color != null) || (levelOfDetail != null) || (_maxlength != -1)
				|| (substituteEvaluation != null) || (postfix != null) || (formatPattern != null)) { // Save memory: only create properties if any is set
			properties = new ExtendedEntryProperties(font, getDecimalFormat(formatPattern), _maxlength, levelOfDetail,
					substituteEvaluation, color, offset, postfix);
		}
	}

	/*
	 * Pool of decimal formats (for savememory)
	 */
	private static DecimalFormat getDecimalFormat(String formatPattern) {
		// A null pattern yields null so that callers use the default format. An invalid pattern is
		// logged and also yields null, and because nothing is pooled for it, it is parsed and
		// logged again on each call.
		if (formatPattern == null) {
			return null;
		}

		DecimalFormat format = formatPool.get(formatPattern);
		if (format == null) {
			try {
				format = new DecimalFormat(formatPattern);
				formatPool.put(formatPattern, format);
			} catch (Exception e) {
				log.error("Mapping: Invalid format string for mapping >" + formatPattern + "<", e); //$NON-NLS-1$
			}
		}
		return format;
	}

	protected abstract boolean isValid();

	/**
	 * A factor of -1 returns the configured font unchanged. Any other factor scales the size,
	 * rounds it and raises it to at least 10 points: 12pt at 0.5 gives 6, which becomes 10, and
	 * 12pt at 2 gives 24.
	 */
	protected Font getFont(float printScalingFactor) {
		Font font = properties == null ? null : properties.font;
		if (font == null) {
			font = Mapping.defaultFont;
		}

		if (printScalingFactor != -1) {
			int fs = Math.max(Math.round(font.getSize() * printScalingFactor), 10);
			// use shared (and cached) fonts
			return AwtFontFactory.getFont(font.getName(), font.getStyle(), fs);
		}
		return font;
	}

	public boolean isAppend() {
		return append;
	}

	/**
	 * The context is not used here; the color is fixed per entry and is null when none was
	 * configured.
	 */
	protected Color getColor(IEvaluationContext ec) {
		return properties == null ? null : properties.color;
	}

	protected abstract String getTagAsString();

	/*
	 * Get private or default implementation for substitute evaluation
	 */
	protected final ISubstituteEvaluation getSubstitution() {
		if (properties != null && properties.substituteEvaluation != null) {
			return properties.substituteEvaluation;
		}
		return defaultSubstitution;
	}

	protected abstract String getValue(IEvaluationContext ec);

	/**
	 * checkValidEntry runs first. The value is computed only when the line has no content yet or a
	 * full refresh is requested, and a null from getValue is stored as an empty string.
	 */
	public MappingLineEntry refreshContent(final IEvaluationContext ec, final MappingLineEntry toEvaluate, boolean fullRefreshContent) {
		toEvaluate.checkValidEntry(this);
		if (toEvaluate.hasContentNotSpecified() || fullRefreshContent) {
			final String value = getValue(ec);
			if (value != null) {
				toEvaluate.setContent(value);
			} else {
				toEvaluate.setContent(""); //$NON-NLS-1$
			}
		}

		return toEvaluate;
	}

	boolean isRefreshOnEmptyContentEnabled() {
		return false;
	}

	/**
	 * The global level from View decides: NONE hides every entry, ALL shows every entry, and
	 * LIMITED hides only entries configured with level ALL; any other level shows the entry.
	 */
	protected boolean levelOfDetailVisible() {
		switch (View.getLevelOfDetailForDemographics()) {
		case NONE:
			return false;
		case ALL:
			return true;
		case LIMITED:
			return (properties == null || properties.levelOfDetail != LevelOfDetail.ALL);
		default:
			return true;
		}
	}

	/**
	 * The result is prefix + value + postfix, and only the value is cut to maxlength when that is
	 * positive. For example, prefix "Age: ", value "045Y" and maxlength 3 give "Age: 045". Null
	 * input returns "" with no prefix or postfix.
	 */
	protected String formatString(final String string) {
		if (string == null) {
			return EMPTY_STRING;
		}

		int l = string.length();
		if (prefix != null) {
			l += prefix.length();
		}
		if ((properties != null) && (properties.postfix != null)) {
			l += properties.postfix.length();
		}

		// The capacity is an upper bound, since truncation can only shorten the value.
		final StringBuilder builder = new StringBuilder(l);
		if (prefix != null) {
			builder.append(prefix);
		}
		if (properties != null) {
			if ((properties.maxlength > 0) && (string.length() > properties.maxlength)) {
				builder.append(string, 0, properties.maxlength);
			} else {
				builder.append(string);
			}
		} else {
			builder.append(string);
		}
		if ((properties != null) && (properties.postfix != null)) {
			builder.append(properties.postfix);
		}
		return builder.toString();
	}

	/**
	 * Several values are joined with a backslash and formatted once, so {"A","B","C"} becomes
	 * "A\B\C", and maxlength, prefix and postfix apply to the joined text; a single value is
	 * formatted directly.
	 */
	protected String formatStrings(final String[] strings) {
		if ((strings == null) || (strings.length == 0)) {
			return EMPTY_STRING;
		}

		final String firstResult = strings[0];
		if (strings.length == 1) {
			return formatString(firstResult);
		}

		// The capacity is an estimate based on the first value; the builder grows if the later
		// values are longer.
		final StringBuilder builder = new StringBuilder(firstResult.length() * strings.length + strings.length);
		builder.append(firstResult);
		for (int i = 1; i < strings.length; i++) {
			builder.append('\\').append(strings[i]);
		}

		return formatString(builder.toString());
	}

}
