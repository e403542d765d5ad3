package com.renvorio.pacs.impaxee.glue.script;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.ui.PatientInfoComponent;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.ISnapshot;
import com.renvorio.pacs.impaxee.toptoolbar.TopToolbarPane;
import com.renvorio.pacs.listtext.lta.util.TestScriptHelper;
import com.renvorio.pacs.listtext.lta.util.WaitingUtil;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetLabel;
import com.dordarex.jvision.patinfo.DisplaySetPanel;
import com.dordarex.jvision.patinfo.DisplaySetScrollPane;
import com.dordarex.jvision.patinfo.studies.StudyTable;
import com.dordarex.jvision.patinfo.studies.StudyTablePanel;
import com.dordarex.jvision.vis.TemporaryVisDisplay2;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * This class provides methods to capture the Image area in text and image format for the ImageAutoTest script
 * application. Some of the image capturing requires that JVisionUI runs in ImageAutoTest mode.
 */
public class AutoTestCapture {

	/**
	 * Logs warnings when a capture has no image or a thumbnail cannot be created.
	 */
	private static final ALogger log = ALogger.getLogger(AutoTestCapture.class);

	private static final TestScriptHelper HELPER = new TestScriptHelper();

	/**
	 * The one shared instance. The data type constants reach it through getInstance.
	 */
	private static final AutoTestCapture INSTANCE = new AutoTestCapture();

	private static final char LF = '\n';

	private static final String CDATA_START = "<![CDATA["; //$NON-NLS-1$

	private static final String CDATA_END = "]]>"; //$NON-NLS-1$

	private AutoTestCapture() {
		// singleton
	}

	public static interface ITextAutoTestCaptureDataType {

		void exportToXml(StringBuilder xml);
	}

	/**
	 * Each constant writes its own XML fragment. exportToXml combines several of them into one
	 * document.
	 */
	public static enum AutoTestCaptureDataType implements ITextAutoTestCaptureDataType {

		/** the loaded patients and studies */
		LOADED_DATA {

			@Override
			public void exportToXml(StringBuilder xml) {
				// INSTANCE is set before the enum is accessed
				getInstance().exportLoadedDataToXml(xml);
			}
		},

		/** the current split and sort */
		SPLIT_AND_SORT {

			@Override
			public void exportToXml(StringBuilder xml) {
				// INSTANCE is set before the enum is accessed
				getInstance().exportActiveSplitAndSortToXml(xml);
			}
		},

		/** the current hanging minimal */
		HANGING {

			@Override
			public void exportToXml(StringBuilder xml) {
				// INSTANCE is set before the enum is accessed
				getInstance().exportActiveHangingToXml(xml, false);
			}
		},

		/** the current hanging with detailed info */
		ADVANCED_HANGING {

			@Override
			public void exportToXml(StringBuilder xml) {
				// INSTANCE is set before the enum is accessed
				getInstance().exportActiveHangingToXml(xml, true);
			}
		},

		/**
		 * all loaded hanging sessions of the current patient.
		 * 
		 * @see DataSelectionManager#getCurrentPatient()
		 */
		SESSIONS {

			@Override
			public void exportToXml(StringBuilder xml) {
				// INSTANCE is set before the enum is accessed
				getInstance().exportLoadedSessionsToXml(xml);
			}
		},

		/** the study table. */
		STUDY_TABLE {

			@Override
			public void exportToXml(StringBuilder xml) {
				// INSTANCE is set before the enum is accessed
				getInstance().exportStudyTableToXml(xml);
			}
		}
	}

	/** Extensions of the normal ImageAutoTest capture */
	public static enum ImageAutoTestModeExtension {

		STATUS_ICONS,
		DISPLAY_SET_LABELS,
		STUDY_TABLE,
		PATIENT_INFORMATION
	}

	/**
	 * Returns the singleton instance.
	 */
	public static AutoTestCapture getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates buffered images of all views loaded in all areas.
	 */
	@Deprecated
	public Iterable<BufferedImage> createAllImages() {
		List<BufferedImage> list = new ArrayList<>();
		// Every view on every screen and display is captured, in screen, display and view order.
		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
		for (VisScreen2 screen : screens) {
			List<VisDisplay2> displays = screen.getDisplays();
			for (VisDisplay2 vd : displays) {
				List<Vis2> views = vd.getVisViews();
				for (Vis2 vis : views) {
					list.add(createImage(vis, true));
				}
			}
		}
		return list;
	}

	/**
	 * Creates a buffered image of the frame for the given position.
	 * 
	 * @return the newly created buffered image
	 */
	public BufferedImage createImage(int position) {
		// The view is looked up among the active views by its position.
		return createImage(ImageAreaScriptUtil.getActiveVisViewAt(position), false);
	}

	/**
	 * Creates a buffered image of the given {@link Vis2} display.
	 * 
	 * @return the newly created buffered image
	 */
	private BufferedImage createImage(Vis2 vis, boolean isNullReturnedOnError) {
		// Without both data and a view there is nothing to capture, so this falls through to the
		// warning and the fallback below.
		if (vis.getData() != null && vis.getView() != null) {
			final BufferedImage result = createBufferedImage(vis.getView().getcwidth(), vis.getView().getcheight());
			// The capture runs on the event thread and this call waits for it, so the image is
			// fully drawn before it is returned.
			EventUtil.invokeSynchronous(() -> result.createGraphics().drawImage(vis.getData().captureImage(), 0, 0, null));
			return result;
		}
		log.warn("No image loaded"); //$NON-NLS-1$
		// createAllImages passes true, so an empty view contributes a null entry to its list.
		// createImage(int) passes false and gets a blank transparent image the size of the view
		// instead.
		return isNullReturnedOnError ? null : createBufferedImageFor(vis);
	}

	/**
	 * Create a combined image of the current main frame.
	 * 
	 * @return the newly create combined image.
	 */
	public BufferedImage createCombinedImage() {
		return createCombinedImageInternal(true);
	}

	/**
	 * Create a combined image of the current main frame with the given extensions.
	 * 
	 * @param exts the extensions to include into the image
	 * @return the newly create combined image.
	 */
	public BufferedImage createCombinedImage(Set<ImageAutoTestModeExtension> exts) {
		return createAdvancedCombinedImage(exts);
	}

	/**
	 * Create a combined image of the current main frame. All overlays and status icons are drawn.
	 * 
	 * @return the newly create combined image.
	 * @see #createCombinedImage(Set)
	 */
	public BufferedImage createCombinedImageWithStatusIcons() {
		return createCombinedImageInternal(false);
	}

	/**
	 * Internal method to create a combined image or special displays only.
	 * 
	 * @param paintViewOnly <code>true</code> to draw the content of the displays without any additional image cues (overlays,
	 *        icons, ...)
	 */
	private BufferedImage createCombinedImageInternal(boolean paintViewOnly) {
		final VisDisplay2 activeDisplay = AbstractPDataAction.getCurrentDisplay();
		// A temporary display is captured on its own, with coordinates relative to the display
		// itself, rather than as part of the whole main frame.
		if (activeDisplay instanceof TemporaryVisDisplay2) {
			final BufferedImage result = createBufferedImageFor(activeDisplay);
			final Graphics g = result.createGraphics();
			paintDisplay(activeDisplay.getLocationOnScreen(), new Point(0, 0), g, activeDisplay, paintViewOnly);
			return result;
		}
		final BufferedImage result = createBufferedImageFor(JVision2.getMainFrame());
		final Graphics g = result.createGraphics();
		// The main frame location is the origin here, so every view lands at its offset inside the
		// frame.
		paintCombinedImage(JVision2.getMainFrame().getLocation(), new Point(0, 0), g, paintViewOnly);
		return result;

	}

	private void paintCombinedImage(Point zeroPoint, Point offset, Graphics graphics, boolean paintViewOnly) {
		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
		for (VisScreen2 screen : screens) {
			List<VisDisplay2> displays = screen.getDisplays();
			for (VisDisplay2 vd : displays) {
				paintDisplay(zeroPoint, offset, graphics, vd, paintViewOnly);
			}
		}
	}

	private void paintDisplay(Point zeroPoint, Point offset, Graphics graphics, VisDisplay2 vd, boolean paintViewOnly) {
		List<Vis2> views = vd.getVisViews();
		for (Vis2 vis : views) {
			// Views with no width or height are hidden, and a zero-size area could not be painted
			// anyway, so they are skipped.
			if (vis.getWidth() <= 0 || vis.getHeight() <= 0) { // do not capture hidden components
				continue;
			}
			Point pos = vis.getLocationOnScreen();
			// This converts screen coordinates into image coordinates. For example, a view at
			// screen x 1300 in a frame at x 1280, with offset x 0, is drawn at image x 20.
			int x = pos.x - zeroPoint.x + offset.x;
			int y = pos.y - zeroPoint.y + offset.y;
			if (paintViewOnly) {
				paintToImage(vis, graphics, x, y);
			} else {
				paintVis2ToImage(vis, graphics, x, y);
			}
		}
	}

	/**
	 * Paints the given component at the given offset into the given graphics instance.
	 * 
	 * @param component the component to paint
	 * @param offset the offset on the graphics instance
	 * @param g the graphics instance to paint onto
	 */
	private void paintComponent(Component component, Point offset, final Graphics g) {
		// The translate is undone at the end, so the same Graphics can be reused for several
		// components at different offsets.
		g.translate(offset.x, offset.y);
		g.setColor(Color.BLACK);
		// The component area is filled with black first, so transparent parts of the component
		// show black rather than earlier content or the transparent ARGB background.
		g.fillRect(0, 0, component.getWidth(), component.getHeight());
		EventUtil.invokeSynchronous(() -> component.paintAll(g));
		g.translate(-offset.x, -offset.y);
	}

	/**
	 * Create a combined image of the current main frame with special displays for {@link ImageAutoTestModeExtension}.
	 * 
	 * @return the newly create combined image.
	 */
	public BufferedImage createCombinedImageWithDisplaySetLabels() {
		return createAdvancedCombinedImage(EnumSet.of(ImageAutoTestModeExtension.DISPLAY_SET_LABELS));
	}

	/**
	 * Create a combined image of the current main frame with special displays for {@link ImageAutoTestModeExtension}.
	 * 
	 * @return the newly create combined image.
	 * @see #createAdvancedCombinedImage()
	 */
	public BufferedImage createCombinedImageWithSeriesPalette() {
		return createAdvancedCombinedImage(EnumSet.of(ImageAutoTestModeExtension.DISPLAY_SET_LABELS, ImageAutoTestModeExtension.STUDY_TABLE));
	}

	/**
	 * Create a combined image of the current main frame with special displays for {@link ImageAutoTestModeExtension}.
	 * 
	 * @return the newly create combined image.
	 * @see #createAdvancedCombinedImage()
	 */
	public BufferedImage createAdvancedCombinedImage() {
		return createAdvancedCombinedImage(EnumSet.of(ImageAutoTestModeExtension.DISPLAY_SET_LABELS, ImageAutoTestModeExtension.PATIENT_INFORMATION));
	}

	/**
	 * Create a combined image of the current main frame with special displays for {@link ImageAutoTestModeExtension}.
	 * 
	 * @return the newly create combined image.
	 */
	private BufferedImage createAdvancedCombinedImage(Set<ImageAutoTestModeExtension> extensions) {
		// An empty set falls back to the plain view-only capture with no overlays or icons.
		if (extensions.isEmpty()) {
			return createCombinedImage();
		}

		final boolean isStudiesPanelIncluded = extensions.contains(ImageAutoTestModeExtension.STUDY_TABLE);
		final boolean isPatientInfoIncluded = extensions.contains(ImageAutoTestModeExtension.PATIENT_INFORMATION);
		final boolean areDisplaySetLabelsIncluded = extensions.contains(ImageAutoTestModeExtension.DISPLAY_SET_LABELS);
		final boolean areStatusIconsIncluded = extensions.contains(ImageAutoTestModeExtension.STATUS_ICONS);

		Rectangle bounds = JVision2.getMainFrame().getBounds();
		TopToolbarPane bar = JVision2.getMainFrame().getTopToolbar();
		DisplaySetPanel displaySetPanel = JVision2.getMainFrame().getSeqPanel(0);
		Component seqPanel = displaySetPanel.getSeqPane().getViewport().getView();
		Component studiesPanel = displaySetPanel.getStudiesPanel().getScrollPane().getViewport().getView();
		// The current behaviours are saved first so they can be restored once all painting is
		// finished.
		final int barBehaviour = JVision2.getMainFrame().getTopToolbar().getBehaviour();
		final int paletteBehaviour = JVision2.getMainFrame().getSeriesPalettesBehaviour();

		// switch the top toolbar and the series palettes to a fixed behaviour while capturing
		EventUtil.invokeSynchronous(() -> {
			JVision2.getMainFrame().getTopToolbar().setBehaviour(2);
			JVision2.getMainFrame().setSeriesPalettesBehaviour(2);
		});

		// The panels must have their final size before their sizes are read for the image layout
		// below.
		waitForSeriesPaletteLoaded(isStudiesPanelIncluded);

		Component patientInfo = HELPER.findComponentByName(bar, PatientInfoComponent.getComponentName());
		Component patNameLabel = displaySetPanel.getPatientNameLabel();
		final int maxPatientComponentHeight;
		if (isPatientInfoIncluded) {
			// The patient strip above the image area is as tall as the taller of its two
			// components, and everything else is shifted down by this height.
			maxPatientComponentHeight = Math.max(patientInfo.getHeight(), patNameLabel.getHeight());
		} else {
			maxPatientComponentHeight = 0;
		}

		final int studiesPanelMargin = 5;

		// For example, a frame 1000 pixels high with a 30 pixel patient strip gives an image
		// height of 1030, before any panels are added.
		int imageHeight = bounds.height + maxPatientComponentHeight;

		int imageWidth = bounds.width;
		Point seqPanelOffset = null;
		Point studiesPanelOffset = null;
		// With side palettes, the panels are placed to the right of the frame. Otherwise they are
		// stacked below it.
		if (JVision2.getMainFrame().getPaletteOrientation() == Modes.PaletteOrientation.SIDE) {
			if (areDisplaySetLabelsIncluded) {
				seqPanelOffset = new Point(imageWidth, 0);
				imageHeight = Math.max(seqPanel.getHeight(), imageHeight);
				imageWidth += seqPanel.getWidth();
			}
			if (isStudiesPanelIncluded) {
				// There is a 5 pixel gap before the study panel. With a 1200 wide frame and a 200
				// wide label panel, the study panel starts at x 1405.
				studiesPanelOffset = new Point(imageWidth + studiesPanelMargin, 0);
				imageHeight = Math.max(studiesPanel.getHeight(), imageHeight);
				imageWidth += studiesPanel.getWidth() + studiesPanelMargin;
			}
		} else {
			if (areDisplaySetLabelsIncluded) {
				seqPanelOffset = new Point(0, imageHeight);
				imageHeight += seqPanel.getHeight();
				imageWidth = Math.max(seqPanel.getWidth(), imageWidth);
			}
			if (isStudiesPanelIncluded) {
				// In the stacked layout, the gap sits above the study panel, and the image width
				// becomes the widest of the frame and the panels.
				studiesPanelOffset = new Point(0, imageHeight + studiesPanelMargin);
				imageHeight += studiesPanel.getHeight() + studiesPanelMargin;
				imageWidth = Math.max(studiesPanel.getWidth(), imageWidth);
			}
		}

		// The image size must be fully computed before this point, because anything painted beyond
		// these bounds is clipped.
		final BufferedImage result = createBufferedImage(imageWidth, imageHeight);

		final Graphics g = result.createGraphics();

		if (isPatientInfoIncluded) {
			paintComponent(patientInfo, new Point(0, 0), g);
			// The patient name label is right-aligned to the frame width, so it sits at the top
			// right above the image area.
			paintComponent(patNameLabel, new Point(bounds.width - patNameLabel.getWidth(), 0), g);
		}

		if (isStudiesPanelIncluded) {
			paintComponent(studiesPanel, studiesPanelOffset, g);
		}

		if (areDisplaySetLabelsIncluded) {
			paintComponent(seqPanel, seqPanelOffset, g);
		}

		// The behaviour is switched again before the views are painted. This happens only after
		// the panels are drawn with the fixed behaviour.
		EventUtil.invokeSynchronous(() -> {
			JVision2.getMainFrame().getTopToolbar().setBehaviour(16);
			JVision2.getMainFrame().setSeriesPalettesBehaviour(16);
		});

		EventUtil.invokeSynchronous(() -> {
			Point combImageOffset = new Point(0, maxPatientComponentHeight);
			// add combined images
			paintCombinedImage(bounds.getLocation(), combImageOffset, g, !areStatusIconsIncluded);
			// The saved behaviours are restored last, inside the same event-thread call as the
			// painting.
			JVision2.getMainFrame().setSeriesPalettesBehaviour(paletteBehaviour);
			JVision2.getMainFrame().getTopToolbar().setBehaviour(barBehaviour);
		});

		return result;
	}

	/**
	 * This method ensures that for the components which will be painted <strong>without</strong> rendering their animation (e.g.
	 * the display set labels) the animations are already finished.
	 */
	private static void waitForSeriesPaletteLoaded(boolean isStudiesPanelIncluded) {
		final DisplaySetPanel displaySet = JVision2.getMainFrame().getSeqPanel(0);
		DisplaySetScrollPane seqPane = displaySet.getSeqPane();
		StudyTablePanel studiesPanel = displaySet.getStudiesPanel();
		Component seqPanel = seqPane.getViewport().getView();
		// wait until the animation is started
		WaitingUtil.sleep(WaitingUtil.WaitingType.SERIES_PALETTE_SIZE, 50);
		// wait until the panel do have a valid size (animation has been finished)
		WaitingUtil.waitUntil(() -> {
			// A zero size means the palette is still collapsed or animating. The wait gives up
			// after the given timeout.
			return seqPanel.getWidth() > 0 && seqPanel.getHeight() > 0;
		}, WaitingUtil.WaitingType.SERIES_PALETTE_SIZE, 5000);

		// now wait until the tokens of the display set labels are loaded as well
		List<DisplaySetLabel> labels = seqPane.getDisplaySetLabels();
		for (DisplaySetLabel label : labels) {
			if (isTokenLoaded(label)) {
				continue;
			}
			// The label's token is moved to the front of the fetch queue, so the wait below does
			// not sit behind other pending loads.
			DataManager.getInstance().getFetcher().changeToHigherPriority(label.getTokenOwner(), (byte) 0);
			WaitingUtil.waitUntil(() -> {
				return isTokenLoaded(label);
			}, WaitingUtil.WaitingType.DISPLAY_SET_TOKEN_LOAD, 5000);
		}
		if (isStudiesPanelIncluded) { // wait until the study panel geometry has been finished as well
			// A synchronous call on the event thread returns only after the events already queued
			// have run, which lets the pending study panel layout complete first.
			EventUtil.invokeSynchronous(studiesPanel::getHeight);
		}
	}

	private static boolean isTokenLoaded(DisplaySetLabel label) {
		IDisplaySet displaySet = label.getDisplaySet();
		// A label without a display set, or whose display set is no longer loading, counts as
		// loaded. This keeps the wait from blocking on labels that will never get a final token.
		return displaySet == null || !displaySet.isBeingLoaded() || label.getTToken().getTokenData().isFinalToken();
	}

	/**
	 * Captures only the content of the given component.
	 * 
	 * @param vis the component to paint - can <b>not</b> be <code>null</code>.
	 * @param g the graphics object to paint on
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	private void paintToImage(Vis2 vis, Graphics g, int x, int y) {
		View view = vis.getView();
		if (view == null) {
			return;
		}
		EventUtil.invokeSynchronous(() -> g.drawImage(view.captureImage(), x, y, null));
	}

	/**
	 * Paints the complete {@link Vis2} component.
	 * 
	 * @param vis the component to paint.
	 * @param g the graphics object to paint on
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	private void paintVis2ToImage(Vis2 vis, Graphics g, int x, int y) {
		EventUtil.invokeSynchronous(() -> {
			g.translate(x, y);
			vis.paintAll(g);
			g.translate(-x, -y);
		});
	}

	/**
	 * The image has the component's current size. A zero or negative size cannot be turned into an
	 * image.
	 */
	private BufferedImage createBufferedImageFor(Component component) {
		return createBufferedImage(component.getWidth(), component.getHeight());
	}

	private BufferedImage createBufferedImage(int width, int height) {
		// The ARGB format keeps areas that are not painted transparent.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Creates a image capture of the thumbnail with the given position or <code>null</code> in case of an error.
	 * 
	 * @param position the position of the loaded series, beginning with 0.
	 */
	public BufferedImage createSeriesThumbnails(int position) {
		try {
			// An out-of-range position throws inside the try block, so this method returns null
			// rather than failing.
			DisplaySetLabel thumb = JVision2.getMainFrame().getSeqPanel(0).getSeqPane().getDisplaySetLabels().get(position);
			BufferedImage result = createBufferedImageFor(thumb);
			thumb.paint(result.createGraphics());
			return result;
		} catch (Exception e) {
			log.warn("Error on creating thumbnail capture.", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Exports the given {@link ITextAutoTestCaptureDataType}s to xml.
	 * 
	 * @return the xml string of the given data types
	 */
	public String exportToXml(ITextAutoTestCaptureDataType... types) { // NOSONAR
		final StringBuilder xml = new StringBuilder();
		// A single type is returned without the ImageArea wrapper element. Zero or several types
		// are wrapped.
		if (types.length == 1) {
			types[0].exportToXml(xml);
			return xml.toString();
		}
		xml.append("<ImageArea>"); //$NON-NLS-1$
		xml.append(LF);
		for (ITextAutoTestCaptureDataType type : types) {
			type.exportToXml(xml);
			xml.append(LF);
		}
		xml.append("</ImageArea>"); //$NON-NLS-1$
		return xml.toString();
	}

	/**
	 * Exports the loaded data and the hanging of the current image area into XML format.
	 * 
	 * @return the xml string for the current data of the image area.
	 */
	public String exportImageAreaToXml() {
		return exportToXml(AutoTestCaptureDataType.LOADED_DATA, AutoTestCaptureDataType.HANGING);
	}

	/**
	 * Exports the current mainframe status into xml.
	 * 
	 * @return the xml text
	 */
	public String exportMainFrameToXml() {
		StringBuilder xml = new StringBuilder();
		xml.append("<MainFrame>"); //$NON-NLS-1$
		// Without a main frame, only an empty MainFrame element is written.
		if (JVision2.getMainFrame() != null) {
			xml.append("<state>"); //$NON-NLS-1$
			xml.append(JVision2.getMainFrame().getState());
			xml.append("</state>"); //$NON-NLS-1$
		}
		xml.append("</MainFrame>"); //$NON-NLS-1$
		return xml.toString();
	}

	/**
	 * Exports the loaded data references to xml.
	 * <code>
	 * <data>
	 * 	<patient>
	 * 		<name>TEST^PATIENT</name>
	 * 		<id>TEST0001</id>
	 * 		<studies>
	 * 			<uid>1.2.3.4.5</uid>
	 * 		</studies>
	 * 	</patient>
	 * </data>
	 * </code>
	 * 
	 * @return the xml text
	 */
	public String exportLoadedDataToXml() {
		return exportToXml(AutoTestCaptureDataType.LOADED_DATA);
	}

	private void exportLoadedDataToXml(StringBuilder xml) {
		xml.append("<data>"); //$NON-NLS-1$
		xml.append(LF);

		List<IPatientData> patients = DataManager.getInstance().getPatientDatas();
		// The patients are sorted, so the output order does not depend on load order and can be
		// compared between runs.
		Collections.sort(patients, PatientComparator.getInstance());

		for (IPatientData pat : patients) {
			Attributes dicomObject = pat.getDicomObject();
			xml.append("<patient>"); //$NON-NLS-1$
			xml.append(LF);

			// write the patient name and remove ^^^ at the end of the name
			xml.append("<name>"); //$NON-NLS-1$
			String name = dicomObject.getString(Tag.PatientName);
			// Only one trailing "^^^" is removed. A null name is written as the text "null".
			if (name != null && name.endsWith("^^^")) { //$NON-NLS-1$
				name = name.substring(0, name.length() - "^^^".length()); //$NON-NLS-1$
			}
			xml.append(name);
			xml.append("</name>"); //$NON-NLS-1$
			xml.append(LF);

			// write the patient id together with the issuer id (separated by @)
			xml.append("<id>"); //$NON-NLS-1$
			xml.append(dicomObject.getString(Tag.PatientID));
			String issuer = dicomObject.getString(Tag.IssuerOfPatientID);
			if (issuer != null) {
				// The issuer is appended after an '@' only when it is present, so patients with
				// the same ID but different issuers stay distinct.
				xml.append('@');
				xml.append(issuer);
			}
			xml.append("</id>"); //$NON-NLS-1$
			xml.append(LF);

			// write the studies with only study instance uid
			xml.append("<studies>"); //$NON-NLS-1$
			xml.append(LF);
			// The studies are copied into a new list before sorting, so the patient's own
			// collection is not reordered.
			List<IStudyData> studies = new ArrayList<>(pat.getStudies());
			Collections.sort(studies, StudyComparator.getInstance());
			for (IStudyData study : studies) {
				xml.append("<uid>"); //$NON-NLS-1$
				xml.append(study.getStudyInstanceUID());
				xml.append("</uid>"); //$NON-NLS-1$
				xml.append(LF);
			}
			xml.append("</studies>"); //$NON-NLS-1$
			xml.append(LF);
			xml.append("</patient>"); //$NON-NLS-1$
			xml.append(LF);
		}
		xml.append("</data>"); //$NON-NLS-1$
	}

	/**
	 * Exports the split and sort of the active hanging together with the hanging to XML format. <code>
	 * <splitAndSort>
	 *   <displaySet seriesNumber="1" seriesDescription="Localizer" seriesDate="20100203 093012"/>
	 *   <displaySet seriesNumber="105" seriesDescription="Ankle - Localizer" seriesDate="20100203 094611"/>
	 * </splitAndSort>
	 * </code>
	 * 
	 * @return the xml text
	 */
	public String exportActiveSplitAndSortToXml() {
		return exportToXml(AutoTestCaptureDataType.SPLIT_AND_SORT, AutoTestCaptureDataType.HANGING);
	}

	private void exportActiveSplitAndSortToXml(StringBuilder xml) {
		xml.append("<splitAndSort>"); //$NON-NLS-1$
		// Without an active hanging, an empty splitAndSort element is written.
		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		// add the split and sort
		if (hanging != null) {
			for (IDisplaySet displaySet : hanging.getDisplaySets()) {
				xml.append("<displaySet"); //$NON-NLS-1$
				// The attributes of one object stand in for the whole display set.
				final Attributes dataset = displaySet.getOneObject().getDicomObject();

				final String seriesNumber = dataset.getString(Tag.SeriesNumber);
				if (seriesNumber != null) {
					xml.append(" seriesNumber=\""); //$NON-NLS-1$
					xml.append(seriesNumber);
					xml.append('"');
				}
				final String seriesDescription = dataset.getString(Tag.SeriesDescription);
				if (seriesDescription != null) {
					xml.append(" seriesDescription=\""); //$NON-NLS-1$
					xml.append(seriesDescription);
					xml.append('"');
				}
				final Date seriesDate = dataset.getDate(Tag.SeriesDate);
				if (seriesDate != null) {
					xml.append(" seriesDate=\""); //$NON-NLS-1$
					xml.append(DateTimeUtils.date2String(seriesDate));
					// The time is written only together with a date, separated by a space.
					final Date seriesTime = dataset.getDate(Tag.SeriesTime);
					if (seriesTime != null) {
						xml.append(' ');
						xml.append(DateTimeUtils.time2String(seriesTime));
					}
					xml.append('"');
				}

				xml.append(" />"); //$NON-NLS-1$
			}
		}
		xml.append("</splitAndSort>"); //$NON-NLS-1$
	}

	/**
	 * Exports the active hanging to XML format. <code>
	 * <hanging>
	 *  <name>Hanging</name>
	 *  <snapshot>Snapshot</snapshot>
	 * 	<screen>
	 * 		<display>
	 * 			<view>1.2.3.4.5.6</view>
	 * 		</display>
	 * 	</screen>
	 * </hanging>
	 * </code>
	 * 
	 * @return the xml text
	 */
	public String exportActiveHangingToXml() {
		return exportToXml(AutoTestCaptureDataType.HANGING);
	}

	/**
	 * Exports the active hanging information to XML format. If <code>isAdvanced</code> is <code>true</code> extended hanging
	 * information like a tool tip and an icon name is exported as well. See {@link #exportHangingToXml(StringBuilder, IHanging,
	 * boolean)} for details.
	 * If <code>isAdvanced</code> is <code>false</code> only a minimal set of information is exported.
	 * 
	 * <pre>
	 * <hanging>
	 *   <name>Hanging</name>
	 *   <snapshot>Snapshot</snapshot>
	 *   <screen>
	 *   	<display>
	 *   		<view>1.2.3.4.5.6</view>
	 *     </display>
	 *   </screen>
	 * </hanging>
	 * </pre>
	 * 
	 * @param xml the XML string to add the hanging information to
	 * @param isAdvanced enables extended export.
	 */
	private void exportActiveHangingToXml(StringBuilder xml, boolean isAdvanced) {
		// Line breaks are added only in the advanced format. The minimal format is written on one
		// line.
		final String lineBreak = isAdvanced ? String.valueOf(LF) : ""; //$NON-NLS-1$
		xml.append("<hanging>"); //$NON-NLS-1$
		xml.append(lineBreak);

		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();

		// add the display hanging map and if available the snapshot
		if (hanging != null) {
			exportHangingToXml(xml, hanging, isAdvanced);
		}

		// The snapshot is queried even when no hanging is active.
		ISnapshot snapshot = DataSelectionManager.getInstance().getActiveSnapshot(hanging);
		if (snapshot != null) {
			xml.append("<snapshot>"); //$NON-NLS-1$
			xml.append(snapshot.getName());
			xml.append("</snapshot>"); //$NON-NLS-1$
			xml.append(lineBreak);
		}

		List<VisScreen2> screens;
		// Without a main frame, the export still writes an empty hanging element rather than
		// failing.
		if (JVision2.getMainFrame() == null) {
			screens = Collections.emptyList();
		} else {
			screens = JVision2.getMainFrame().getScreens();
		}
		for (VisScreen2 screen : screens) {
			xml.append("<screen>"); //$NON-NLS-1$
			xml.append(lineBreak);
			List<VisDisplay2> displays = screen.getDisplays();
			for (VisDisplay2 vd : displays) {
				xml.append("<display>"); //$NON-NLS-1$
				xml.append(lineBreak);
				final boolean isUnsavedSecondaryCapture = isUnsavedSecondaryCapture(vd);
				List<Vis2> views = vd.getVisViews();
				for (Vis2 vis : views) {
					xml.append("<view>"); //$NON-NLS-1$
					VisData data = vis.getData();
					if (data != null) {
						IImageInformation ii = data.getImageInformation();
						// Unsaved captures have no stored instance UID to report, so their
						// position in the display set is written instead.
						if (isUnsavedSecondaryCapture) { // describe unsaved captures by their position in the display set
							appendUnsavedSecondaryCaptureDescription(xml, vd, data.getFrameData());
						} else if (ii != null) {
							xml.append(ii.getSOPInstanceUID());
						}
					}
					xml.append("</view>"); //$NON-NLS-1$
					xml.append(lineBreak);
				}
				xml.append("</display>"); //$NON-NLS-1$
				xml.append(lineBreak);
			}
			xml.append("</screen>"); //$NON-NLS-1$
			xml.append(lineBreak);
		}

		xml.append("</hanging>"); //$NON-NLS-1$
		xml.append(lineBreak);
	}

	/**
	 * If <code>useExtendedFormat</code> is <code>true</code> extended hanging information is exported to XML format.
	 * <pre>
	 *   <name>WIP Hanging</name>
	 *   <icon>ImpaxICO.ICO_HANGINGS_SINGLE</icon>
	 *   <toolTip>
	 *   <![CDATA[
	 *   Auto Layout<br/>
	 *   ]]>
	 *   </toolTip>
	 * </pre>
	 */
	private void exportHangingToXml(StringBuilder xml, IHanging hanging, boolean useExtendedFormat) {
		xml.append("<name>"); //$NON-NLS-1$
		xml.append(hanging.getVisibleName());
		xml.append("</name>"); //$NON-NLS-1$
		if (useExtendedFormat) {
			xml.append(LF);
			xml.append("<icon>"); //$NON-NLS-1$
			xml.append(hanging.getIcon());
			xml.append("</icon>"); //$NON-NLS-1$
			xml.append(LF);
			xml.append("<toolTip>"); //$NON-NLS-1$
			xml.append(LF);
			// The tool tip is wrapped in CDATA, so any markup it contains does not break the
			// surrounding XML.
			xml.append(CDATA_START);
			xml.append(LF);
			xml.append(HangingUtil.createToolTip(hanging));
			xml.append(LF);
			xml.append(CDATA_END);
			xml.append(LF);
			xml.append("</toolTip>"); //$NON-NLS-1$
			xml.append(LF);
		}
	}

	/**
	 * Returns true only for a display set that exists and whose secondary capture has not been
	 * saved.
	 */
	private boolean isUnsavedSecondaryCapture(VisDisplay2 vd) {
		IDisplaySet displaySet = vd.getData().getDisplaySet();
		return displaySet != null && !displaySet.isSecondaryCaptureSaved();
	}

	private void appendUnsavedSecondaryCaptureDescription(StringBuilder xml, VisDisplay2 display, IFrameObjectData frameData) {
		xml.append("[Unsaved Secondary Capture"); //$NON-NLS-1$
		IFrameObjectData[] allFrames = display.getData().getDisplaySet().getObjects();
		int index = ArrayUtils.indexOf(allFrames, frameData);
		if (index >= 0) {
			xml.append(" #"); //$NON-NLS-1$
			// The position is 1-based. For example, the third of five objects gives "#3/5". When
			// the frame is not found, only the bracketed label is written.
			xml.append(index + 1);
			xml.append('/');
			xml.append(allFrames.length);
		}
		xml.append(']');
	}

	/**
	 * Exports all loaded hanging sessions of the current patient into xml.
	 */
	private void exportLoadedSessionsToXml(StringBuilder xml) {
		xml.append("<sessions>"); //$NON-NLS-1$
		xml.append(LF);
		IPatientRepresentation patient = DataSelectionManager.getInstance().getCurrentPatient();
		// Without a current patient, an empty sessions element is written.
		if (patient != null) {
			for (IHangingSession session : patient.getSessions()) {
				xml.append("<session>"); //$NON-NLS-1$
				xml.append(LF);
				// Sessions always use the extended format, with the icon and the tool tip.
				exportHangingToXml(xml, session, true);
				xml.append("</session>"); //$NON-NLS-1$
				xml.append(LF);
			}
		}
		xml.append("</sessions>"); //$NON-NLS-1$
		xml.append(LF);
	}

	/**
	 * Exports the current displayed study table to XML string.
	 * <pre>
	 <studyTable>
	 <tr>
	 <td>
	 <![CDATA[A^A Localizer]]>
	 </td>
	 <td>
	 <![CDATA[LCS]]>
	 </td>
	 <td>
	 <![CDATA[4]]>
	 </td>
	 </tr>
	 <tr>
	 <td>
	 <![CDATA[A^A Spine]]>
	 </td>
	 <td>
	 <![CDATA[LCS]]>
	 </td>
	 <td>
	 <![CDATA[31]]>
	 </td>
	 </tr>
	 </studyTable>
	 * </pre>
	 * 
	 * @return the xml string representation of the study table.
	 */
	public String exportStudyTableToXml() {
		return exportToXml(AutoTestCaptureDataType.STUDY_TABLE);
	}

	private void exportStudyTableToXml(StringBuilder xml) {
		final StudyTable table = JVision2.getMainFrame().getSeqPanel(0).getStudyTableController().getStudyTable();
		exportTableToXml(xml, "studyTable", table); //$NON-NLS-1$

	}

	/**
	 * Exports the content of the given table into the xml structure using the given base tag name. The table is exported with all
	 * cells, row by row with a line break at the end of each row.
	 * <pre>
	 * &lt;baseTagName>
	 * 	&lt;tr>
	 * 		&lt;td>
	 *   		<![CDATA[Cell Value]]>
	 *   	&lt;/td>
	 *  &lt;tr/>
	 * &lt;baseTagName/>
	 * </pre>
	 * 
	 * @param xml the {@link StringBuilder} to add the xml information to
	 * @param baseTagName the name of the tag to use
	 * @param table the table
	 */
	private void exportTableToXml(StringBuilder xml, String baseTagName, JTable table) {
		TableModel model = table.getModel();
		xml.append('<').append(baseTagName).append('>');
		xml.append(LF);

		int rowCount = model.getRowCount();
		int columnCount = model.getColumnCount();

		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// Each row and each cell tag ends its own line, so the output can be compared line by
			// line.
			xml.append("<tr>\n"); //$NON-NLS-1$
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				xml.append("<td>\n"); //$NON-NLS-1$
				xml.append(CDATA_START);
				// append the renderer component configured for the cell
				xml.append(table.getCellRenderer(rowIndex, columnIndex).getTableCellRendererComponent(table, model.getValueAt(rowIndex, columnIndex), false, false, rowIndex, columnIndex));
				xml.append(CDATA_END);
				xml.append(LF);
				xml.append("</td>\n"); //$NON-NLS-1$
			}
			xml.append("</tr>\n"); //$NON-NLS-1$
		}

		xml.append("</").append(baseTagName).append('>'); //$NON-NLS-1$
	}
}
