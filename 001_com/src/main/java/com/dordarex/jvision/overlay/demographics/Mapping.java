/*
 * Abstract base for text overlays that draw DICOM-derived demographic lines on an image view.
 * Static factory methods turn configured word groups into entry objects, chosen by tag number,
 * sequence path, tag name or dotted key, and newContent groups those entries into lines.
 * Subclasses supply updateContent, getClipWidth and refreshCoordinates. Painting goes through
 * canPaint, which measures and lays out the paintable lines again only while the dirty flag is
 * set, then draws each valid line. Static state holds the anonymous mode flag, which a config
 * listener keeps up to date, and the prior-coloring switch, read once when the class loads.
 */
package com.dordarex.jvision.overlay.demographics;

import com.dordarex.jvision.overlay.OutlineFont;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.utils.FontUtils;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.Pattern;
import com.dordarex.config.mappingfonts.model.Wordgroup;
import com.dordarex.config.mappingfonts.model.enums.FontStyle;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayConfig;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.expressions.DataEvaluationContext;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public abstract class Mapping extends Overlay {
	protected static final ALogger log = ALogger.getLogger(Mapping.class);

	public Color getMappingColor() {
		return OverlayConfig.mappingColor;
	}

	protected OutlineFont getCurrentOutlineFont() {
		return super.getCurrentOutlineFont();
	}

	protected FontMetrics getCurrentFontMetrics() {
		return super.getCurrentFontMetrics();
	}

	protected Font getCurrentFont() {
		return super.getCurrentFont();
	}

	protected boolean isUseOutlineFont() {
		return super.isUseOutlineFont();
	}

	/**
	 * Read once during class initialisation, so later changes to this setting are not seen by
	 * getMappingColor.
	 */
	private static final boolean usePriorColoring = Config.impaxee.jvision.MAPPING.ColorizePriorsDemographics.get();

	private static boolean isAnonymousMode = Config.impaxee.jvision.MAPPING.UseAnonymousMode.get();

	/**
	 * Reacts only to the anonymous-mode key, and only when the new value differs from the cached
	 * one. It then stores the new value, calls updateMapping(true) on the view of every open
	 * VisData, and sends one repaint event.
	 */
	private static IConfigurationChangeListener configChangeListener = new IConfigurationChangeListener() {
		@Override
		public void configurationChanged(String path) {
			if (path == null || !path.equals(Config.impaxee.jvision.MAPPING.UseAnonymousMode.getKey())) {
				return;
			}
			if (isAnonymousMode != Config.impaxee.jvision.MAPPING.UseAnonymousMode.get()) {
				setAnonymousMode(Config.impaxee.jvision.MAPPING.UseAnonymousMode.get());

				List<VisData> allVis = JVision2.getMainFrame().getAllVisDatas();
				for (VisData v : allVis) {
					v.getView().updateMapping(true);
				}
				TEvent tev = new TEvent(TEvent.EVENTID_VISUAL_REPAINT);
				TEventDispatch.sendEvent(tev, null, 20);
			}
		}
	};

	static {
		// Registered in the static initialiser, so the listener is active from the first use of
		// any Mapping class.
		Config.impaxee.jvision.MAPPING.UseAnonymousMode.registerChangeListener(configChangeListener);
	}

	static boolean isAnonymousMode() {
		return isAnonymousMode;
	}

	private static void setAnonymousMode(boolean isAnonymousMode) {
		Mapping.isAnonymousMode = isAnonymousMode;
	}

	/**
	 * Builds display lines from the entries in order. An entry whose append flag is false starts a
	 * new line; an appended entry is joined to the current line start. With append flags [false,
	 * true, false] the result has two lines, and the first holds entries 0 and 1. linebreak starts
	 * as true, so the first entry always opens a line even if it is flagged as appended.
	 */
	protected MappingLineEntry[] newContent(AbstractMappingEntry[] tags) {
		if (tags == null || tags.length == 0) {
			return new MappingLineEntry[0];
		}
		List<MappingLineEntry> list = new ArrayList<MappingLineEntry>(tags.length);
		MappingLineEntry lineStart = null;
		boolean linebreak = true;
		for (int i = 0; i < tags.length; i++) {
			// Each entry is evaluated against the current context ec before it is placed, so ec
			// must be set before this runs.
			MappingLineEntry me = tags[i].refreshContent(ec, new MappingLineEntry(tags[i], this), true);
			// entries not flagged as appended start a new line
			if (!tags[i].append) {
				linebreak = true;
			}
			if (linebreak) {
				lineStart = me;
				list.add(me);
				linebreak = false;
			} else {
				lineStart.append(me);
			}
		}
		return list.toArray(new MappingLineEntry[list.size()]);
	}

	/**
	 * Built during class initialisation from the configured face, style and size. The size is
	 * scaled by GUI.getScaledDiagnosticInt and the font is resolved through QuadMapping.getFont.
	 */
	static final Font defaultFont = getDefaultFont();

	private static Font getDefaultFont() {
		String name = Config.impaxee.jvision.MAPPING.DisplayFontFace.get();
		FontStyle style = FontUtils
				.awtFontStyle2MappingFontStyle((int) Config.impaxee.jvision.MAPPING.DisplayFontStyle.get());
		int size = GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.MAPPING.DisplayFontSize.get());
		com.dordarex.config.mappingfonts.model.Font font = new com.dordarex.config.mappingfonts.model.Font();
		font.setName(name);
		font.setStyle(style);
		font.setSize(size);
		return QuadMapping.getFont(font);
	}

	public static Color getMappingColorByStudyInstanceUID(String studyInstanceUID) {
		return getMappingColor(StudyType::getStudyTypeByStudyInstanceUID, studyInstanceUID);
	}

	public static Color getMappingColorByStudyGroupIdentifier(String groupIdentifier) {
		return getMappingColor(StudyType::getStudyGroupTypeByIdentifier, groupIdentifier);
	}

	public static Color getMappingColor(IEvaluationContext ec) {
		if (ec instanceof DisplaySetEvaluable) {
			return getMappingColorByStudyInstanceUID(
					((DisplaySetEvaluable) ec).getDisplayset().getStudy().getStudyInstanceUID());
		} else if (ec instanceof DataEvaluationContext) {
			return getMappingColorByStudyInstanceUID(((DataEvaluationContext) ec).getData().resolveString(Tag.StudyInstanceUID));
		}
		return null;
	}

	/**
	 * Returns null unless the prior-coloring setting and
	 * PriorStudyColoring.useDifferentColorsForPriors() are both true. FIRST_PRIOR gets the
	 * first-prior color and MERGED gets the merged-studies color. UNKNOWN and BASE_STUDY get null,
	 * and any other study type falls through to mappingColorPriorX.
	 */
	private static Color getMappingColor(Function<String, StudyType> studyTypeEvaluator, String parameter) {
		if (usePriorColoring && PriorStudyColoring.useDifferentColorsForPriors()) {
			if (parameter == null) {
				return null;
			}
			switch (studyTypeEvaluator.apply(parameter)) {
				case FIRST_PRIOR:
					return PriorStudyColoring.mappingColorPrior1;
				case MERGED:
					return PriorStudyColoring.mappingColorMergedStudies;
				case UNKNOWN:
				case BASE_STUDY:
					return null;
				default:
					break;
			}
			return PriorStudyColoring.mappingColorPriorX;
		}
		return null;
	}

	/**
	 * Per-instance minimum width and height; canPaint compares both dimensions against it. It
	 * starts at default_min_size, setMinimumSize changes it and resetMinimumSize restores it.
	 */
	private int minSize = default_min_size;

	public void resetMinimumSize() {
		this.minSize = default_min_size;
	}

	/**
	 * Picks the entry class from the tag. Person-name VR goes to NameDicomTagEntry. Private tags
	 * go to PriorTagEntry for the study load order tag, to a string-keyed entry for one specific
	 * tag, and to OwnPrivateTagEntry for the rest. Every other tag goes to DicomTagEntry, which is
	 * the only result here that receives the offset.
	 */
	private static AbstractMappingEntry createDicomTagEntry(int tag, Wordgroup wg, WordgroupType type, int offset,
			boolean append, Font font, Color color, ISubstituteEvaluation substitution) {
		if (ElementDictionary.vrOf(tag, null) == VR.PN) {
			return new NameDicomTagEntry(tag, wg.getPrefix(), wg.getPostfix(), type, append, font, color,
					wg.getDecimalFormat(), wg.getMaxlength(), wg.getLevelOfDetail(), substitution);
		} else if (PrivateTagDictionary.isPrivateTag(tag)) {
			if (tag == PrivateTagDictionary.studyLoadOrderTag) {
				return new PriorTagEntry(wg.getPrefix(), wg.getPostfix(), type, append, font, color, wg.getMaxlength(),
						wg.getLevelOfDetail());
			} else if (tag == -65527) {
				// private display set type tag is resolved through its string key
				return new StringTagEntry("VISUAL.DISPLAY_SET_TYPE", wg.getPrefix(), wg.getPostfix(), type, append, font,
						color, wg.getDecimalFormat(), wg.getMaxlength(), wg.getLevelOfDetail(), substitution);
			} else {
				return new OwnPrivateTagEntry(tag, wg.getPrefix(), wg.getPostfix(), type, append, font, color,
						wg.getMaxlength(), wg.getLevelOfDetail());
			}
		} else {
			return new DicomTagEntry(tag, wg.getPrefix(), offset, wg.getPostfix(), type, append, font, color,
					wg.getDecimalFormat(), wg.getMaxlength(), wg.getLevelOfDetail(), substitution);
		}
	}

	/**
	 * Accepts an Integer tag, an int[] sequence path or a String. A String containing "." becomes
	 * a key-based StringTagEntry, one containing a backslash is parsed as a sequence path, and any
	 * other String is resolved to a single tag number. An Integer of -1 and any other object type
	 * give null.
	 */
	public static AbstractMappingEntry createTagEntry(Object tag, Wordgroup wg, int offset, boolean append, Font font,
			Color color) {

		// Defaults to STRING when the word group does not say how it is rendered.
		WordgroupType type = WordgroupType.STRING;
		if (wg.getRenderedAs() != null) {
			type = wg.getRenderedAs().getType();
		}
		ISubstituteEvaluation substituteEvaluation = SubstituteEvaluationFactory.getInstance()
				.getSubstituteEvaluation(wg.getSubstituteEvaluation());
		if (tag instanceof Integer) {
			if (((Integer) tag) == -1) {
				return null;
			}
			return createDicomTagEntry(((Integer) tag).intValue(), wg, type, offset, append, font, color,
					substituteEvaluation);
		} else if (tag instanceof int[]) {
			return new SeqDicomTagEntry((int[]) tag, wg.getPrefix(), offset, wg.getPostfix(), type, append, font, color,
					wg.getDecimalFormat(), wg.getMaxlength(), wg.getLevelOfDetail(), substituteEvaluation);
		} else if (tag instanceof String) {
			String stag = (String) tag;
			if (stag.contains(".")) {
				return new StringTagEntry(stag, wg.getPrefix(), wg.getPostfix(), type, append, font, color,
						wg.getDecimalFormat(), wg.getMaxlength(), wg.getLevelOfDetail(), substituteEvaluation);
			} else if (stag.contains("\\")) {
				// sequence path: alternating sequence tags and item indices, ending in a tag
				String[] stags = Pattern.BACK_SLASH.split(stag);
				int[] tags = new int[stags.length];
				// The path must have an odd number of parts, so it ends on a tag. For example
				// "A\0\B" splits into three parts and is accepted, while two parts are rejected.
				if (stags.length % 2 != 1) {
					log.error("Incorrect path length:" + stag);
					return null;
				}
				for (int i = 0; i < stags.length; i++) {
					Integer tagNumber = getTagNumber(stags[i]);
					// Also rejects negative numbers. Since getTagNumber casts a long to int, hex
					// tags above 7FFFFFFF come out negative and are refused in a sequence path.
					if (tagNumber == null || tagNumber < 0) {
						log.error("Could not find tag:" + stag);
						return null;
					}
					tags[i] = tagNumber;
				}
				return new SeqDicomTagEntry(tags, wg.getPrefix(), offset, wg.getPostfix(), type, append, font, color,
						wg.getDecimalFormat(), wg.getMaxlength(), wg.getLevelOfDetail(), substituteEvaluation);
			} else {
				Integer itag = getTagNumber(stag);
				if (itag == null) {
					log.error("Could not find tag:" + stag);
					return null;
				}
				return createDicomTagEntry(itag, wg, type, offset, append, font, color, substituteEvaluation);
			}
		}
		log.warn("Not determined type" + tag);
		return null;
	}

	/**
	 * Strings with a comma are read as hex after the commas are removed, so "0010,0010" becomes
	 * 0x00100010. Strings starting with a digit are read as decimal, so "0010" gives 10. Anything
	 * else is looked up as a private or standard tag name, and null is returned when the parse or
	 * the lookup fails.
	 */
	private static Integer getTagNumber(String string) {
		DicomTag dicomTag = null;
		if (string.contains(",")) {
			try {
				string = string.replace(",", "");
				return (int) Long.parseLong(string, 16);
			} catch (NumberFormatException e) {
				log.error("Could not parse dicom tag:" + string);
				return null;
			}
		} else if (Character.isDigit(string.charAt(0))) {
			try {
				return Integer.valueOf(string);
			} catch (NumberFormatException e) {
				log.error("Could not parse dicom tag:" + string);
				return null;
			}
		} else if (TagDictionary.getInstance().isPrivatTag(string)) {
			dicomTag = TagDictionary.getInstance().getPrivateTagForName(string);
		} else {
			dicomTag = TagDictionary.getInstance().getTagForName(string);
		}
		if (dicomTag == null) {
			return null;
		}
		return dicomTag.getNumber();
	}

	public interface ITagEntry {

		Integer getTag();
	}

	public void setMinimumSize(int minimalSize) {
		minSize = minimalSize;
	}

	@Override
	protected int getMinSize() {
		return minSize;
	}

	protected IEvaluationContext ec;
	private volatile String studyInstanceUID;

	/**
	 * The study UID is resolved once here when a context is given. updateContent fills it in later
	 * only if it is still null.
	 */
	Mapping(IEvaluationContext ec) {
		this.ec = ec;
		if (ec != null) {
			studyInstanceUID = ec.getData().resolveString(Tag.StudyInstanceUID);
		}
	}

	String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	protected volatile boolean inited = false;

	protected void refreshContent(MappingLineEntry[] lines, boolean fullRefreshContent) {
		if (lines == null) {
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			lines[i].refreshContent(fullRefreshContent);
		}
	}

	public abstract void updateContent(boolean reorder, boolean fullRefreshContent);

	/**
	 * Does nothing while inited is false, so a new context given before then is dropped rather
	 * than stored. Otherwise it replaces ec, takes the study UID from the new context if none is
	 * known yet, and delegates to the subclass update.
	 */
	public void updateContent(IEvaluationContext newEc, boolean reorder, boolean fullRefreshContent) {
		if (!inited) {
			return;
		}
		ec = newEc;
		if (studyInstanceUID == null) {
			studyInstanceUID = ec.getData().resolveString(Tag.StudyInstanceUID);
		}
		updateContent(reorder, fullRefreshContent);
	}

	protected abstract int getClipWidth();

	void setDirty() {
		this.dirty = true;
	}

	protected MappingLineEntry[] paintable;

	protected boolean dirty = true;

	/**
	 * Builds paintable lazily through updateContent(true, false) when it is null, and gives up
	 * with a warning if it is still null. It then measures each line, clips it when getClipWidth
	 * returns a value above -1, and lets the subclass position the lines.
	 */
	private void refreshSizes(Graphics2D g) {
		if (paintable == null) {
			updateContent(true, false);
			if (paintable == null) {
				log.warn("Mapping: Seem to have no valid mapping layout for " + getClass());
				return;
			}
		}
		for (int i = 0; i < paintable.length; i++) {
			paintable[i].refreshPaintedDimension(g);
			int clipToWidth = getClipWidth();
			if (clipToWidth > -1) {
				paintable[i].clipToWidth(clipToWidth);
			}
		}
		refreshCoordinates(g);
	}

	protected abstract void refreshCoordinates(Graphics2D g);

	/**
	 * Marks the layout dirty only when the width or height actually changes, so repeated calls
	 * with the same size keep the cached layout.
	 */
	public void setSize(int w, int h, IImageState is) {
		boolean change = w != width || h != height;
		if (change) {
			this.dirty = true;
		}
		super.setSize(w, h, is);
	}

	/**
	 * A factor of -1 means no print scaling. Otherwise the value is scaled and rounded half up;
	 * for example 10 with a factor of 1.25 gives (int)(12.5 + 0.5) = 13.
	 */
	int getPrintScaledConstant(int value) {
		if (printScalingFactor == -1) {
			return value;
		}
		return (int) ((float) value * printScalingFactor + 0.5);
	}

	float getPrintScalingFactor() {
		return printScalingFactor;
	}

	/**
	 * dirty is cleared before the layout is rebuilt, and only when a Graphics2D is available. A
	 * null graphics leaves the layout pending. The result is true only when both width and height
	 * exceed the minimum size; with a minimum of 40, a 40x100 overlay is not painted.
	 */
	private boolean canPaint(Graphics2D g) {
		if (dirty && g != null) {
			dirty = false;
			refreshSizes(g);
		}
		return (width > getMinSize() && height > getMinSize());
	}

	/**
	 * With outline fonts the whole image holder is passed to each line; otherwise only its
	 * Graphics2D is. Null and invalid lines are skipped.
	 */
	public void paint(BufferedImageHolder bi) {
		if (canPaint(bi.graphics)) {
			for (int i = 0; (this.paintable != null && i < this.paintable.length); i++) {
				if (this.paintable[i] != null && this.paintable[i].isValid()) {
					if (isUseOutlineFont()) {
						this.paintable[i].paint(bi);
					} else {
						this.paintable[i].paint(bi.graphics);
					}
				}
			}
		}
	}

	public void paint(Graphics2D g) {
		if (canPaint(g)) {
			for (int i = 0; (this.paintable != null && i < this.paintable.length); i++) {
				if (this.paintable[i].isValid()) {
					this.paintable[i].paint(g);
				}
			}
		}
	}

	/**
	 * Returns each line's text, leaving out lines whose text is empty.
	 */
	public List<String> getMappingRowsAsStrings() {
		List<String> mappingLines = new ArrayList<String>();
		for (MappingLineEntry mle : paintable) {
			String line = mle.toString();
			if (!line.isEmpty()) {
				mappingLines.add(line);
			}
		}
		return mappingLines;
	}

	/**
	 * Hit test: true as soon as any non-null, valid line has a bounding box that overlaps the
	 * rectangle.
	 */
	public boolean intersects(Rectangle rect) {
		if (paintable != null) {
			for (MappingLineEntry pa : paintable) {
				if (pa != null && pa.isValid()) {
					if (rect.intersects(pa.getBoundingBox())) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
