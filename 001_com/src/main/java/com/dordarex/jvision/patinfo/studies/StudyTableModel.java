package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Stores study table data. Methods to setup and adjust table layout and
 * behavior are available. Like adding and removing studies,
 * expanding/collapsing, setting open state
 */
class StudyTableModel extends AbstractTableModel {

    // (re)sized according to settings.
    static final int UNSCALED_ICON_SIZE = 16;

    private static final IAIconFactory iconFactory = IAIconFactory
	    .createImageAreaIconFactory(UNSCALED_ICON_SIZE);

    // icon resources for the studies that will be displayed.
    private static final Icon ICON_REMOVE = iconFactory
	    .loadIcon("study_remove.svg"); //$NON-NLS-1$
    private static final Icon ICON_OPENED = iconFactory
	    .loadIcon("study_opened.svg"); //$NON-NLS-1$
    private static final Icon ICON_CLOSED = iconFactory
	    .loadIcon("study_closed.svg"); //$NON-NLS-1$

    /**
     * The expand and collapse icons use their own factory with size 17, not the shared
     * UNSCALED_ICON_SIZE.
     */
    private static final IAIconFactory iconFactoryPlus = new IAIconFactory(17);
    private static final Icon ICON_EXPANDED = iconFactoryPlus
	    .loadIcon("showimages.svg"); //$NON-NLS-1$
    private static final Icon ICON_COLLAPSED = iconFactoryPlus
	    .loadIcon("showkeyimages.svg"); //$NON-NLS-1$

    /**
     * Colored icons used to distinguish the base study, priors and merged studies
     */
    private static final Icon ICON_OPENED_PRIO1 = colorIcon(ICON_OPENED, PriorStudyColoring.mappingColorPrior1);
    /**
     * All colored variants are built once at class load, so later changes to the
     * PriorStudyColoring colors do not reach these icons.
     */
    private static final Icon ICON_OPENED_PRIOX = colorIcon(ICON_OPENED, PriorStudyColoring.mappingColorPriorX);
    private static final Icon ICON_OPENED_MERGED_STUDY = colorIcon(ICON_OPENED,
	    PriorStudyColoring.mappingColorMergedStudies);

    private static final Icon ICON_CLOSED_PRIO1 = colorIcon(ICON_CLOSED, PriorStudyColoring.mappingColorPrior1);
    private static final Icon ICON_CLOSED_PRIOX = colorIcon(ICON_CLOSED, PriorStudyColoring.mappingColorPriorX);
    private static final Icon ICON_CLOSED_MERGED_STUDY = colorIcon(ICON_CLOSED,
	    PriorStudyColoring.mappingColorMergedStudies);

    private static final Icon ICON_REMOVE_PRIO1 = colorIcon(ICON_REMOVE, PriorStudyColoring.mappingColorPrior1);
    private static final Icon ICON_REMOVE_PRIOX = colorIcon(ICON_REMOVE, PriorStudyColoring.mappingColorPriorX);
    private static final Icon ICON_REMOVE_MERGED_STUDY = colorIcon(ICON_REMOVE,
	    PriorStudyColoring.mappingColorMergedStudies);

    /**
     * Creates a colored icon by masking the color channels of each pixel
     * with the given color. The alpha of each pixel is kept.
     * <br>
     * Use this e.g. to have black icons for non-color monitors but colored icons for color monitors
     *
     * @param icon the icon to color
     * @param color the mask color
     * @return the colored icon
     */
    private static Icon colorIcon(final Icon icon, final Color color) {
	final int width = icon.getIconWidth();
	final int height = icon.getIconHeight();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	icon.paintIcon(null, bi.getGraphics(), 0, 0);

	for (int x = 0; x < width; x++) {
	    for (int y = 0; y < height; y++) {
		int rgb = bi.getRGB(x, y);

		// The arithmetic shift copies the sign bit, so a fully opaque pixel gives a = -1; shifting
		// it back left by 24 still yields 0xFF in the top byte, so the alpha survives unchanged.
		final int a = rgb >> 24; // use original alpha

		// get new rgb by masking with the color
		final int r = (rgb >> 16) & color.getRed();
		// The unmasked higher bits of rgb are cleared by the AND with a 0-255 channel value, so
		// only the matching channel byte is kept.
		final int g = (rgb >> 8) & color.getGreen();
		final int b = (rgb) & color.getBlue();

		// create color from new rgb mask
		rgb = (a << 24) | (r << 16) | (g << 8) | b;

		// set new color
		bi.setRGB(x, y, rgb);
	    }
	}
	// The toString override names the source icon and the mask color, which helps tell the colored
	// variants apart when they are logged or inspected.
	return new ImageIcon(bi) {
	    public String toString() {
		String hex = Integer.toHexString(color.getRGB());
		// Integer.toHexString includes the alpha byte of the color, so an opaque color already
		// gives 8 digits and the padding to 6 never applies to it.
		hex = StringUtils.leftPad(hex, 6, '0');
		hex = "Color: #" + hex;
		return icon.toString() + "(" + hex + ")";
	    }
	};
    }

    private List<StudyTableData> studies = new ArrayList<StudyTableData>();

    private Map<String, StudyTableData> studyGroupsMap;

    private StudyComparator studyComparator;

    /**
     * Creates a new, empty study table model.
     */
    public StudyTableModel() {
	studyGroupsMap = new HashMap<String, StudyTableData>();
	studyComparator = new StudyComparator();
    }

    /**
     * Gets the number of columns in the table.
     *
     * @return The number of columns.
     */
    @Override
    public int getColumnCount() {
	return 4;
    }

    /**
     * Gets the number of rows in the table.
     *
     * @return The number of rows.
     */
    @Override
    public int getRowCount() {
	return studies.size();
    }

    /**
     * Gets the common class for the specified column.
     *
     * @param columnIndex
     *            Index of the column.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
	// Columns 0 to 2 render icons and column 3 renders the StudyTableData itself, matching the
	// cases in getValueAt.
	return columnIndex <= 2 ? Icon.class : StudyTableData.class;
    }

    /**
     * Returns whether the cell at the specified coordinates is editable.
     *
     * @param rowIndex
     *            Row number.
     * @param columnIndex
     *            Column number.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
	StudyTableData study = studies.get(rowIndex);

	switch (columnIndex) {
	case 0: // remove button
	    return true;

	case 1: // opened/closed
	    return true;

	case 2: // expand/collapse series button
	    // Only collapsible studies have an editable expand/collapse cell; the same condition makes
	    // getValueAt return null for the others.
	    return study.isCollapsable();

	case 3: // study field
	    return false;
	}
	return false;
    }

    /**
     * Gets the value at the specified cell.
     *
     * @param rowIndex
     *            Row number.
     * @param columnIndex
     *            Column number.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	StudyTableData study = studies.get(rowIndex);
	switch (columnIndex) {
	case 0: // remove button
	    return getRemoveIcon(study);

	case 1: // opened/closed
	    return study.isOpen() ? getOpenedIcon(study) : getClosedStudyIcon(study);

	case 2: // expand/collapse series icon
	    return study.isCollapsable() ? (study.isCollapsed() ? ICON_COLLAPSED : ICON_EXPANDED) : null;

	case 3: // study field
	    return study;

	default:
	    return null;
	}
    }

    private StudyType getStudyType(String groupIdentifier) {
	return StudyType.getStudyGroupTypeByIdentifier(groupIdentifier);
    }

    private Icon getRemoveIcon(StudyTableData study) {

	// Colored icons are used only when prior coloring is enabled and the display is a color
	// monitor; otherwise every row gets the plain icon. The same rule is repeated in the closed
	// and opened icon lookups.
	if (PriorStudyColoring.useDifferentColorsForPriors() && GuiUtil.isOnColorMonitor()) {
	    final StudyType studyType = getStudyType(study.getStudy().getIdentifier());
	    switch (studyType) {
	    case BASE_STUDY:
	    case UNKNOWN:
		return ICON_REMOVE;
	    case FIRST_PRIOR:
		return ICON_REMOVE_PRIO1;
	    case MERGED:
		return ICON_REMOVE_MERGED_STUDY;
	    // Any study type not matched above, including later priors, falls back to the PRIOX color.
	    default:
		return ICON_REMOVE_PRIOX;
	    }
	} else {
	    return ICON_REMOVE;
	}
    }

    private Icon getClosedStudyIcon(StudyTableData study) {

	if (PriorStudyColoring.useDifferentColorsForPriors() && GuiUtil.isOnColorMonitor()) {
	    final StudyType studyType = getStudyType(study.getStudy().getIdentifier());
	    switch (studyType) {
	    case BASE_STUDY:
	    case UNKNOWN:
		return ICON_CLOSED;
	    case FIRST_PRIOR:
		return ICON_CLOSED_PRIO1;
	    case MERGED:
		return ICON_CLOSED_MERGED_STUDY;
	    default:
		return ICON_CLOSED_PRIOX;
	    }
	} else {
	    return ICON_CLOSED;
	}
    }

    private Icon getOpenedIcon(StudyTableData study) {
	if (PriorStudyColoring.useDifferentColorsForPriors() && GuiUtil.isOnColorMonitor()) {
	    final StudyType studyType = getStudyType(study.getStudy().getIdentifier());
	    switch (studyType) {
	    case BASE_STUDY:
	    case UNKNOWN:
		return ICON_OPENED;
	    case FIRST_PRIOR:
		return ICON_OPENED_PRIO1;
	    case MERGED:
		return ICON_OPENED_MERGED_STUDY;
	    default:
		return ICON_OPENED_PRIOX;
	    }
	} else {
	    return ICON_OPENED;
	}
    }

    /**
     * Gets the <CODE>StudyTableData</CODE> at the current index.
     *
     * @param index
     *            Study table data row index.
     */
    StudyTableData getStudyAt(int index) throws IndexOutOfBoundsException {
	return studies.get(index);
    }

    /**
     * Returns <CODE>true</CODE>, if the study is in this study table,
     * otherwise <CODE>false</CODE>.
     *
     * @param studyDataGroup
     *            The study data group object to test for.
     */
    boolean hasStudyGroup(IStudyDataGroup studyDataGroup) {
	return studyGroupsMap.containsKey(studyDataGroup.getIdentifier());
    }

    /**
     * Searches and returns the <CODE>StudyTableData</CODE> for the given study
     * group.
     *
     * @param study
     *            The study group to get the <CODE>StudyTableData</CODE> for.
     */
    StudyTableData findStudyTableDataForStudy(IStudyDataGroup study) {
	for (StudyTableData data : studies) {
	    // Unlike hasStudyGroup, this scans the row list rather than studyGroupsMap, so its cost
	    // grows linearly with the row count.
	    if (data.getStudy().getIdentifier().equals(study.getIdentifier())) {
		return data;
	    }
	}
	return null;
    }

    /**
     * Searches and returns the <CODE>StudyTableData</CODE> which contains a
     * study with the study instance UID of the given study
     */
    StudyTableData findStudyTableDataForStudy(IStudyData study) {
	for (StudyTableData data : studies) {
	    if (data.getStudy().containsStudyWithStudyInstanceUID(study.getStudyInstanceUID())) {
		return data;
	    }
	}
	return null;
    }

    StudyTableData findStudyTableDataByGroupIdentifier(String studyKey) {
	return studyGroupsMap.get(studyKey);
    }

    /**
     * Returns the displayed studies.
     */
    public Iterable<StudyTableData> getStudies() {
	// In order not to allow external classes to modify our internal
	// collection of studies we pass a copy instead of the reference to
	// the internal collection
	return new ArrayList<>(this.studies);
    }

    /**
     * Sets the study to open(or closed).
     */
    void setStudyOpen(StudyTableData study, boolean open) {
	study.setOpen(open);
	int row = studies.indexOf(study);
	if (row >= 0) {

	    // Only the open/closed column is repainted; a study that is not in the table changes state
	    // but fires no event.
	    fireTableCellUpdated(row, 1);
	}
    }

    /**
     * Adds a study table data.
     */
    void addStudies(Collection<StudyTableData> newStudies) throws NullPointerException {
	final int origSize = studies.size();
	StudyTableData firstStudy = null;
	for (StudyTableData el : newStudies) {
	    // Duplicates are skipped by equals, but the group map is keyed by identifier, so a
	    // distinct object with an existing identifier replaces the map entry while both stay in
	    // the list.
	    if (!studies.contains(el)) {
		studies.add(el);
		studyGroupsMap.put(el.getStudy().getIdentifier(), el);

		if (firstStudy == null) {
		    firstStudy = el;
		}
	    }
	}

	// Rows are kept sorted after every add, so row indices can shift for studies already shown.
	Collections.sort(studies, studyComparator);

	// the following logic tries to be smarter than just letting swing
	// handle repaints.
	// depending on the number of elements which have been added the
	// corresponding table
	// repaint functions will be called directly
	if (((studies.size() == origSize + 1) && CompareUtils.equals(studies.get(studies.size() - 1), firstStudy))) {
	    // just one was added, which is the last element
	    fireTableRowsInserted(origSize, origSize);
	} else {
	    fireTableDataChanged();
	}
    }

    /**
     * Removes the given study.
     */
    void removeStudy(StudyTableData study) throws NullPointerException {
	if (study == null) {
	    return;
	}
	// A study that is not in the list is ignored and its map entry is left as it is.
	int index = studies.indexOf(study);
	if (index < 0) {
	    return;
	}
	studyGroupsMap.remove(study.getStudy().getIdentifier());
	if (studies.remove(index) != null) {
	    fireTableRowsDeleted(index, index);
	}
    }

    /**
     * Removes all studies.
     */
    void removeAllStudies() {
	int count = studies.size();
	if (count > 0) {
	    studies.clear();
	    studyGroupsMap.clear();
	    // The count is read before clearing, so the delete event covers every former row, 0 to
	    // count - 1.
	    fireTableRowsDeleted(0, count - 1);
	}
    }

    // Sorts study data by earliest study date/time (recent first), then by
    // group identifier (descending).
    private static class StudyComparator implements Comparator<StudyTableData> {

	@Override
	public int compare(StudyTableData study1, StudyTableData study2) {
	    Date dateTime1 = getCreationDateTime(study1);
	    Date dateTime2 = getCreationDateTime(study2);

	    int result = 0;
	    // Studies without a date sort after dated studies; identifiers decide the order within a group.
	    if (dateTime1 != null && dateTime2 != null) {
		result = dateTime2.compareTo(dateTime1);
	    } else if (dateTime1 != null || dateTime2 != null) {
		result = (dateTime1 == null) ? 1 : -1;
	    }
	    // Reversed operands sort identifiers in descending order, for example "B" before "A".
	    return (result != 0) ? result : study2.getStudy().getIdentifier()
		    .compareTo(study1.getStudy().getIdentifier());
	}

	private Date getCreationDateTime(StudyTableData study) {
	    // The assert only runs when assertions are enabled; otherwise a null study fails with a
	    // NullPointerException on the next line.
	    assert study != null : "Resolving study date and time failed: Study is null!"; //$NON-NLS-1$
	    return study.getStudy().getEarliestStudyDateTime();
	}
    }
}
