package com.renvorio.pacs.listtext.lta.thumbnail.plaf;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.thumbnail.AbstractThumbnails;
import com.renvorio.pacs.listtext.lta.thumbnail.Messages;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailFrame;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailLoader;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.layout.RowLayout;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.ArrayUtils;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * UI delegate for AbstractThumbnails. It shows a patient header above a layered pane that holds
 * either the scrolling study panels or a message label.
 */
public class ThumbnailsUI extends ComponentUI {

	/* Static Initialization. ****************************************** */

	/**
	 * Factory method.
	 * 
	 * @param c
	 *            the component to create a UI for.
	 * @return an instance of ThumbnailsUI for the given component
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ThumbnailsUI();
	}

	/* Members. ******************************************************** */

	/** The component to create the UI for. */
	protected AbstractThumbnails thumbnail = null;

	/** The panel to display the name of the current patients. */
	protected JLabel patientLabel = null;
	/** The panel to display a note that no icons are available. */
	protected JLabel noIconsLabel = null;
	/** The panel used for scrolling. */
	protected JScrollPane scrollPane = null;
	/** The panel that holds all thumbnails. */
	protected JPanel thumbnailPanel = null;
	/** The panel used for layering. */
	protected JLayeredPane layeredPane = null;
	/** The panel with all. */
	protected JPanel contentPanel = null;

	/** A list of all (thumbnail) lists managed in this component */
	protected Map<ISeriesInfo, ThumbnailList> lists = new Hashtable<ISeriesInfo, ThumbnailList>();

	/** The listener for preview events. */
	protected ThumbnailListener previewListener = new ThumbnailListener();
	/** The listener for resize events. */
	protected ResizeListener resizeListener = new ResizeListener();
	/** The listener for right-click events. */
	protected PopupListener popupListener = new PopupListener();

	/** The background of the labels. */
	protected Color headerBackground = null;

	/* Construction. *************************************************** */

	/**
	 * Creates an UI.
	 */
	public ThumbnailsUI() {
		super();
	}

	/**
	 * Sets the component to create the UI for.
	 * 
	 * @param c
	 *            the component to create the UI for.
	 */
	@Override
	public void installUI(JComponent c) {
		// Order matters: defaults first, because createPatientLabel reads headerBackground.
		// Components before listeners, because layeredPane must exist. Layout last.
		this.thumbnail = (AbstractThumbnails) c;
		installDefaults();
		createComponents();
		installListeners();
		installLayout();
		initComponents();
	}

	/**
	 * Resets the component to create the UI for.
	 * 
	 * @param c
	 *            the component to reset the UI for.
	 */
	@Override
	public void uninstallUI(JComponent c) {
		// The component reference is cleared last, since uninstallLayout and uninstallListeners
		// still use it.
		uninstallLayout();
		uninstallListeners();
		uninstallDefaults();
		this.thumbnail = null;
	}

	/* Management. ***************************************************** */

	/**
	 * Initializes the default UI settings.
	 */
	public void installDefaults() {
		this.headerBackground = UIManager.getColor("controlShadow");
		if (this.headerBackground == null) {
			this.headerBackground = UIManager.getColor("control");
		}
	}

	/**
	 * Resets the default UI settings.
	 */
	public void uninstallDefaults() {
		this.headerBackground = null;
	}

	/**
	 * Creates all sub components.
	 */
	public void createComponents() {
		this.patientLabel = createPatientLabel();
		this.noIconsLabel = createNoIconsLabel();
		this.layeredPane = new JLayeredPane();
		this.contentPanel = new JPanel();
		// This border is replaced in installLayout.
		this.thumbnailPanel = createScrollablePanel(BorderFactory.createEmptyBorder(5, 1, 5, 1));
		this.scrollPane = createScrollPane(this.thumbnailPanel);
		// Stays hidden until initThumbnails finds at least one study.
		this.scrollPane.setVisible(false);
	}

	/**
	 * Initializes the listeners.
	 */
	public void installListeners() {
		this.thumbnail.addPropertyChangeListener(this.previewListener);
		this.layeredPane.addComponentListener(this.resizeListener);
	}

	/**
	 * Resets the listeners.
	 */
	public void uninstallListeners() {
		this.thumbnail.removePropertyChangeListener(this.previewListener);
		this.layeredPane.removeComponentListener(this.resizeListener);
	}

	/**
	 * Initializes all components.
	 */
	protected void initComponents() {
	}

	/**
	 * Creates and installs the layout of this component.
	 */
	protected void installLayout() {
		this.thumbnailPanel.setLayout(new BoxLayout(this.thumbnailPanel, BoxLayout.Y_AXIS));
		this.thumbnailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The layered pane has no layout manager, so ResizeListener sizes these two children.
		this.layeredPane.add(this.scrollPane);
		this.layeredPane.add(this.noIconsLabel);

		this.layeredPane.setLayer(this.scrollPane, 0);
		// The message label sits on the higher layer so it covers the scroll pane when both are
		// visible.
		this.layeredPane.setLayer(this.noIconsLabel, 1);

		this.contentPanel.setLayout(new BorderLayout(0, 10));
		this.contentPanel.add(this.patientLabel, BorderLayout.NORTH);
		this.contentPanel.add(this.layeredPane, BorderLayout.CENTER);
		this.contentPanel.setBorder(BorderFactory.createLineBorder(this.contentPanel.getBackground().darker()));

		this.thumbnail.setLayout(new BorderLayout());
		this.thumbnail.add(this.contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Removes the layout from this component.
	 */
	public void uninstallLayout() {
		this.thumbnailPanel.removeAll();
		this.layeredPane.removeAll();
		this.contentPanel.removeAll();
		this.thumbnail.removeAll();
	}

	/**
	 * Creates a label with the given label.
	 * 
	 * @param label
	 *            the label
	 * @return a new label
	 */
	protected JLabel createLabel(String label) {
		JLabel l = new JLabel();
		if (label != null) {
			l.setText(label);
		}
		return l;
	}

	/**
	 * Creates a styled label to indicate that no icons are available.
	 * 
	 * @return a new label
	 */
	protected JLabel createNoIconsLabel() {
		JLabel label = SwingUtilities2.createLabel(
				getNoThumbnailsAvailableText(), null, null, null);
		label.setVerticalAlignment(JLabel.CENTER);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setOpaque(true);
		return label;
	}

	/**
	 * Creates a styled label for the patient name.
	 * 
	 * @return a new label
	 */
	protected JLabel createPatientLabel() {
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		label.setBackground(this.headerBackground);
		return label;
	}

	/**
	 * Creates a scrollable panel.
	 * 
	 * @param border
	 *            the border for the panel
	 * @return a scrollable panel
	 */
	protected JPanel createScrollablePanel(Border border) {
		JPanel scrollablePanel = new ScrollablePanel();
		scrollablePanel.setOpaque(false);
		scrollablePanel.setBorder(border);
		return scrollablePanel;
	}

	/**
	 * A panel that displays the thumbnails in a scrollable area, tracking the
	 * viewport width.
	 */
	private class ScrollablePanel extends JPanel implements Scrollable {

		public ScrollablePanel() {
			super();
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// One scroll unit is one icon height, and one block is five icon heights.
			return ThumbnailLoader.MAX_ICON_HEIGHT;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 5 * ThumbnailLoader.MAX_ICON_HEIGHT;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// Tracking the viewport width makes the rows wrap instead of scrolling horizontally.
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}
	}

	/**
	 * Creates a scroll pane for the given component.
	 * 
	 * @param view
	 *            the view component
	 * @return a scroll pane
	 */
	protected JScrollPane createScrollPane(Component view) {
		return SwingUtilities2.createScrollPane(view, 20, 30, true, false);
	}

	/**
	 * Creates the panel for a study.
	 * 
	 * @return a new thumbnailPanel for a study
	 */
	protected StudyThumbnailsPanel createStudyThumbnailsPanel(IStudyInfo study, Collection<ISeriesInfo> series) {
		return new StudyThumbnailsPanel(study, series, true);
	}

	/**
	 * Display the thumbnails.
	 */
	private void showThumbnails() {
		this.noIconsLabel.setVisible(false);
		this.scrollPane.setVisible(true);
		this.layeredPane.revalidate();
		this.layeredPane.repaint();
	}

	/**
	 * Hide the thumbnails and show a message instead.
	 * 
	 * @param initializing
	 *            <code>true</code> if the loading message should be shown
	 *            instead of the message that no thumbnails are available
	 */
	private void hideThumbnails(boolean initializing) {
		this.noIconsLabel.setText(
				initializing ? getInitializingThumbnailsText() : getNoThumbnailsAvailableText());
		this.scrollPane.setVisible(false);
		this.noIconsLabel.setVisible(true);
		this.layeredPane.revalidate();
		this.layeredPane.repaint();
	}

	/**
	 * Get the according message.
	 * 
	 * @return the message
	 */
	private String getNoThumbnailsAvailableText() {
		return Messages.getString("ThumbnailsUI.NoThumbnailsAvailable");
	}

	/**
	 * Get the according message.
	 * 
	 * @return the message
	 */
	private String getInitializingThumbnailsText() {
		return Messages.getString("ThumbnailsUI.Loading");
	}

	/**
	 * Update the patient.
	 */
	private void updatePatient() {
		Collection<IPatientInfo> patients = this.thumbnail.getPatients();
		if (patients != null && !patients.isEmpty()) {
			// One patient shows the name, several show a count, and none or null shows the no-data
			// text.
			if (patients.size() == 1) {
				IPatientInfo patInfo = patients.iterator().next();
				PersonName name = null;
				if (patInfo != null) {
					// The name is parsed leniently, so a malformed PatientName still yields a
					// label.
					name = new PersonName(patInfo.getAttributes().getString(Tag.PatientName), true);
				}
				this.patientLabel.setText(name != null ? PersonNameUtilities.personNameToHRShort(name) : Messages.getString("ThumbnailsUI.NoPatientDataAvailable"));
			} else {
				this.patientLabel.setText(patients.size() + " " + Messages.getString("ThumbnailsUI.PatientsSelected"));
			}
		} else {
			this.patientLabel.setText(Messages.getString("ThumbnailsUI.NoPatientDataAvailable"));
		}
		this.patientLabel.revalidate();
		this.patientLabel.repaint();
	}

	/**
	 * Reset this thumbnail.
	 */
	private void reset(boolean initializing) {
		// Old lists lose the popup listener and are disposed before the map is cleared, so no
		// stale list keeps reacting.
		for (ThumbnailList list : this.lists.values()) {
			list.removeMouseListener(this.popupListener);
			list.dispose();
		}
		this.lists.clear();
		this.thumbnailPanel.removeAll();
		// Scrolls back to the top for the next load.
		this.thumbnailPanel.scrollRectToVisible(new Rectangle(new Point(0, 0)));
		updatePatient();
		hideThumbnails(initializing);
		this.thumbnail.revalidate();
		this.thumbnail.repaint();
	}

	/**
	 * Initializes study panel.
	 */
	private void initThumbnails() {
		Collection<IStudyInfo> studies = this.thumbnail.getStudies();
		if (studies != null && !studies.isEmpty()) {
			for (IStudyInfo study : studies) {
				Collection<ISeriesInfo> seriesList = this.thumbnail.getSeries(study);
				// Each series list must be in lists before createStudyThumbnailsPanel runs,
				// because StudyThumbnailsPanel looks its lists up by series.
				for (ISeriesInfo series : seriesList) {
					Collection<ThumbnailFrame> frames = this.thumbnail.getFrames(series);
					ThumbnailListModel thumbnailListModel = new ThumbnailListModel(series, frames);
					ThumbnailList thumbnailList = new ThumbnailList(thumbnailListModel, this.thumbnail, this.thumbnail.createTransferHandler());
					thumbnailList.addMouseListener(this.popupListener);
					thumbnailList.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					lists.put(series, thumbnailList);
				}
				this.thumbnailPanel.add(createStudyThumbnailsPanel(study, seriesList));
			}
			updatePatient();
			showThumbnails();
		} else {
			// No studies switches to the no-thumbnails message rather than the loading one.
			reset(false);
		}
	}

	/**
	 * Handles a popup request by visualizing a GUI.
	 * 
	 * @param source
	 *            the component the request came from
	 * @param x
	 *            the x position
	 * @param y
	 *            the y position
	 */
	private void handlePopupRequest(Component source, int x, int y) {
		// Collects the selection of every list, not just the clicked one. An object appears once
		// per selected frame. Frame numbers are grouped per object key into a BitSet, and frames
		// without a number add only the object.
		ArrayList<IDataInfo> selObjects = new ArrayList<IDataInfo>();
		Map<String, BitSet> selFrames = new HashMap<String, BitSet>();
		for (ThumbnailList thumbnailList : this.lists.values()) {
			List<ThumbnailFrame> selectedFrames = thumbnailList.getSelectedThumbnailFrames();
			if (selectedFrames != null) {
				for (ThumbnailFrame frame : selectedFrames) {
					IObjectInfo obj = frame.getObject();
					selObjects.add(obj);
					Integer frameNumber = frame.getFrameNumber();
					if (frameNumber != null) {
						String key = obj.getKey();
						BitSet frames = selFrames.get(key);
						if (frames == null) {
							frames = new BitSet();
							selFrames.put(key, frames);
						}
						frames.set(frameNumber.intValue());
					}
				}
			}
		}
		// No popup is shown when nothing is selected.
		if (!selObjects.isEmpty()) {
			this.thumbnail.handlePopup(selObjects, selFrames, source, x, y);
		}
	}

	/* Listeners and Events. ******************************************* */

	/**
	 * Resizes the label and the scroll pane to the size of the layered pane.
	 */
	private class ResizeListener extends ComponentAdapter {

		@Override
		public void componentResized(ComponentEvent e) {
			if (e.getSource() == ThumbnailsUI.this.layeredPane) {
				Insets insets = ThumbnailsUI.this.layeredPane.getInsets();
				// Children are sized to the area inside the insets, since the pane has no layout
				// manager.
				int width = ThumbnailsUI.this.layeredPane.getWidth() - insets.left - insets.right;
				int height = ThumbnailsUI.this.layeredPane.getHeight() - insets.top - insets.bottom;
				ThumbnailsUI.this.noIconsLabel.setSize(width, height);
				ThumbnailsUI.this.scrollPane.setSize(width, height);
				ThumbnailsUI.this.layeredPane.revalidate();
				ThumbnailsUI.this.layeredPane.repaint();
			}
		}
	}

	private class ThumbnailListener implements PropertyChangeListener {

		public ThumbnailListener() {
			super();
		}

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			String name = e.getPropertyName();
			// RESET and INITIALIZATION_FINISHED are queued with invoke. INITIALIZATION_STARTED
			// uses invokeSynchronous, and any exception it throws is ignored.
			if ("RESET".equals(name)) {
				EventUtil.invoke(new Runnable() {
					@Override
					public void run() {
						ThumbnailsUI.this.reset(false);
					}
				});
			} else if ("INITIALIZATION_STARTED".equals(name)) {
				try {
					EventUtil.invokeSynchronous(new Runnable() {
						@Override
						public void run() {
							ThumbnailsUI.this.reset(true);
						}
					});
				} catch (Exception ex) {
				}
			} else if ("INITIALIZATION_FINISHED".equals(name)) {
				EventUtil.invoke(new Runnable() {
					@Override
					public void run() {
						ThumbnailsUI.this.initThumbnails();
					}
				});
			}
		}
	}

	private class PopupListener extends MouseAdapter {

		public PopupListener() {
			super();
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// A right-click outside the current selection selects the clicked cell first. A
			// right-click inside keeps a multi-selection for the popup.
			if (e.getButton() == MouseEvent.BUTTON3) {
				// The cast holds because this listener is only added to ThumbnailList instances in
				// initThumbnails.
				ThumbnailList component = (ThumbnailList) e.getComponent();
				boolean isClickInsideSelection = ArrayUtils.contains(component.getSelectedIndices(), component.locationToIndex(e.getPoint()));
				if (!isClickInsideSelection) {
					component.setSelectedIndex(component.locationToIndex(e.getPoint()));
				}
				ThumbnailsUI.this.handlePopupRequest(component, e.getX(), e.getY());
			}
		}
	}

	// ===========================================================
	// Inner Classes
	// ===========================================================

	public class StudyThumbnailsPanel extends JPanel {

		// ===========================================================
		// Fields
		// ===========================================================

		private IStudyInfo study;
		/**
		 * Both study and series are cleared once used, so the panel keeps neither reference.
		 */
		private Collection<ISeriesInfo> series;

		private JLabel studyLabel;
		private JPanel thumbnailPanel;

		private boolean showStudyInfo;

		// ===========================================================
		// Constructors
		// ===========================================================

		public StudyThumbnailsPanel(IStudyInfo study, Collection<ISeriesInfo> series, boolean showStudyInfo) {
			this.study = study;
			this.series = series;
			this.showStudyInfo = showStudyInfo;
			createComponents();
			initComponents();
			installLayout();
		}

		// ===========================================================
		// Methods
		// ===========================================================

		private void createComponents() {
			this.studyLabel = new JLabel();
			this.studyLabel.setHorizontalTextPosition(JLabel.LEADING);
			this.thumbnailPanel = new JPanel();
		}

		private void initComponents() {
			StringBuilder sbuf = new StringBuilder();
			sbuf.append("<html>");
			if (this.study == null) {
				sbuf.append(Messages.getString("Thumbnails.NoStudyDataAvailable"));
			} else {
				sbuf.append(Messages.getString("Thumbnails.Study"));
				Date studyDate = this.study.getDate(Tag.StudyDate);
				if (studyDate != null) {
					sbuf.append(' ');
					sbuf.append(Messages.getString("Thumbnails.from"));
					sbuf.append(' ');
					sbuf.append(DateTimeUtils.date2String(studyDate));
				}
			}
			sbuf.append("</html>");
			this.studyLabel.setText(sbuf.toString());
			// The text is built even when hidden. study is nulled only after the label text has
			// been built from it.
			this.studyLabel.setVisible(this.showStudyInfo);

			this.study = null;
		}

		private void installLayout() {
			if (this.series != null) {
				this.thumbnailPanel.setLayout(new RowLayout(2));
				for (Iterator<ISeriesInfo> seriesIterator = this.series.iterator(); seriesIterator.hasNext();) {
					ThumbnailList list = lists.get(seriesIterator.next());
					if (list != null) {
						this.thumbnailPanel.add(list);
					}
					// Separators go only between series, never after the last, and also follow a
					// series that has no list.
					if (seriesIterator.hasNext()) {
						this.thumbnailPanel.add(new JSeparator2());
					}
				}
			}

			setLayout(new BorderLayout(0, 10));
			add(this.studyLabel, BorderLayout.NORTH);
			add(this.thumbnailPanel, BorderLayout.CENTER);

			this.series = null;
		}
	}
}
