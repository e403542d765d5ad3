/*
 * Builds the text shown for a study group: an HTML tooltip listing each study, a plain digest
 * line, and two HTML label lines (the description, and the modalities with date and time) coloured
 * by active and highlight state. create captures a group's description, date-time string, filtered
 * modality list, tooltip and merged flag once. The instance then renders each of the four
 * active/highlight combinations on first request and keeps that result in its own field.
 * getHtmlString joins the two label lines into one HTML block. The static digest helpers are
 * shared by the tooltip and by getStudyDigest.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.base.swing.busylabel.ColorUtil;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.StudyComparators;
import com.renvorio.pacs.data.shared.lw.IModalitiesInStudyProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.dordarex.base.data.IStudyData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Tag;

/**
 * <p>
 * Helper class to create the text for a study group.
 * </p>
 *
 */
public class StudyTextHelper {
    /**
     * Modalities which are left out of the modality string
     */
    private static final Set<String> FILTERED_MODALITIES = new HashSet<String>();
    
    private static final String FONT_COLOR_OPEN = "<font color=\"";
    
    /**
     * Read once when the class loads, so a later change of monitor does not alter the chosen
     * colours or the bold marking.
     */
    private final static boolean IS_MONOCHROME = !GuiUtil.isOnColorMonitor();
    static {
        // Only getModalityString consults this set; the tooltip and digest build their modality
        // text through DicomUtils and are not filtered by it.
        FILTERED_MODALITIES.add("SR"); //$NON-NLS-1$
        FILTERED_MODALITIES.add("KO"); //$NON-NLS-1$
        FILTERED_MODALITIES.add("PR"); //$NON-NLS-1$
    }
    
    /**
     * Set from DataManager when the helper is created; when true, an exclamation mark prefixes the
     * first rendered line.
     */
    private final boolean mergedPatient;
    private final String description;
    private final String modalities;
    private final String toolTipText;
    private final String dateTime;
    /**
     * The eight html fields below cache one string per method and active/highlight combination;
     * each starts null and is filled on first request, and it stays valid because the inputs it is
     * built from are final.
     */
    private String htmlModalitiesAndDateTime;
    private String htmlModalitiesAndDateTimeActive;
    private String htmlModalitiesAndDateTimeHighlight;
    private String htmlModalitiesAndDateTimeActiveHighlight;
    private String htmlDescription;
    private String htmlDescriptionActive;
    private String htmlDescriptionHighlight;
    private String htmlDescriptionActiveHighlight;
    
    private StudyTextHelper(String description, String dateTime, String modalities, String toolTipText, boolean isMerged) {
        this.description = description;
        this.dateTime = dateTime;
        this.modalities = modalities;
        this.toolTipText = toolTipText;
        this.mergedPatient = isMerged;
    }
    
    /**
     * The tooltip and modality string are computed here, so later changes to the group are not
     * reflected in this helper.
     */
    public static StudyTextHelper create(IStudyDataGroup studyDataGroup) {
        return new StudyTextHelper(studyDataGroup.getGroupDescription(), studyDataGroup.getDateTimeString(), getModalityString(studyDataGroup.getModalitiesInStudy()),
                                   createToolTipText(studyDataGroup), DataManager.getInstance().isStudyGroupMerged(studyDataGroup));
    }
    
    /**
     * Delivers the tool tip text for a study group.
     * 
     * @param group
     *            a group of studies
     * @return tool tip text as String object
     */
    public static String createToolTipText(IStudyDataGroup group) {
        // For a grouped entry the output is a bold group-name label with the group description,
        // then one line per study sorted by the study info comparator, each preceded by br. Two
        // studies give "<html><b>label: </b>Desc<br>mods | date | descr<br>mods | date</html>".
        // Otherwise only the first study's digest follows the opening tag.
        StringBuilder stringBuilder = new StringBuilder();
        String separator;
        // The variable first holds only the opening tag; it becomes the line break just before the
        // per-study loop.
        separator = "<html>"; //$NON-NLS-1$
        stringBuilder.append(separator);
        if (group.isGrouped()) {
            separator = "<br>"; //$NON-NLS-1$
            stringBuilder.append("<b>"); //$NON-NLS-1$
            stringBuilder.append(Messages.getString("StudyTextHelper.GroupName")); //$NON-NLS-1$
            stringBuilder.append(": "); //$NON-NLS-1$
            stringBuilder.append("</b>"); //$NON-NLS-1$
            stringBuilder.append(group.getGroupDescription());
            List<IStudyData> studies = new ArrayList<IStudyData>(group.getStudies());
            Collections.sort(studies, StudyComparators.getStudyInfoComparator());
            for (IStudyData s : studies) {
                stringBuilder.append(separator);
                appendExtendedStudyDigest(s, stringBuilder);
            }
        } else {
            // An ungrouped group must hold at least one study; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            appendExtendedStudyDigest(group.getStudies().get(0), stringBuilder);
        }

        stringBuilder.append("</html>"); //$NON-NLS-1$

        return stringBuilder.toString();
    }

    /**
     * Return a short study digest for the given {@link IStudyDataGroup}. In case the group contains more than one
     * study, a &Sigma; symbol will be added at the begin of the string. The digest will contain the modality (all
     * modalities for the study) and the date and time, in case they are available.
     * 
     * @param study
     *            the study info
     * @return the described study digest
     */
    public static String getStudyDigest(IStudyDataGroup study) {
        String dateTime = study.getDateTimeString();
        StringBuilder digest = new StringBuilder();
        if (study.isGrouped()) {
            digest.append(SIGMA);
        }
        // Description is passed as null, so the digest holds at most the Σ marker, the modalities
        // and the group's date-time, e.g. "Σ mods | date" for a grouped entry.
        appendExtendedStudyDigest(study, dateTime, null, digest);
        return digest.toString();
    }

    private static void appendExtendedStudyDigest(IStudyData study, StringBuilder stringBuilder) {
        // When no study date-time can be derived the string stays null and that part is left out
        // of the digest.
        Date dateTimeOfStudy = DateTimeUtils.getStudyDateTime(study);
        String dateTimeString = (dateTimeOfStudy == null) ? null : DateTimeUtils.dateTime2String(dateTimeOfStudy);
        // DICOM tag (0008,1030) Study Description
        String studyDescription = study.getAttributes().getString(Tag.StudyDescription);
        appendExtendedStudyDigest(study, dateTimeString, studyDescription, stringBuilder);
    }

    /**
     * Each present part is appended, and " | " goes only between two present parts, never at the
     * end. Modalities "CT", an empty date and description "Head" give "CT | Head"; null modalities
     * and only a date give just the date. Modalities are skipped only when null, while the other
     * two parts are also skipped when empty.
     */
    private static void appendExtendedStudyDigest(IModalitiesInStudyProvider study, String dateTime, String description, StringBuilder stringBuilder) {
        String modalities = DicomUtils.getModalitiesInStudiesAsString(study, true, true);
        boolean hasDateTime = StringUtils.isNotEmpty(dateTime);
        boolean hasDescription = StringUtils.isNotEmpty(description);

        if (modalities != null) {
            stringBuilder.append(modalities);
            if (hasDateTime || hasDescription) {
                stringBuilder.append(SEPARATOR);
            }
        }
        if (hasDateTime) {
            stringBuilder.append(dateTime);
            if (hasDescription) {
                stringBuilder.append(SEPARATOR);
            }
        }
        if (hasDescription) {
            stringBuilder.append(description);
        }

    }
    
    String getToolTipText() {
        return toolTipText;
    }

    /**
     * Each of the four combinations is built once by getDescriptionHtmlString and stored in its
     * own field; later calls return the stored string. A missing description is cached as an empty
     * string.
     */
    public String getDescription(boolean isActive, boolean highlight) {
        if (isActive) {
            if (highlight) {
                if (htmlDescriptionActiveHighlight == null) {
                    htmlDescriptionActiveHighlight = getDescriptionHtmlString(isActive, highlight);
                }
                return htmlDescriptionActiveHighlight;
            } else {
                if (htmlDescriptionActive == null) {
                    htmlDescriptionActive = getDescriptionHtmlString(isActive, highlight);
                }
                return htmlDescriptionActive;
            }
        } else {
            if (highlight) {
                if (htmlDescriptionHighlight == null) {
                    htmlDescriptionHighlight = getDescriptionHtmlString(isActive, highlight);
                }
                return htmlDescriptionHighlight;
            } else {
                if (htmlDescription == null) {
                    htmlDescription = getDescriptionHtmlString(isActive, highlight);
                }
                return htmlDescription;
            }
        }
    }
    
    /**
     * Same caching pattern as getDescription; this result always contains the html tags, so it is
     * never empty.
     */
    public String getModalitiesAndDateTime(boolean isActive, boolean highlight) {
        if (isActive) {
            if (highlight) {
                if (htmlModalitiesAndDateTimeActiveHighlight == null) {
                    htmlModalitiesAndDateTimeActiveHighlight = getModalitiesAndDateTimeHtmlString(isActive, highlight);
                }
                return htmlModalitiesAndDateTimeActiveHighlight;
            } else {
                if (htmlModalitiesAndDateTimeActive == null) {
                    htmlModalitiesAndDateTimeActive = getModalitiesAndDateTimeHtmlString(isActive, highlight);
                }
                return htmlModalitiesAndDateTimeActive;
            }
        } else {
            if (highlight) {
                if (htmlModalitiesAndDateTimeHighlight == null) {
                    htmlModalitiesAndDateTimeHighlight = getModalitiesAndDateTimeHtmlString(isActive, highlight);
                }
                return htmlModalitiesAndDateTimeHighlight;
            } else {
                if (htmlModalitiesAndDateTime == null) {
                    htmlModalitiesAndDateTime = getModalitiesAndDateTimeHtmlString(isActive, highlight);
                }
                return htmlModalitiesAndDateTime;
            }
        }
    }
    
    /**
     * Merges both lines into one HTML document by cutting line1 at its first closing html tag and
     * line2 after its opening tag, joined by br, e.g. "<html><font ...>Desc</font><br><font ...>CT
     * | date</font></html>". line1 is empty only when the description is null, and then line2
     * alone is returned.
     */
    public String getHtmlString(boolean isActive, boolean highlight) {
        String line1 = getDescription(isActive, highlight);
        String line2 = getModalitiesAndDateTime(isActive, highlight);
        if (!line1.isEmpty() && !line2.isEmpty()) {

            line1 = line1.substring(0, line1.indexOf(HTML_CLOSE));
            line2 = line2.substring(line2.indexOf(HTML_OPEN) + HTML_OPEN.length());
            return line1 + LINE_BREAK + line2;
        } else if (!line1.isEmpty()) {
            return line1;
        } else {
            return line2;
        }
    }
    
    /**
     * Inactive text uses the secondary colour from ColorUtils, falling back to the look-and-feel
     * label foreground when that is null. Active text is a darkened white on monochrome displays
     * and a darkened configured mapping colour otherwise. Highlighting then brightens whichever
     * colour was chosen.
     */
    private String getColorAsHexString(boolean isActive, boolean highlight) {
        Color res;
        if (!isActive) {
            res = ColorUtils.getSecondary7();
            if (res == null) {
                res = UIManager.getColor("Label.foreground");
            }
        } else if (IS_MONOCHROME) {
            res = ColorUtils.darker(Color.WHITE, 0.9f);
        } else {
            // The Color(int) constructor takes the low 24 bits as RGB and sets alpha to opaque.
            res = new Color((int) Config.impaxee.jvision.MAPPING.MappingColor.get());
            res = ColorUtils.darker(res, 0.9f);
        }
        if (highlight) {
            res = ColorUtils.brighter(res, 0.7f);
        }
        return ColorUtil.toHexString(res);
    }
    
    /**
     * Produces the html tag plus an opening font tag in the computed colour; bold is added only
     * for active text on monochrome displays.
     */
    private String getHtmlOpenString(boolean active, boolean highlight) {
        String color = getColorAsHexString(active, highlight);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(HTML_OPEN);
        stringBuilder.append(FONT_COLOR_OPEN);
        stringBuilder.append(color);
        stringBuilder.append(CLOSE);
        if (IS_MONOCHROME && active) {
            stringBuilder.append(BOLD_OPEN);
        }
        return stringBuilder.toString();
    }
    
    /**
     * Closes the tags in reverse order of getHtmlOpenString, so bold (when opened) ends inside the
     * font tag. Both methods must receive the same active flag or the tags will not match;
     * highlight has no effect on the closing tags.
     */
    private String getHtmlCloseString(boolean isActive, boolean highlight) {
        StringBuilder stringBuilder = new StringBuilder();
        if (IS_MONOCHROME && isActive) {
            stringBuilder.append(BOLD_CLOSE);
        }
        stringBuilder.append(FONT_CLOSE);
        stringBuilder.append(HTML_CLOSE);
        return stringBuilder.toString();
    }

    /**
     * Returns an empty string, not empty tags, when there is no description; getHtmlString relies
     * on that to show only the second line.
     */
    private String getDescriptionHtmlString(boolean isActive, boolean highlight) {
        if (description != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getHtmlOpenString(isActive, highlight));
            if (mergedPatient) {
                stringBuilder.append(EXCLAMATION_MARK);
            }
            stringBuilder.append(description);
            stringBuilder.append(getHtmlCloseString(isActive, highlight));
            return stringBuilder.toString();
        }
        return "";
    }

    private String getModalitiesAndDateTimeHtmlString(boolean isActive, boolean highlight) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getHtmlOpenString(isActive, highlight));
        // The merged marker appears here only when there is no description line to carry it, so it
        // shows once across both lines. isFieldEmpty starts true only without a description, so
        // "NA" is written only when description, modalities and date-time are all missing; with a
        // description but nothing else the font tags enclose nothing.
        boolean isFieldEmpty = description == null;
        if (isFieldEmpty && mergedPatient) {
            stringBuilder.append(EXCLAMATION_MARK);
        }
        if (modalities != null && modalities.length() > 0) {
            stringBuilder.append(modalities);
            // dateTime must not be null, since isEmpty is called on it directly.
            if (!dateTime.isEmpty()) {
                stringBuilder.append(SEPARATOR);
            }
            isFieldEmpty = false;
        }
        if (!dateTime.isEmpty()) {
            stringBuilder.append(dateTime);
            isFieldEmpty = false;
        }
        if (isFieldEmpty) {
            stringBuilder.append(NOT_AVAILABLE);
        }
        stringBuilder.append(getHtmlCloseString(isActive, highlight));
        return stringBuilder.toString();
    }

    /**
     * Joins the modalities not in FILTERED_MODALITIES with commas, in the set's iteration order,
     * e.g. {CT, SR, MR} may give "CT,MR". An empty or fully filtered set gives "".
     */
    static String getModalityString(Set<String> modalitiesInStudy) {
        StringBuilder result = new StringBuilder();
        for (String modality : modalitiesInStudy) {
            if (!FILTERED_MODALITIES.contains(modality)) {
                if (result.length() > 0) {
                    result.append(',');
                }
                result.append(modality);
            }
        }
        return result.toString();
    }
    
    private static final String HTML_OPEN = "<html>";
    private static final String HTML_CLOSE = "</html>";
    private static final String BOLD_OPEN = "<b>";
    private static final String BOLD_CLOSE = "</b>";
    private static final String FONT_CLOSE = "</font>";
    private static final String NOT_AVAILABLE = "NA";
    private static final String SEPARATOR = " | ";
    private static final String CLOSE = "\">";
    private static final String EXCLAMATION_MARK = "! ";
    private static final String LINE_BREAK = "<br>";
    private static final String SIGMA = "\u03A3 ";
    
    
}
