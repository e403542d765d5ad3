/*
 * Builds one horizontal row for a study: a colored strut, a clickable title, and a grid of
 * display-set thumbnails with a fixed column count, where rows are added as needed. The
 * constructor fills the grid through appendDisplaySet before it measures the preferred sizes, so
 * the collapsed and expanded sizes are captured once and later just returned by the getters.
 * collapse and expand only toggle visibility, icon and background. Each thumbnail gets a mouse
 * handler that selects on release, starts a copy drag on drag, and lights up matching display
 * panels in a monitor overview if one was set through setMonitorOverviewPanel.
 */
package com.dordarex.jvision.image.seriesselection;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.swingx.controls.ArrowIcon;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.OverlayConfig;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;
import com.dordarex.jvision.patinfo.studies.StudyTextHelper;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class StudyPanel extends JPanel {
	/**
	 * Flavor under which thumbnails export their IDisplaySet; DisplaySetTransferable accepts only
	 * this flavor.
	 */
	static final DataFlavor DISPLAY_SET_DATA_FLAVOR = new DataFlavor(IDisplaySet.class, "DisplaySet");
	private static final String SEPARATOR = " | ";
	private static final String ETC = " ...";

	private JLabel titleLabel;
	private JComponent indicator;
	private JPanel displaySetsPanel;
	private TableLayout displaySetsLayout;

	/**
	 * Grid cursor: column and row of the next free cell; maxColumnIndex is columns - 1, the last
	 * column before wrapping.
	 */
	private int currentColumnIndex = 0;
	private int maxColumnIndex;
	private int currentRowIndex = 0;
	private Icon expandedIcon = null;
	private Icon collapsedIcon = null;
	private Color collapsedBackground = null;
	private Color expandedBackground = null;
	private Dimension prefCollapsedSize = null;
	private Dimension prefExpandedSize = null;
	private MonitorOverviewPanel monitorOverviewPanel;
	private FastSeriesSelectionPanel.IDisplaySetSelectionListener displaySetSelectionListener;
	/**
	 * One entry per thumbnail component; highlighting looks entries up by identity of the display
	 * set value.
	 */
	private Map<JComponent, IDisplaySet> componentMap;

	public StudyPanel(int columns, IStudyDataGroup study, List<IDisplaySet> displaySets, int maxTitleWidth,
                      FastSeriesSelectionPanel.IDisplaySetSelectionListener displaySetSelectionListener,
                      FastSeriesSelectionPanel displaySetSelectionPanel) {

		super();

		this.displaySetSelectionListener = displaySetSelectionListener;
		componentMap = new HashMap<JComponent, IDisplaySet>();

		displaySetsLayout = new TableLayout();
		displaySetsPanel = ComponentFactory.instance.createPanel(displaySetsLayout);

		// With columns = 3, maxColumnIndex is 2, so the fourth appended set wraps to row 1.
		maxColumnIndex = columns - 1;
		for (int i=0; i<columns; i++) {
			displaySetsLayout.insertColumn(i, TableLayout.PREFERRED);
		}
		displaySetsLayout.insertRow(0, TableLayout.PREFERRED);
		displaySetsLayout.setVGap(2);
		displaySetsLayout.setHGap(2);

		for (IDisplaySet displaySet: displaySets) {
			appendDisplaySet(displaySet);
		}

		Color priorColor = getPriorColor(study);
		String study_daTi = StudyTextHelper.getStudyDigest(study);
		String studyDescription = study.getGroupDescription();
		// The label must exist before getTitleLabelText runs, because that method reads the
		// label's font.
		titleLabel = ComponentFactory.instance.createLabel("");
		String titleLabelText = getTitleLabelText(study_daTi, studyDescription, maxTitleWidth);
		titleLabel.setText(titleLabelText);
		titleLabel.setToolTipText(StudyTextHelper.createToolTipText(study));
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a single left click switches the current study group; double clicks are
				// ignored.
				if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() <= 1)) {
					displaySetSelectionPanel.setCurrentStudyGroup(study.getIdentifier());
				}
			}
		});
		titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		if (priorColor != null) {
			titleLabel.setForeground(priorColor);
		}

		// Both backgrounds are taken before setBackground below changes this panel: expanded is a
		// 50% blend of the primary color and the default, collapsed is the default itself.
		expandedBackground = ColorUtils.blend(ColorUtils.getPrimary1(), getBackground(), 0.5f);
		collapsedBackground = getBackground();

		// The arrows use the title foreground, so they pick up the prior color set just above.
		expandedIcon = ArrowIcon.getDownArrowIcon(titleLabel.getForeground(), GUI.getScaledDiagnosticInt(10), GUI.getScaledDiagnosticInt(5));
		collapsedIcon = ArrowIcon.getRightArrowIcon(titleLabel.getForeground(), GUI.getScaledDiagnosticInt(6), GUI.getScaledDiagnosticInt(12));

		titleLabel.setIcon(expandedIcon);
		setBackground(expandedBackground);

		// The strut serves as a colored bar in the title color; it must be opaque for its
		// background to paint.
		indicator = (JComponent)Box.createHorizontalStrut(GUI.getScaledDiagnosticInt(5));
		indicator.setOpaque(true);
		indicator.setBackground(titleLabel.getForeground());

		JPanel panel = ComponentFactory.instance.createPanel(new RowLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, GUI.getScaledDiagnosticInt(5), 0, GUI.getScaledDiagnosticInt(10)));
		panel.add(titleLabel);
		panel.add(displaySetsPanel);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(indicator);
		add(panel);
		add(Box.createHorizontalGlue());
		// Measured after all children are added and while still expanded, so it includes the full
		// thumbnail grid.
		prefExpandedSize = this.getPreferredSize();

		// Collapsed size is the title label plus this panel's insets, plus the indicator width
		// added to the width.
		prefCollapsedSize = titleLabel.getPreferredSize();
		prefCollapsedSize.width += getInsets().left + getInsets().right + indicator.getPreferredSize().width;
		prefCollapsedSize.height += getInsets().top + getInsets().bottom;
	}

	/**
	 * Required for highlighting the display panels of the monitor overview
	 */
	void setMonitorOverviewPanel(MonitorOverviewPanel monitorOverviewPanel) {
		this.monitorOverviewPanel = monitorOverviewPanel;
	}

	/**
	 * Starts from the digest and returns it unchanged when the description is null. If the digest
	 * plus separator is already wider than the limit, it returns the digest with " ..." appended.
	 * Otherwise the room for the description is the limit minus that width minus the ellipsis
	 * width; for example, 200 - 120 - 15 leaves 65 px. If the separator plus description fits, it
	 * is appended whole. If not, prefixes are grown one character at a time until one reaches the
	 * room, and that prefix plus the ellipsis is appended.
	 */
	private String getTitleLabelText(String study_daTi, String studyDescription, int maxTitleWidth) {

		String titleLabelText = study_daTi;
		titleLabel.setText(titleLabelText);

		// check if title label text fits into the maximum title width
		FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
		Font font = titleLabel.getFont();
		if (studyDescription != null) {
			// 1st check if study digest plus separator exceeds width
			int studyDaTiBounds = (int)font.getStringBounds(study_daTi + SEPARATOR, fontRenderContext).getWidth();
			if (studyDaTiBounds > maxTitleWidth) {
				titleLabelText = study_daTi + ETC;
			}
			else {
				String studySepDesc = SEPARATOR + studyDescription;
				int studySepDescBounds = (int)font.getStringBounds(studySepDesc, fontRenderContext).getWidth();
				int etcBounds = (int)font.getStringBounds(ETC, fontRenderContext).getWidth();
				double maxStudyDescBounds = maxTitleWidth - studyDaTiBounds - etcBounds;
				if (maxStudyDescBounds < studySepDescBounds) {
					// 2nd if not, cut study description to exactly fit
					for (int i=SEPARATOR.length(); i<studySepDesc.length(); i++) {
						String studySepDescTmp = studySepDesc.substring(0, i);
						int studySepDescTmpBounds = (int)font.getStringBounds(studySepDescTmp, fontRenderContext).getWidth();
						if (studySepDescTmpBounds >= maxStudyDescBounds) {
							// A prefix that is just the separator adds no text, so only the
							// ellipsis follows the digest.
							titleLabelText = study_daTi + ((studySepDescTmp.equals(SEPARATOR)) ? ETC : (studySepDescTmp + ETC));
							return titleLabelText;
						}
					}
				}
				else {
					titleLabelText = study_daTi + studySepDesc;
				}
			}
		} // end if (studyDescription != null)

		return titleLabelText;
	}

	public void collapse() {
		displaySetsPanel.setVisible(false);
		indicator.setVisible(false);
		titleLabel.setIcon(collapsedIcon);
		setBackground(collapsedBackground);
	}

	public void expand() {
		displaySetsPanel.setVisible(true);
		indicator.setVisible(true);
		titleLabel.setIcon(expandedIcon);
		setBackground(expandedBackground);
	}

	public Dimension getPreferredCollapsedSize() {
		return prefCollapsedSize;
	}

	public Dimension getPreferredExpandedSize() {
		return prefExpandedSize;
	}

	/**
	 * Sets or clears the border only on the first map entry whose display set is the same object,
	 * then stops.
	 */
	public void highlightSeriesThumbnail(IDisplaySet displaySet, boolean highlight) {
		for (Map.Entry<JComponent, IDisplaySet> entry : componentMap.entrySet()) {
			if (entry.getValue() == displaySet) {
				JComponent component = entry.getKey();
				if (highlight) {
					// A highlighted thumbnail gets a 2 px border in a brightened variant of the
					// overview's bright highlight color.
					component.setBorder(BorderFactory.createLineBorder(ColorUtils.brighter(MonitorOverviewPanel.BRIGHT_HIGHLIGHT_COLOR, 0.9f), GUI.getScaledDiagnosticInt(2)));
				}
				else {
					component.setBorder(BorderFactory.createEmptyBorder());
				}
				break;
			}
		}
	}

	/**
	 * Clears every thumbnail border, including borders left by mouse hovering.
	 */
	public void removeSeriesThumbnailHighlighting() {
		for (Map.Entry<JComponent, IDisplaySet> entry : componentMap.entrySet()) {
			JComponent component = entry.getKey();
			component.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	private void appendDisplaySet(IDisplaySet displaySet) {
		// adds series icon and handles layout position and series title

		// wrap to the next row if needed
		if (currentColumnIndex > maxColumnIndex) {
			currentColumnIndex = 0;
			++currentRowIndex;
			displaySetsLayout.insertRow(currentRowIndex, TableLayout.PREFERRED);
		}

		// The scaled token size sets the icon size and the width of the title panel.
		final int tokenSize = GUI.getScaledDiagnosticInt((int)Config.impaxee.jvision.SEQPANEL.FastSelectionTokenSize.get());
		// The monitor-position text is passed as a supplier, so DisplaySetLabelUtils computes it
		// by calling getDescription itself rather than receiving a fixed string.
		JComponent displaySetComponent = DisplaySetLabelUtils.getIcon(
				displaySet, tokenSize, () -> getDescription(displaySet),
				new DisplaySetLabelUtils.DisplaySetIconFlag[] { DisplaySetLabelUtils.DisplaySetIconFlag.FRAME_COUNT_SHOWN }
		);
		displaySetComponent.setTransferHandler(new SourceTransferHandler(displaySet));
		String tooltipText = DisplaySetLabelUtils.getLabel(displaySet);
		displaySetComponent.setToolTipText(tooltipText);
		MouseEventsHandler mouseHandler = new MouseEventsHandler(displaySetComponent, displaySet);
		displaySetComponent.addMouseListener(mouseHandler);
		displaySetComponent.addMouseMotionListener(mouseHandler);

		// Registers the thumbnail for highlightSeriesThumbnail and
		// removeSeriesThumbnailHighlighting.
		componentMap.put(displaySetComponent, displaySet);

		// create series title
		JPanel seriesTitlePanel = ComponentFactory.instance.createPanel();
		seriesTitlePanel.setBorder(BorderFactory.createEmptyBorder());
		seriesTitlePanel.setLayout(new RowLayout(0));
		seriesTitlePanel.setBackground(Color.BLACK);

		// A value of zero or less skips the description label, and the title panel then holds only
		// the thumbnail at its default size.
		int numberOfRows = (int)Config.impaxee.jvision.SEQPANEL.FastSelectionDescriptionLines.get();
		if (numberOfRows > 0) {
			// DICOM tag (0008,103E) Series Description
			String seriesDescription = displaySet.getOneObject().getDicomObject().getString(528446);
			if (seriesDescription == null) {
				seriesDescription = "";
			}
			// The description is escaped so that its characters show literally inside the html
			// label.
			JLabel seriesDescLabel = ComponentFactory.instance.createLabel("<html>" + escapeHtml(seriesDescription) + "</html>");
			seriesDescLabel.setVerticalAlignment(SwingConstants.TOP);
			seriesDescLabel.setToolTipText(tooltipText);
			seriesDescLabel.setBorder(BorderFactory.createEmptyBorder());
			seriesDescLabel.setBackground(Color.BLACK);
			seriesDescLabel.setForeground(OverlayConfig.mappingColor);
			Color priorColor = getPriorColor(displaySet.getStudyGroup());
			if (priorColor != null) {
				seriesDescLabel.setForeground(priorColor);
			}
			// Height is lines times the font line height; with 2 lines at 15 px that gives 30, so
			// the panel is tokenSize + 30 tall.
			int labelPreferredHeight = numberOfRows * seriesDescLabel.getFontMetrics(seriesDescLabel.getFont()).getHeight();
			seriesDescLabel.setPreferredSize(new Dimension(tokenSize, labelPreferredHeight));
			seriesTitlePanel.setPreferredSize(new Dimension(tokenSize, tokenSize + labelPreferredHeight));
			seriesTitlePanel.add(seriesDescLabel);
		}
		seriesTitlePanel.add(displaySetComponent);

		// add panel
		displaySetsPanel.add(seriesTitlePanel, currentColumnIndex + "," + currentRowIndex);

		++currentColumnIndex;
	}

	/**
	 * Replaces &, <, >, double and single quotes with entities and copies every other character;
	 * the caller passes an empty string in place of null.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Walks every display of every screen in order, numbering displays 1, 2, ... continuously
	 * across screens. For each display showing this exact display set, it appends the screen's
	 * monitor letter, the number and ", ". A third match appends "..." and returns at once,
	 * keeping the earlier ", ". Otherwise the trailing comma is cut: matches at number 2 on screen
	 * 0 and number 5 on screen 1 give letter(0)+"2, "+letter(1)+"5". With no matches it returns
	 * "".
	 */
	private String getDescription(IDisplaySet displaySet) {
		List<VisScreen2> vScreens = JVision2.getMainFrame().getScreens();
		String returnValue = "";
		int displayIndex = 1;
		int output = 0;
		for (int screenIndex = 0; screenIndex < vScreens.size(); screenIndex++) {
			List<VisDisplay2> vDisplays = vScreens.get(screenIndex).getDisplays();
			for (int displayIterator = 0; displayIterator < vDisplays.size(); displayIterator++) {
				if (displaySet == vDisplays.get(displayIterator).getData().getDisplaySet()) {
					if (output > 1) {
						returnValue += "...";
						return returnValue;
					}
					returnValue += MonitorOverviewPanel.getMonitorLetter(screenIndex) + Integer.toString(displayIndex) + ", ";
					output += 1;
				}
				displayIndex++;
			}
		}
		if (!returnValue.isEmpty()) {
			returnValue = returnValue.substring(0, returnValue.lastIndexOf(','));
		}
		return returnValue;
	}

	/**
	 * Returns null unless prior coloring is enabled and a color monitor is in use. A null or
	 * UNKNOWN type and BASE_STUDY also give null, FIRST_PRIOR and MERGED get their own colors, and
	 * every other type gets the generic prior color. Callers treat null as keeping their default
	 * foreground.
	 */
	private Color getPriorColor(IStudyDataGroup study) {
		Color priorColor = null;
		if (PriorStudyColoring.useDifferentColorsForPriors() && GuiUtil.isOnColorMonitor()) {
			StudyType studyType = StudyType.getStudyGroupTypeByIdentifier(study.getIdentifier());
			if (studyType != null && !studyType.equals(StudyType.UNKNOWN)) {
				switch (studyType) {
					case BASE_STUDY:
						break;
					case UNKNOWN:
						break;
					case FIRST_PRIOR:
						priorColor = PriorStudyColoring.mappingColorPrior1;
						break;
					case MERGED:
						priorColor = PriorStudyColoring.mappingColorMergedStudies;
						break;
					default:
						priorColor = PriorStudyColoring.mappingColorPriorX;
						break;
				}
			}
		}
		return priorColor;
	}

	/**
	 * One handler per thumbnail covers hover borders, selection on release, starting drags and
	 * overview highlighting.
	 */
	private class MouseEventsHandler extends MouseAdapter {
		private JComponent component;
		private IDisplaySet displaySet;
		private boolean mouseDragged = false;

		public MouseEventsHandler(JComponent component, IDisplaySet displaySet) {
			this.component = component;
			this.displaySet = displaySet;
		}

		public void mouseEntered(MouseEvent me) {
			component.setBorder(BorderFactory.createLineBorder(ColorUtils.brighter(MonitorOverviewPanel.HIGHLIGHT_COLOR, 0.8f), GUI.getScaledDiagnosticInt(2)));
			handleDisplayPanelHighlighting(true);
		}

		public void mouseExited(MouseEvent me) {
			component.setBorder(BorderFactory.createEmptyBorder());
			handleDisplayPanelHighlighting(false);
		}

		/**
		 * A release ends either a click or a drag; after a drag it only resets the flag, so a drop
		 * never also selects.
		 */
		public void mouseReleased(MouseEvent me) {
			// selection is only fired if mouse was NOT dragged
			if (mouseDragged) {
				mouseDragged = false;
			}
			else {
				fireDisplaySetSelected(displaySet);
			}
		}

		public void mouseDragged(MouseEvent me) {
			TransferHandler th = component.getTransferHandler();
			if (th != null) {
				// Starts a COPY drag through the thumbnail's SourceTransferHandler and marks the
				// gesture as a drag for mouseReleased.
				th.exportAsDrag(component, me, TransferHandler.COPY);
				mouseDragged = true;
			}
		}

		private void fireDisplaySetSelected(IDisplaySet displaySet) {
			// Without a listener, a selection does nothing.
			if (StudyPanel.this.displaySetSelectionListener != null) {
				StudyPanel.this.displaySetSelectionListener.selectionChanged(displaySet);
			}
		}

		/**
		 * If displays contain current display set, highlight corresponding display panels
		 * when series thumbnail is entered or exited.
		 */
		private void handleDisplayPanelHighlighting(boolean highlight) {
			if (StudyPanel.this.monitorOverviewPanel != null) {
				List<VisScreen2> vScreens = JVision2.getMainFrame().getScreens();
				int displayIndex = 1;
				for (int screenIndex = 0; screenIndex < vScreens.size(); screenIndex++) {
					List<VisDisplay2> vDisplays = vScreens.get(screenIndex).getDisplays();
					for (int displayIterator = 0; displayIterator < vDisplays.size(); displayIterator++) {
						if (vDisplays.get(displayIterator).getData().getDisplaySet() == displaySet) {
							StudyPanel.this.monitorOverviewPanel.highlightDisplayPanel(displayIndex, highlight);
						}
						displayIndex++;
					}
				}
			}
		}

	}

	/**
	 * Offers copy or move, but exportDone is empty, so the thumbnail and its display set stay in
	 * place after any drop.
	 */
	private static class SourceTransferHandler extends TransferHandler {
		/*
		 * part of drag'n'drop functionality
		 */
		private IDisplaySet displaySet;

		public SourceTransferHandler(IDisplaySet displaySet){
			this.displaySet = displaySet;
		}

		public int getSourceActions(JComponent comp){
			return (COPY_OR_MOVE);
		}

		public Transferable createTransferable(JComponent comp) {
			return (new DisplaySetTransferable(displaySet));
		}

		public void exportDone(JComponent comp, Transferable trans, int action) { }
	}

	/**
	 * Carries the display set reference itself; for an unsupported or null flavor, getTransferData
	 * returns null instead of throwing.
	 */
	private static class DisplaySetTransferable implements Transferable {
		private IDisplaySet displaySet;

		public DisplaySetTransferable(IDisplaySet displaySet) {
			this.displaySet = displaySet;
		}

		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] dflavor = { DISPLAY_SET_DATA_FLAVOR };
			return dflavor;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor != null) {
				return flavor.equals(DISPLAY_SET_DATA_FLAVOR);
			}
			return (false);
		}

		public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor != null && flavor.equals(DISPLAY_SET_DATA_FLAVOR)) {
				return displaySet;
			}
			return null;
		}
	}

}
