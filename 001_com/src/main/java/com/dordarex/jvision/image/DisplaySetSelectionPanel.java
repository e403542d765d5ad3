/*
 * Shows the display sets of the active hanging grouped by study, with one collapsible row per
 * study that holds a title and a grid of display-set icons. Only studies allowed on the given
 * screen are included. The current study is expanded and every other study is collapsed; a mouse
 * wheel step moves the current study to the previous or next one in hanging order. Releasing the
 * mouse on an icon passes that display set to the selection listener. showAsPopup places the panel
 * in a scroll pane inside a popup menu sized from the sizes each study row records while it is
 * built, and calls postShow after revalidate so the current study is scrolled into view.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.swingx.controls.ArrowIcon;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.overlay.OverlayConfig;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.collections4.OrderedMap;
import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.dcm4che2.data.Tag;

/**
 * Panel of StudyPanel rows stacked by a RowLayout; init fills it once, and the current study key,
 * the ordered map and the wheel handler drive selection after that.
 */
public class DisplaySetSelectionPanel extends JPanel {

	/**
	 * Border colour shown around a display-set icon while the mouse is over it.
	 */
	private static final Color BRIGHT_BLUE = new Color(0xAFC9F0);

	/**
	 * Caps the columns in a study's grid; a study with more display sets wraps onto further
	 * TableLayout rows.
	 */
	private static final int MAX_DISPLAYSETS_PER_ROW = 8;

	/**
	 * Lower bound both for the popup width and for the width used to fit the study title text.
	 */
	private static final int MINIMAL_WIDTH = GUI.getScaledDiagnosticInt(400);

	/**
	 * Gap between study rows; getPreferredPopupSize adds it to its height estimate as well.
	 */
	private static final int VERTICAL_GAP = GUI.getScaledDiagnosticInt(5);

	/**
	 * Joins the study digest and the description in the title and in its tooltip, while ETC marks
	 * a shortened title.
	 */
	private static final String SEPARATOR = " | ";
	private static final String ETC = " ...";

	/**
	 * The studies are stored in the hanging order (using ListOrderedMap) as
	 * currently no better ordering technique is available (most of the time
	 * people want to open the base study anyway).
	 */
	private final OrderedMap<String, StudyPanel> studiesToPanels = new ListOrderedMap<String, StudyPanel>();

	/**
	 * May be null, in which case fireDisplaySetSelected does nothing.
	 */
	private final IDisplaySetSelectionListener listener;

	/**
	 * The same handler is added to this panel and to each StudyPanel, so a wheel step over any row
	 * moves the selection.
	 */
	private final MouseWheelHandler mouseWheelHandler = new MouseWheelHandler();

	/**
	 * Holds the key identifying the currently selected study.
	 */
	private String currentStudyKey = null;

	/**
	 * @see #showAsPopup(MouseEvent, VisDisplay2)
	 */
	DisplaySetSelectionPanel(VisScreen2 screen, IDisplaySet[] displaySets, IDisplaySetSelectionListener listener) {
		this.listener = listener;
		init( screen, displaySets );
		// Added after init, so the study rows already carry their own copy of the handler.
		addMouseWheelListener( mouseWheelHandler );
	}


	/**
	 * Builds the panel from the active hanging's display sets; choosing a display set loads it
	 * into the given display with MANUAL activation and then hides the menu.
	 */
	public static void showAsPopup(final MouseEvent event, final VisDisplay2 display) {
		EventUtil.invoke(new Runnable() {
			@Override
			public void run() {
				// Prepare panel (in particular retrieve display sets ...)
				final JPopupMenu menu = new JPopupMenu();
				final DisplaySetSelectionPanel panel = new DisplaySetSelectionPanel(display.getScreen(), DataSelectionManager.getInstance().getActiveHanging().getSplitAndSortRuntime().getDisplaySets(), new IDisplaySetSelectionListener() {
					@Override
					public void selectionChanged(IDisplaySet displaySet) {
						display.initVisDisplay(displaySet, null, true, ActivationMode.MANUAL);
						menu.setVisible(false);
					}
				});
				// Scrolls vertically only; the width comes from getPreferredPopupSize instead.
				final JComponent p = ComponentFactory.instance.createScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, true, null);
				// as the screen is scrolled automatically, scroll panels should not steal the
				// wheel events (otherwise it would not scroll on 2nd and 3rd screen).
				((JScrollPane)p).setWheelScrollingEnabled(false);
				
				menu.add(p);

				// Given the size of the panel prepared with the list of display sets select an appropriate size
				final int maxHeight = (display.getVisScreen().getSize().height / 2);
				final Dimension dim = panel.getPreferredPopupSize();
				// Keeps the computed width and takes the smaller of the computed height and the
				// cap.
				menu.setPreferredSize(new Dimension(dim.width, Math.min(maxHeight, dim.height)));

				menu.show(event.getComponent(), event.getX(), event.getY());
				menu.revalidate();

				// scrolling the panel must be done *after* the revalidate
				panel.postShow();
			}
		});
	}

	/**
	 * Groups the display sets by study, builds one StudyPanel per study in first-seen order, then
	 * picks which study starts expanded.
	 */
	private void init(VisScreen2 currentScreen, IDisplaySet[] sets) {
		this.studiesToPanels.clear();
		
		// Preserves the order in which studies first appear in the sets array, which is also the
		// order used for wheel navigation.
		final OrderedMap<IStudyData, List<IDisplaySet>> studies = new ListOrderedMap<IStudyData, List<IDisplaySet>>();
		
		int maxPerRow = 1;
		
		for (IDisplaySet displaySet : sets) {
			// only the studies allowed on this screen are shown
			if (!OnlyOneStudyManager.get().isAllowedOnScreen(currentScreen, displaySet.getStudy())) {
				continue;
			}
			
			IStudyData study = displaySet.getStudy();

			List<IDisplaySet> ds = studies.get(study);

			if (ds == null) {
				studies.put(study, ds = new ArrayList<IDisplaySet>());
			}
			ds.add(displaySet);
			
			// Tracks the largest number of display sets in any one study; it starts at 1 so the
			// width below never comes from zero columns.
			if (ds.size() > maxPerRow) {
				maxPerRow = ds.size();
			}
		}

		setLayout(new RowLayout(VERTICAL_GAP));
		
		if (maxPerRow > MAX_DISPLAYSETS_PER_ROW) {
			maxPerRow = MAX_DISPLAYSETS_PER_ROW;
		}
		
		// Example: with a scaled token size of 80 and a largest study of 3 display sets, 3 × 80 =
		// 240 is below MINIMAL_WIDTH, so 400 is used; with 8 or more it is 640.
		final int maxWidth = Math.max(maxPerRow * GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.SEQPANEL.FastSelectionTokenSize.get()), MINIMAL_WIDTH);
		for (Map.Entry<IStudyData, List<IDisplaySet>> entry : studies.entrySet()) {
			final IStudyData study = entry.getKey();
			// Columns per study equal its display-set count capped at 8; 11 display sets give 8
			// columns over two rows, holding 8 and 3.
			final StudyPanel p = new StudyPanel(Math.min(MAX_DISPLAYSETS_PER_ROW, entry.getValue().size()), study, entry.getValue(), maxWidth);
			p.addMouseWheelListener( mouseWheelHandler );
			// Keyed by the study key string, the same key that setCurrentStudy and the wheel
			// navigation work with.
			studiesToPanels.put(study.getKey(), p);
			add(p);
		}

		// -----------------------------------------------------------------
		// select the current study with the following order of priority:
		// -----------------------------------------------------------------
		// 1) the study of the last modified display set
		// 2) the base study of the active hanging
		// 3) the first study
		IStudyData studyToSelect = null;
		
		// 1) the study of the last modified display set
		if (VisData.getLastModified() != null) {
			studyToSelect = VisData.getLastModified().getStudyData();
		}
		else {
			// 2) the base study of the active hanging
			final IHanging activeHanging = DataSelectionManager.getInstance().getActiveHanging();
			if (activeHanging != null) {
				final IStudyContainer container = activeHanging.getStudyContainer();
				if (container != null) {
					studyToSelect = container.getBaseStudy();
				}
			}
		}
		
		// 3) the first study
		if (studyToSelect == null || !studies.containsKey(studyToSelect)) {
			if (!studies.isEmpty()) {
				studyToSelect = studies.keySet().iterator().next();
			}
		}
		
		// Stays null only when no study is shown, so no row is expanded and currentStudyKey
		// remains null.
		if (studyToSelect != null) {
			setCurrentStudy( studyToSelect.getKey() );
		}
	}

	/**
	 * This method computes the popup size depending on the preferred size of the contained components.
	 * 
	 * The size is computed manually rather than letting the layout manager do it ...
	 */
	final Dimension getPreferredPopupSize() {

		Insets insets = getInsets(); 
		int width  = insets.left + insets.right;
		int height = insets.top + insets.bottom;
		
		// Without study rows the size is just the insets.
		if (!studiesToPanels.isEmpty()) {
			// compute the preferred expanded / collapsed panels height
			// as in Layout mode, a prefered size is naturally computed
			final Dimension prefExpandedSize  = new Dimension(0, 0);
			final Dimension prefCollapsedSize = new Dimension(0, 0);
			// Takes the widest and tallest values across all rows, separately for the expanded and
			// the collapsed state, from the sizes each row recorded in its constructor.
			for (StudyPanel panel : studiesToPanels.values()) {
				Dimension expanded = panel.getPreferredExpandedSize();
				Dimension collapsed = panel.getPreferredCollapsedSize();
				
				prefExpandedSize.width = Math.max(prefExpandedSize.width, expanded.width);
				prefExpandedSize.height = Math.max(prefExpandedSize.height, expanded.height);

				prefCollapsedSize.width = Math.max(prefCollapsedSize.width, collapsed.width);
				prefCollapsedSize.height = Math.max(prefCollapsedSize.height, collapsed.height);
			}
			
			// panel width depends on the computed panels width and height (1 panel expanded and 10 panels collapsed)
			width = Math.max(
					width + Math.max(prefCollapsedSize.width, prefExpandedSize.width) + GUI.getScaledDiagnosticInt(20),
					MINIMAL_WIDTH);
			
			// Reserves room for one expanded row plus up to 10 collapsed rows; with 4 studies,
			// zero insets, a gap of 5, an expanded height of 200 and a collapsed height of 20,
			// this gives 3 + 5 + 200 + 25 × 4 = 308, and with 15 studies the count is capped at
			// 10, giving 14 + 5 + 200 + 250 = 469.
			height = height 
					+ (studiesToPanels.size() -1) // vgap
					+ VERTICAL_GAP + prefExpandedSize.height
					+ (prefCollapsedSize.height + VERTICAL_GAP) * Math.min(studiesToPanels.size(), 10);
		}
		
		return new Dimension(width, height);
	}
	
	/**
	 * This method might be called just after the popup is shown, to set the correct position/scroll state.
	 * In particular, the current study is scrolled to visible.
	 */
	final void postShow() {
		// No scrolling when no study is current, because no row exists for a null key.
		final StudyPanel panel = studiesToPanels.get(currentStudyKey);
		if (panel != null) {
			// Deferred once more so the row bounds reflect the layout done after the menu was
			// shown.
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					scrollRectToVisible( panel.getBounds() );
				}
			});
		}
	}
	
	/**
	 * Collapses every row except the one for studyKey, expands that one and scrolls it into view;
	 * a key equal to the current one changes nothing but still revalidates and repaints.
	 */
	private void setCurrentStudy(String studyKey) {
		if (!StringUtils.equals(studyKey, currentStudyKey)) {

			for (Map.Entry<String, StudyPanel> e : studiesToPanels.entrySet()) {
				if (!StringUtils.equals(studyKey, e.getKey())) {
					e.getValue().collapse();
				}
			}

			// Cleared first so a null studyKey leaves no current study.
			currentStudyKey = null;

			if (studyKey != null) {
				currentStudyKey = studyKey;
				// A key with no row keeps currentStudyKey set but expands nothing.
				StudyPanel panel = studiesToPanels.get( currentStudyKey );
				if (panel != null) {
					panel.expand();
					scrollRectToVisible( panel.getBounds() );
				}
			}
		}
		
		// Runs in every case, because expanding and collapsing change the row heights.
		revalidate();
		repaint();
	}

	/**
	 * ListOrderedMap returns null at the first entry, so the wheel stops there instead of wrapping
	 * around.
	 */
	private String getPreviousStudyKey() {
		return studiesToPanels.previousKey( currentStudyKey );
	}

	/**
	 * Returns null at the last entry, which leaves the selection unchanged.
	 */
	private String getNextStudyKey() {
		return studiesToPanels.nextKey( currentStudyKey );
	}

	private void fireDisplaySetSelected(IDisplaySet displaySet) {
		if (listener != null) {
			listener.selectionChanged(displaySet);			
		}
	}

	/**
	 * Callback receiving the display set that was clicked in the panel.
	 */
	public static interface IDisplaySetSelectionListener {
		void selectionChanged(IDisplaySet displaySet);
	}

	/**
	 * Turns wheel steps into study navigation instead of pixel scrolling.
	 */
	private class MouseWheelHandler extends MouseAdapter {

		@Override
		public void mouseWheelMoved(MouseWheelEvent event) {
			try {
				// Only unit scrolling moves the selection; other scroll types are ignored but
				// still consumed.
				if (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					if (Math.abs(event.getWheelRotation()) != 0) {
						// A negative rotation (wheel up) moves back; with studies A, B, C and B
						// current, one step up makes A current.
						String studyKey = event.getWheelRotation() < 0 ? getPreviousStudyKey() : getNextStudyKey();
						if (studyKey != null) {
							setCurrentStudy(studyKey);
						}
					}
				}				
				event.consume();
			}
			catch (Exception e) {
				// Failures are logged and not passed to the caller.
				ALogger.getLogger(DisplaySetSelectionPanel.class).error(null, e);
			}
		}
	}

	/**
	 * This is the panel dedicated to a study acting as a title plus a set of DS icons
	 */
	private class StudyPanel extends JPanel {

		private JLabel titleLabel;
		
		private JComponent indicator;

		private JPanel displaySetsPanel;
		private TableLayout displaySetsLayout;
		/**
		 * Grid cursor for appendDisplaySet, the next free cell as column and row.
		 */
		private int currentColumnIndex = 0;
		private int currentRowIndex = 0;
		/**
		 * Last column index before appendDisplaySet wraps to a new row.
		 */
		private int maxColumnIndex;

		private Icon expandedIcon = null;
		private Icon collapsedIcon = null;

		private Color collapsedBackground = null;
		private Color expandedBackground = null; 
		
		/**
		 * Both sizes are measured once in the constructor, while the row is still expanded, and
		 * read by getPreferredPopupSize.
		 */
		private Dimension prefCollapsedSize = null;
		private Dimension prefExpandedSize = null;
		
		
		public StudyPanel(int maxDisplaySetsPerRow, final IStudyData study, List<IDisplaySet> displaySets, final int maxWidth) {

			displaySetsLayout = new TableLayout();
			displaySetsPanel = ComponentFactory.instance.createPanel(displaySetsLayout);

			// Creates one preferred-size column per allowed display set and a first row;
			// appendDisplaySet adds further rows as needed.
			maxColumnIndex = maxDisplaySetsPerRow -1;
			for (int c=0 ; c<maxDisplaySetsPerRow ; c++) {
				displaySetsLayout.insertColumn(c, TableLayoutConstants.PREFERRED);
			}
			
			displaySetsLayout.insertRow(0, TableLayoutConstants.PREFERRED);
			displaySetsLayout.setVGap(2);
			displaySetsLayout.setHGap(2);

			for (IDisplaySet displaySet : displaySets) {
				appendDisplaySet(displaySet);
			}
			
			final Color color = getPriorColor(study);
			
			final String studyDigest = DisplaySetLabelGroup.getStudyDigest(study);
			final String studyDescription = study.getDicomObject().getString(Tag.StudyDescription);
			
			titleLabel = new JLabel();
			String text = getTitleLabelText(studyDigest, studyDescription, maxWidth);
			
			titleLabel.setText( text );
			// A tooltip is added whenever anything was appended to the digest, whether the full
			// description or an ellipsis.
			if (!text.equals(studyDigest)) {
				titleLabel.setToolTipText(studyDigest + SEPARATOR + studyDescription);
			}
			titleLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent event) {
					if (SwingUtilities.isLeftMouseButton( event )) {
						// Only a single left click selects; double clicks are ignored.
						if (event.getClickCount() <= 1) {
							setCurrentStudy( study.getKey() );
						}
					}
				}
			});
			titleLabel.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
			
			if (color != null) {
				titleLabel.setForeground(color);
			}
			
			expandedBackground = ColorUtils.brighter(UIManager.getColor("color.primary.1"), 0.75f);
			// Captured before the expanded colour below replaces the panel background.
			collapsedBackground = getBackground();
			
			expandedIcon = ArrowIcon.getDownArrowIcon( titleLabel.getForeground() , 
					GUI.getScaledDiagnosticInt(10), 
					GUI.getScaledDiagnosticInt(5));
		
			collapsedIcon = ArrowIcon.getRightArrowIcon( titleLabel.getForeground(), 
					GUI.getScaledDiagnosticInt(6),
					GUI.getScaledDiagnosticInt(12));

			// Rows start out expanded, so the sizes measured below include the icon grid.
			titleLabel.setIcon( expandedIcon );
			setBackground(expandedBackground);

			// A horizontal strut painted in the title colour serves as the side marker and is
			// shown only while the row is expanded.
			indicator = (JComponent)Box.createHorizontalStrut( GUI.getScaledDiagnosticInt(5) );
			indicator.setOpaque(true);
			indicator.setBackground( titleLabel.getForeground() );
			
			JPanel p2 = ComponentFactory.instance.createPanel( new RowLayout());
			p2.setBorder( BorderFactory.createEmptyBorder(0,GUI.getScaledDiagnosticInt(5), 0, GUI.getScaledDiagnosticInt(10)));
			p2.add( titleLabel );
			p2.add( displaySetsPanel );
			
			setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );
			
			add( indicator );
			add( p2 );
			add( Box.createHorizontalGlue() );


			// Includes the title, the icon grid, the indicator and the insets.
			prefExpandedSize  = getPreferredSize();
			prefCollapsedSize = titleLabel.getPreferredSize();

			// The collapsed size is the title label plus the panel insets and the indicator width.
			prefCollapsedSize.width += getInsets().left + getInsets().right 
					+ indicator.getPreferredSize().width;

			prefCollapsedSize.height += getInsets().top + getInsets().bottom;
		}

		/**
		 * Computes the text to display on the study title label depending on the given parameters and available size.<br>
		 * The label is used once to set the text without ellipsis ("..."). Then, depending on the text and available size, the study description is shortened so that the study digest stays displayed. 
		 * 
		 * Side effects: titleLabel.setText() MUST be done with the result of this method.
		 * 
		 * @param studyDigest the text displayed in priority
		 * @param studyDescription the study description displayed if enough size
		 * @param maxWidth the max width available for the label text
		 * 
		 * @return the (possibly truncated) text which can be set on the titleLabel .
		 */
		private String getTitleLabelText(String studyDigest, String studyDescription, final int maxWidth) {
			String result = studyDigest;
			// Sets the digest on the label first, so the label's font is the one used for the
			// measurements below.
			titleLabel.setText( result );
			
			// Measures text with an identity transform, antialiasing and fractional metrics.
			final FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
			final Font font = titleLabel.getFont();
			
			if (studyDescription != null) {
				final int separatorSpace = (int) font.getStringBounds(studyDigest + SEPARATOR, fontRenderContext).getWidth();
				
				// Even the digest and separator exceed the width, so only the ellipsis is
				// appended.
				if (separatorSpace > maxWidth) {
					// too small for anything, add ELLIPSIS and return
					result += ETC;

				}
				else {
					String DESC_SEP = SEPARATOR + studyDescription;
					int descriptionLength = (int) font.getStringBounds(DESC_SEP, fontRenderContext).getWidth();
					int etcLength =  (int) font.getStringBounds(ETC, fontRenderContext).getWidth();
					
					// Width left for the description after the digest, the separator and the
					// ellipsis.
					final double descriptionMaxWidth = maxWidth - separatorSpace - etcLength;
					if (descriptionMaxWidth < descriptionLength) {
						// Grows a prefix of " | description" one character at a time; the first
						// prefix whose width reaches the remaining budget is kept with the
						// ellipsis appended.
						for (int l=SEPARATOR.length() ; l < DESC_SEP.length(); l++) {
	
							String tail = DESC_SEP.substring(0, l);
							int tailLength = (int) font.getStringBounds(tail, fontRenderContext).getWidth();
							
							if (tailLength >= descriptionMaxWidth) {
								// If nothing beyond the separator fits, only the ellipsis follows
								// the digest.
								result += (tail.equals(SEPARATOR)) ? ETC : tail + ETC;
								break;
							}
						}
					}
					else {
						// it fits! Append the study description and return
						result += DESC_SEP;
					}
				}
			}
			
			return result;
		}

		/**
		 * Hides the icon grid and the indicator and switches to the right-arrow icon and the
		 * default background.
		 */
		public void collapse() {
			displaySetsPanel.setVisible( false );
			indicator.setVisible(false);
			titleLabel.setIcon( collapsedIcon );
			
			setBackground(collapsedBackground);
		}
		
		/**
		 * Shows the icon grid and the indicator again with the down-arrow icon and the highlight
		 * background.
		 */
		public void expand() {
			displaySetsPanel.setVisible( true );
			indicator.setVisible(true);
			titleLabel.setIcon( expandedIcon );

			setBackground(expandedBackground );
		}

		public Dimension getPreferredCollapsedSize() {
			return prefCollapsedSize;
		}
		
		public Dimension getPreferredExpandedSize() {
			return prefExpandedSize;
		}

		/**
		 * Places one display-set tile in the next grid cell, starting a new row once the current
		 * one holds maxColumnIndex + 1 tiles.
		 */
		private void appendDisplaySet(final IDisplaySet displaySet) {

			if (currentColumnIndex > maxColumnIndex) {
				currentColumnIndex = 0;
				++currentRowIndex;
				displaySetsLayout.insertRow(currentRowIndex, TableLayoutConstants.PREFERRED);
			}

			// The tile size is read from configuration for each tile and scaled like the other
			// sizes.
			final int displaySetSize = GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.SEQPANEL.FastSelectionTokenSize.get());
			final JComponent component =  DisplaySetLabelUtils.getIcon(displaySet, displaySetSize,
					new DisplaySetLabelUtils.DisplaySetIconFlag[] { DisplaySetLabelUtils.DisplaySetIconFlag.FRAME_COUNT_SHOWN });  

			String toolTipText = DisplaySetLabelUtils.getLabel(displaySet);
			component.setToolTipText(toolTipText);

			component.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent event) {
					component.setBorder( BorderFactory.createLineBorder(BRIGHT_BLUE, 2) );
				}

				@Override
				public void mouseExited(MouseEvent event) {
					component.setBorder( BorderFactory.createEmptyBorder() );
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					fireDisplaySetSelected(displaySet);
				}
			});

			JPanel dsPanel = new JPanel();
			dsPanel.setBorder( BorderFactory.createEmptyBorder() );
			dsPanel.setLayout(new RowLayout(0));
			dsPanel.setBackground( Color.BLACK );

			// A positive line count adds a description label above the icon; zero or less shows
			// the icon alone.
			final int nbLines = (int) Config.impaxee.jvision.SEQPANEL.FastSelectionDescriptionLines.get();
			if (nbLines > 0) {

				String description = displaySet.getOneObject().getDicomObject().getString(Tag.SeriesDescription);
				if (description == null) {
					description = StringUtils.EMPTY;
				}
				// The description is HTML-escaped, so markup characters in it show as plain text
				// while the html wrapper lets long text wrap.
				JLabel descLabel = new JLabel("<html>" + StringEscapeUtils.escapeHtml4(description) + "</html>"); // "html" in order to enforce word wrap
				descLabel.setVerticalAlignment(SwingConstants.TOP);
				descLabel.setToolTipText(toolTipText);
				descLabel.setBorder( BorderFactory.createEmptyBorder() );
				descLabel.setBackground( Color.BLACK );
				descLabel.setForeground( OverlayConfig.mappingColor );

				Font font = descLabel.getFont().deriveFont(((float)GUI.getScaledDiagnosticInt(12)));
				descLabel.setFont( font );

				Color color = getPriorColor(displaySet.getStudy());
				if (color != null) {
					descLabel.setForeground( color );
				}

				FontMetrics fontMetrics = descLabel.getFontMetrics( font );
				// Example: 2 lines with a font height of 15 give 30, so an 80-pixel tile becomes
				// 80 × 110.
				int height = nbLines * fontMetrics.getHeight();

				descLabel.setPreferredSize(new Dimension(displaySetSize, height) );
				dsPanel.setPreferredSize( new Dimension(displaySetSize, displaySetSize + height) );

				dsPanel.add( descLabel );
			}

			dsPanel.add( component );

			// TableLayout takes its cell constraint as the string "column,row".
			displaySetsPanel.add( dsPanel, currentColumnIndex + "," + currentRowIndex);

			currentColumnIndex++;
		}

		/**
		 * Returns the prior-study colour for the study's type in the active hanging, or null to
		 * keep the default colour: when prior colouring is off, when not on a colour monitor, when
		 * no hanging or container exists, for the base study, and for an unknown type.
		 */
		private Color getPriorColor(IStudyData study) {
			if (PriorStudyColoring.useDifferentColorsForPriors && GuiUtil.isOnColorMonitor()) {
				StudyType studyType = StudyType.UNKNOWN;
				final IHanging activeHanging = DataSelectionManager.getInstance().getActiveHanging();
				if (activeHanging != null && activeHanging.getStudyContainer() != null) {
					final IStudyContainer container = activeHanging.getStudyContainer();
					studyType = container.getStudyType(study.getKey());
				}

				// FIRST_PRIOR and MERGED have their own colours, and every other known type except
				// the base study uses the colour for further priors.
				if (studyType != null && !studyType.equals(StudyType.UNKNOWN)) {
					switch (studyType) {
						case UNKNOWN:
						case BASE_STUDY:
							return null;
						case FIRST_PRIOR:
							return PriorStudyColoring.mappingColorPrior1;
						case MERGED:
							return PriorStudyColoring.mappingColorMergedStudies;
						default:
							return PriorStudyColoring.mappingColorPriorX;
					}
				}
			}
			return null;
		}
	}

}
