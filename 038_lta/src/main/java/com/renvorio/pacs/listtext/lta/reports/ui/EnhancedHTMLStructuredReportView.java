/*
 * Shows a DICOM structured report as HTML in a JEditorPane, with a side panel of thumbnails for
 * the objects it references. The report dataset is written to XML with dcm4che's SAXWriter and
 * transformed by one static XSL-T transformer into HTML. A chain of string passes then replaces
 * placeholder tokens and custom marker tags with localized labels, formatted dates, times and
 * names, and anchor links. Conversion runs as a background task, and its result is applied through
 * EventUtil.invoke, which releases a latch that waitUntilRendered waits on. Each link carries a
 * random id that keys one of three reference maps; clicking it either selects another report in
 * the reports view or resolves the referenced objects and loads their thumbnails asynchronously.
 * getAWTRootComponent must run first, because init(IReport), getPrintComponent and the hyperlink
 * handlers use the components it builds.
 */
package com.renvorio.pacs.listtext.lta.reports.ui;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.background.BackgroundTaskEngineFactory;
import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.background.IScheduledBackgroundTask;
import com.renvorio.pacs.base.swing.busylabel.JXBusyLabel;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferable;
import com.renvorio.pacs.data.shared.icon.DefaultIconFactory;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedWaveform;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.type.CompletionFlag;
import com.renvorio.pacs.listtext.dicomobject.type.VerificationFlag;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.util.DataFinderUtilities;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;
import com.renvorio.pacs.listtext.lta.util.imageobject.IImageObjectLoader;
import com.renvorio.pacs.listtext.lta.util.imageobject.IImageObjectLoaderListener;
import com.renvorio.pacs.listtext.lta.util.imageobject.ImageObjectLoaderProviderFactory;
import com.renvorio.pacs.listtext.swingx.controls.IPopupWindowClosingCallback;
import com.renvorio.pacs.listtext.swingx.controls.PopupWindow;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.listtext.swingx.layout.GridLayout2;
import com.renvorio.pacs.listtext.swingx.plaf.NiceTheme;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DatePrecision;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.SAXWriter;
import org.dcm4che3.util.DateUtils;
import org.dcm4che3.util.UIDUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Renders structured reports as enhanced HTML and shows referenced images in a side panel.
 */
public class EnhancedHTMLStructuredReportView implements IReportView {
	private static final ALogger logger = ALogger.getLogger(EnhancedHTMLStructuredReportView.class);

	/**
	 * Shared by every call to the time and datetime parsers, including calls from the static
	 * post-processing methods; dcm4che records the precision it finds in this object, and nothing
	 * here reads it back.
	 */
	private static final DatePrecision PERFECT_PRECISION = new DatePrecision();

	/**
	 * Returned by getReportViewType as the identifier of this kind of report view.
	 */
	public static final String SR_VIEW_TYPE = "ENHANCED_HTML"; //$NON-NLS-1$

	/**
	 * The report types that can be displayed  
	 */
	private static final ReportType[] SUPPORTED_REPORT_TYPES = { ReportType.StructuredReport,
			ReportType.OrbisReport,
			ReportType.DoseReport,
			ReportType.ElectronicFilmPresentation };

	/**
	 * Location of the XSL-T stylesheet used for transforming the SR document
	 */
	private static final String STYLESHEET = "/SRToEnhancedHtml.xslt"; //$NON-NLS-1$

	/**
	 * Edge length of a requested thumbnail, scaled by GUI for the display; it is also the fixed
	 * height of the side panel set in installLayout.
	 */
	private static final int IMG_DIM = GUI.getScaledInt(128);

	/**
	 * Used both as the declared XML encoding and to decode the serialized bytes in convertSRToXML,
	 * so the two must stay the same for the XML string to round-trip.
	 */
	private static final Charset processingCharset = StandardCharsets.UTF_8;

	/**
	 * Enclosing reports view; null with the no-argument constructor, in which case
	 * findLinkedReport returns null and findSource skips its study fallback.
	 */
	private IReportsView view;

	/**
	 * Report currently shown; DisplayReport.run compares against this field by identity to drop
	 * results that belong to a report already replaced.
	 */
	private IReport report;

	/**
	 * Handle of the pending background rendering; init(IReport) cancels it before starting a new
	 * one, and DisplayReport.run clears it when done.
	 */
	private IScheduledBackgroundTask initTask = null;

	/**
	 * One latch per init(IReport), counted down once when that report's HTML has been applied; it
	 * stays null until the first init, which makes waitUntilRendered throw.
	 */
	private CountDownLatch loading = null;

	/**
	 * Read once from configuration in the constructor; combined with the report type for each
	 * transform in convertSRToHTML.
	 */
	private boolean reducedView;

	/**
	 * Code values handed to the stylesheet, but only by the instance whose call actually creates
	 * the shared transformer.
	 */
	private Collection<String> filteredCodeValues;

	/** Map of <LINK-ID, referenced images> */
	private Map<Integer, List<SRReferencedImage>> refImageMap = new Hashtable<>();

	/**
	 * Map of <LINK-ID, referenced composite reports>
	 */
	private Map<Integer, List<ReferencedSOP>> refCompositeMap = new Hashtable<>();

	/**
	 * Map of <LINK-ID, referenced waveforms>
	 */
	private Map<Integer, List<ReferencedWaveform>> refWaveformMap = new Hashtable<>();

	// GUI //

	private Cancelable imgLoadingCancelable;

	/**
	 * One listener reused for every load; its cancelled flag tells a load that has been superseded
	 * not to add its images.
	 */
	private ImageObjectLoaderListener imgLoadingListener = new ImageObjectLoaderListener();

	/**
	 * Attached to imagesLayerPane in installLayout to size its two stacked children.
	 */
	private ResizeListener resizeListener = new ResizeListener();

	/**
	 * Attached to htmlView in createComponents; it removes itself after the second resize.
	 */
	private HtmlViewResizeListener htmlViewResizeListener = new HtmlViewResizeListener();

	/**
	 * Root panel returned by getAWTRootComponent; its being null is how that method tells the
	 * components have not been built yet.
	 */
	private JPanel contentView;

	private JPanel imagesView;

	private JEditorPane htmlView;

	/**
	 * Stacks the loading label above the thumbnail scroll pane; having no layout manager, it
	 * relies on ResizeListener to size them.
	 */
	private JLayeredPane imagesLayerPane;

	private JPanel imagesPanel;

	private JXBusyLabel imagesLoadingLabel;

	private JScrollPane htmlPanelScp;

	private JScrollPane imagesPanelScp;

	/**
	 * Guards only the creation of the shared transformer; running a transform synchronizes on the
	 * transformer instance instead.
	 */
	private static final Object transformerLock = new Object();

	/**
	 * Shared by all instances; volatile so the unlocked null check in initTransformer sees a
	 * transformer created on another thread.
	 */
	private static volatile Transformer transformer = null;

	/**
	 * Constructor
	 * 
	 * @param view
	 *            the reports view
	 * @param report
	 *            the report to render
	 */
	public EnhancedHTMLStructuredReportView(IReportsView view, IReport report) {
		// Configuration is read here, but no Swing component is built until getAWTRootComponent is
		// called.
		this.view = view;
		this.reducedView = isReducedViewEnabled();
		this.filteredCodeValues = getReducedViewFilteredCodeValues();
		this.report = report;
	}

	/**
	 * Constructor
	 */
	public EnhancedHTMLStructuredReportView() {
		// Leaves view and report null; a report is supplied later through init(IReport).
		this(null, null);
	}

	public String getReportViewType() {
		// Identifies this view type; the same constant a caller can compare against SR_VIEW_TYPE.
		return SR_VIEW_TYPE;
	}

	public boolean isReportTypeSupported(ReportType rtype) {
		// Delegates to the static check so instances and callers without an instance agree on the
		// supported types.
		return supportsReport(rtype);
	}

	/**
	 * Initialize GUI components
	 */
	private synchronized void init() {
		// Order matters: components must exist before installLayout arranges them and before
		// init(report) clears and fills them. init(report) queues the background rendering, and
		// initTransformer(true) only warms the shared transformer on a separate thread; the
		// rendering calls initTransformer(false) itself, so whichever runs first creates it.
		createComponents();
		installLayout();
		init(report);
		initTransformer(true);
	}

	public synchronized Component getAWTRootComponent() {
		// Synchronized with init so two concurrent first callers cannot build the component tree
		// twice.
		if (contentView == null) {
			init();
		}
		return contentView;
	}

	public boolean isPrintSupported() {
		return true;
	}

	public JComponent getPrintComponent() {
		// Converts the report again, synchronously on the calling thread, into a separate pane
		// sized like htmlView, so htmlView must already exist. Because post-processing runs again,
		// fresh entries with new link ids are added to the reference maps; the printed pane's
		// links resolve through those entries.
		JEditorPane printView = createHtmlView();
		printView.setSize(htmlView.getSize());
		// Black text for printing, overriding any skin foreground set in createHtmlView.
		printView.setForeground(Color.BLACK);
		initHtmlViewImpl(printView, convertHTMLtoEHTML(report, convertSRToHTML(report)));
		return printView;
	}

	@Override
	public IReport getReport() {
		return report;
	}

	/**
	 * Checks if the given item can be displayed by the structured report view.
	 * 
	 * @param rtype
	 *            the object to be displayed.
	 * @return <code>true</code>, if it can be displayed, <code>false</code> otherwise.
	 */
	public static boolean supportsReport(ReportType rtype) {
		// Linear search over the four supported types; a null type yields false.
		return Arrays.asList(SUPPORTED_REPORT_TYPES).contains(rtype);
	}

	/**
	 * Requires the components built by getAWTRootComponent, because initComponents writes to
	 * htmlView and the image panels.
	 */
	public void init(IReport rep) {
		// Clear initial data
		this.refImageMap.clear();
		// Clearing the maps before the new report is rendered means link ids produced for the
		// previous report no longer resolve; clicking such a link hides the side panel.
		this.refCompositeMap.clear();
		this.refWaveformMap.clear();
		// Set new report
		this.report = rep;
		// Cancel initialization background task
		if (this.initTask != null) {
			// A cancelled task would still be dropped in DisplayReport.run, because the report
			// field no longer matches its report.
			this.initTask.cancel();
			this.initTask = null;
		}
		// A fresh latch for the new report; a caller of waitUntilRendered waits on whichever latch
		// existed when it called.
		loading = new CountDownLatch(1);
		// Initialize components
		initComponents();
	}

	private boolean isReducedViewEnabled() {
		// Any exception while reading, such as a missing key, makes the reduced view the default.
		final String PATH = "listtext.lta.textarea.structuredreport.reducedView"; //$NON-NLS-1$
		try {
			return ConfigurationProviderFactory.getConfig().getBoolean(PATH);
		} catch (Exception e) {
			logger.warn("Reading configuration setting for listtext.lta.textarea.structuredreport.reducedView failed! Use default: true"); //$NON-NLS-1$
			return true;
		}
	}

	/**
	 * Parses the configured XML text and collects the value attribute of each item element; for
	 * example, two items with values A and B give the list [A, B]. Any failure is logged and
	 * yields an empty list.
	 */
	private Collection<String> getReducedViewFilteredCodeValues() {
		Collection<String> codeValues = new ArrayList<>();
		final String PATH = "listtext.lta.textarea.structuredreport.reducedViewFilteredCodeValues"; //$NON-NLS-1$
		try {
			String xml = ConfigurationProviderFactory.getConfig().getText(PATH);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The parser is set not to load external general or parameter entities and not to
			// expand entity references while reading the configured XML.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			// String.getBytes here uses the platform default charset to turn the configured text
			// into the bytes the parser reads.
			Document doc = parser.parse(new ByteArrayInputStream(xml.getBytes()));
			Collection<String> cv;
			cv = new ArrayList<String>();
			NodeList nodes = doc.getElementsByTagName("item"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				NamedNodeMap attributes = nodes.item(i).getAttributes();

				// An item without a value attribute makes getNamedItem return null, so the call
				// throws and the whole list is discarded in the catch below.
				cv.add(attributes.getNamedItem("value").getNodeValue()); //$NON-NLS-1$
			}
			// Items are gathered in a temporary list and copied only after all of them parse, so a
			// failure part way through never returns a partial list.
			codeValues.addAll(cv);
		} catch (Exception e) {
			logger.warn("Reading configuration settings for listtext.lta.textarea.structuredreport.reducedViewFilteredCodeValues failed: No codes are filtered"); //$NON-NLS-1$
		}
		return codeValues;
	}

	protected void createComponents() {
		// Builds the components only; installLayout arranges them and initComponents fills them,
		// in that order, from init().
		contentView = new JPanel();
		imagesView = new JPanel();
		imagesPanel = new JPanel();
		imagesLoadingLabel = createImageLoadingView();
		imagesLayerPane = new JLayeredPane();
		htmlView = createHtmlView();
		// The listener sizes the pane and scrolls it during the first two resizes after creation.
		htmlView.addComponentListener(htmlViewResizeListener);
		htmlPanelScp = createScrollPane(
				htmlView,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
		);
		imagesPanelScp = createScrollPane(
				imagesPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
		);
		// Sets htmlView as the viewport view of its scroll pane once more after creation.
		htmlPanelScp.setViewportView(htmlView);
	}

	protected void initComponents() {
		// Starts the background rendering and passes null so the side panel is hidden until an
		// image link is clicked.
		initHtmlView(htmlView);
		initImagesView(null);
	}

	protected void installLayout() {
		imagesPanel.setLayout(new GridLayout2(1, 0, 10));
		imagesPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		// The side panel is as high as one thumbnail and 20 pixels wider; with IMG_DIM at 128 it
		// would be 148 by 128.
		Dimension dim = new Dimension(IMG_DIM + 20, IMG_DIM);
		imagesLayerPane.setPreferredSize(dim);
		imagesLayerPane.setMaximumSize(dim);

		// The loading label on layer 1 is painted above the scroll pane on the default layer 0, so
		// it covers the thumbnails while both are visible.
		imagesLayerPane.setLayer(imagesPanelScp, JLayeredPane.DEFAULT_LAYER);
		imagesLayerPane.setLayer(imagesLoadingLabel, 1);

		imagesLayerPane.add(imagesPanelScp);
		imagesLayerPane.add(imagesLoadingLabel);

		// JLayeredPane has no layout manager, so without this listener its children would keep a
		// zero size.
		imagesLayerPane.addComponentListener(resizeListener);

		// Image view
		imagesView.setLayout(new BorderLayout());
		imagesView.add(imagesLayerPane, BorderLayout.CENTER);

		// Content
		contentView.setLayout(new BorderLayout(10, 0));
		contentView.add(htmlPanelScp, BorderLayout.CENTER);
		contentView.add(imagesView, BorderLayout.EAST);
	}

	protected JEditorPane createHtmlView() {
		// Every pane gets its own hyperlink listener, so links in the print pane are handled as
		// well.
		HtmlHyperlinkListener linkListener = new HtmlHyperlinkListener();
		JEditorPane pane = new JEditorPane();
		pane.setName("ReportView"); //$NON-NLS-1$
		pane.setEditorKit(new HTMLEditorKit());
		// Makes the HTML rendering use the component's font and foreground, which is what lets
		// initHtmlViewImpl strike through text by changing the pane's font.
		pane.putClientProperty("JEditorPane.honorDisplayProperties", true); //$NON-NLS-1$
		// Optional fixed-pitch rendering: only the family changes to monospaced, and the current
		// font size is kept.
		if (ConfigurationProviderFactory.getConfig().getBoolean("listtext.reports.fixedFont")) { //$NON-NLS-1$
			pane.setFont(new Font("monospaced", Font.PLAIN, pane.getFont().getSize())); //$NON-NLS-1$
		}
		pane.setEditable(false);
		pane.setBorder(null);
		pane.addHyperlinkListener(linkListener);
		// The skin's report foreground is applied only when it defines one; otherwise the
		// look-and-feel default stays.
		Color fg = NiceTheme.get().getSkin().getTextareaReportForeground();
		if (fg != null) {
			pane.setForeground(fg);
		}
		return pane;
	}

	protected JScrollPane createScrollPane(Component comp, int vsbPolicy, int hsbPolicy) {
		return SwingUtilities2.createScrollPane(
				comp,
				vsbPolicy,
				hsbPolicy,
				true,
				false
		);
	}

	protected JXBusyLabel createImageLoadingView() {
		JXBusyLabel label = new JXBusyLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setText(Messages.getString("EnhancedHtmlStructuredReportView.LoadingImages")); //$NON-NLS-1$
		return label;
	}

	protected void initHtmlView(JEditorPane viewToInit) {
		// Clears the old report at once so it is not shown while the new one is converted; the
		// task handle is kept so a later init(IReport) can cancel it.
		viewToInit.setText(""); //$NON-NLS-1$
		initTask = BackgroundTaskEngineFactory.getInstance().placeBackgroundTask(
				new DisplayReport(report, viewToInit)
		);
	}

	/**
	 * Parses into a fresh document and then swaps it into the pane, so the pane shows either the
	 * complete new HTML or, on a parse error, an empty text. For invalid reports the
	 * strike-through is set on the pane's font, which the HTML uses because of the
	 * honorDisplayProperties property.
	 */
	private void initHtmlViewImpl(JEditorPane pane, String htmlText) {
		HTMLEditorKit htmlKit = new HTMLEditorKit();
		HTMLDocument htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();
		try {
			htmlKit.read(new StringReader(htmlText), htmlDoc, 0);
			pane.setDocument(htmlDoc);
			if (report.isInvalid()) {
				Map attributes = pane.getFont().getAttributes();
				attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
				pane.setFont(new Font(attributes));
			}
		} catch (Exception e) {
			logger.error("Parsing html text failed!", e); //$NON-NLS-1$
			pane.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Background half of rendering: execute builds the HTML off the calling thread, and run,
	 * passed to EventUtil.invoke, applies it to the pane and releases the latch.
	 */
	private class DisplayReport implements IBackgroundTask, Runnable {

		/**
		 * Fresh identifier per task, reported to the background engine through getUID.
		 */
		private final String uid = UIDUtils.createUID();

		/**
		 * Volatile because terminate is called from another thread than the one running execute.
		 */
		private volatile boolean terminated = false;

		private IReport report;

		private String html;

		private JEditorPane viewToInit;

		public DisplayReport(IReport report, JEditorPane viewToInit) {
			this.report = report;
			this.viewToInit = viewToInit;
		}

		public String getUID() {
			return uid;
		}

		public String getInfo() {
			return null;
		}

		/**
		 * The conversion itself is not interrupted by terminate; a termination seen afterwards
		 * only discards the result and skips scheduling run.
		 */
		public boolean execute() {
			html = convertHTMLtoEHTML(report, convertSRToHTML(report));
			if (terminated) {
				return false;
			}
			// Hands this task to EventUtil.invoke so run applies the HTML there.
			EventUtil.invoke(this);
			return true;
		}

		public void terminate() {
			terminated = true;
		}

		public void take(IBackgroundProgress progress) {}

		public void run() {
			// A task whose report is no longer the current one does nothing at all, so it neither
			// touches the pane nor counts down the latch that now belongs to the newer report.
			if (EnhancedHTMLStructuredReportView.this.report == report) {
				try {
					// html is null when the report could not be serialized to XML; the pane then
					// stays empty.
					if (html != null) {
						initHtmlViewImpl(viewToInit, html);
					}
				} finally {
					html = null;
					// Clearing the handle keeps a later init(IReport) from cancelling a task that
					// has already finished.
					initTask = null;
					loading.countDown();
				}
			}
		}
	}

	/**
	 * Called with null from initComponents to hide the panel, and with the references behind an
	 * image link when it is clicked.
	 */
	protected void initImagesView(List<SRReferencedImage> refImages) {
		// Remove all old images from the panel
		imagesPanel.removeAll();
		imagesLoadingLabel.setVisible(false);
		// Cancel pending image request
		if (imgLoadingCancelable != null && imgLoadingCancelable.isRunning()) {
			imgLoadingListener.cancelled = true;
			imgLoadingCancelable.cancel();
		}

		// Load referenced images
		if (refImages != null && !refImages.isEmpty()) {

			// Find objects
			Map<SRReferencedImage, IObjectInfo> imgObjectMap = findImageObjects(refImages);
			// Collect all objects and set default images for unavailable objects
			List<IObjectInfo> imgObjects = new ArrayList<>();
			// Unresolved references get their class's default icon as a placeholder right away;
			// resolved objects are collected for asynchronous loading.
			for (Map.Entry<SRReferencedImage, IObjectInfo> me : imgObjectMap.entrySet()) {
				if (me.getValue() != null) {
					imgObjects.add(me.getValue());
				} else {
					// Use default icon
					Image defaultImage = getDefaultImage(me.getKey().getSOPClassUID());
					// A class without a default icon gets no placeholder at all.
					if (defaultImage != null) {
						imagesPanel.add(new ImagePanel(null, defaultImage));
					}
				}
			}
			// Load images and icons
			IImageObjectLoader imgObjectLoader = ImageObjectLoaderProviderFactory.getInstance()
					.getImageObjectLoader(imgObjects);
			// Configuration chooses whether full instances may be loaded when an object has no
			// icon, or only icon loading policies are offered; results arrive through
			// imgLoadingListener.
			imgLoadingCancelable = imgObjectLoader.getImagesAsync(
					imgObjects,
					loadImageWhenIconUnavailable()
						? imgObjectLoader.getSupportedLoadingPolicies()
						: imgObjectLoader.getSupportedIconLoadingPolicies(),
					new Dimension(IMG_DIM, IMG_DIM),
					this.imgLoadingListener
			);
			// Set images visible
			imagesView.setVisible(true);
		} else {
			// Set images invisible
			imagesView.setVisible(false);
		}
		// Needed because components were added or removed and the panel's visibility may have
		// changed.
		contentView.revalidate();
		contentView.repaint();
	}

	/**
	 * Same flow as initImagesView for waveform references, reusing the same panel, listener and
	 * cancel handling.
	 */
	protected void initWaveformView(List<ReferencedWaveform> refImages) {
		// Remove all old images from the panel
		imagesPanel.removeAll();
		imagesLoadingLabel.setVisible(false);
		// Cancel pending image request
		if (imgLoadingCancelable != null && imgLoadingCancelable.isRunning()) {
			imgLoadingListener.cancelled = true;
			imgLoadingCancelable.cancel();
		}

		// Load referenced images
		if (refImages != null && !refImages.isEmpty()) {
			// Find objects
			Map<ReferencedWaveform, IObjectInfo> imgObjectMap = findWaveformObjects(refImages);
			// Collect all objects and set default images for unavailable objects
			List<IObjectInfo> imgObjects = new ArrayList<>();
			for (Map.Entry<ReferencedWaveform, IObjectInfo> me : imgObjectMap.entrySet()) {
				if (me.getValue() != null) {
					imgObjects.add(me.getValue());
				} else {
					// Use default icon
					Image defaultImage = getDefaultImage(me.getKey().getSOPClassUID());
					if (defaultImage != null) {
						imagesPanel.add(new ImagePanel(null, defaultImage));
					}
				}
			}
			// Load images and icons
			IImageObjectLoader imgObjectLoader = ImageObjectLoaderProviderFactory.getInstance()
					.getImageObjectLoader(imgObjects);
			// Unlike images, waveforms always use icon loading policies, whatever the
			// configuration says.
			imgLoadingCancelable = imgObjectLoader.getImagesAsync(
					imgObjects,
					imgObjectLoader.getSupportedIconLoadingPolicies(),
					new Dimension(IMG_DIM, IMG_DIM),
					this.imgLoadingListener
			);
			// Set images visible
			imagesView.setVisible(true);
		} else {
			// Set images invisible
			imagesView.setVisible(false);
		}
		contentView.revalidate();
		contentView.repaint();
	}

	/**
	 * Serializes the dataset with dcm4che's SAXWriter into an identity TransformerHandler that
	 * writes indented XML with a declaration; returns null on any failure, which makes
	 * convertSRToHTML return null too.
	 */
	protected String convertSRToXML(final Attributes sr) {
		try {
			SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory.newInstance();
			// 32768 bytes is only the initial buffer size; the stream grows as needed.
			ByteArrayOutputStream xmlOutput = new ByteArrayOutputStream(32768);
			TransformerHandler handler = tf.newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, processingCharset.name());
			handler.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no"); //$NON-NLS-1$
			handler.setResult(new StreamResult(xmlOutput));
			SAXWriter writer = new SAXWriter(handler);
			writer.write(sr);
			// Decoded with the same charset that was declared as the output encoding.
			return new String(xmlOutput.toByteArray(), processingCharset);
		} catch (Exception e) {
			logger.error("SR to XML conversion failed!", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Compiles the stylesheet from the classpath. FILTERED_CODE_VALUES and LANGUAGE are fixed here
	 * for the lifetime of the shared transformer, so a later change of default locale is not seen;
	 * the per-report parameters are set in convertSRToHTML before each transform.
	 */
	private static Transformer createTransformer(boolean reducedView, String filteredCodeValues) {
		try {
			InputStream styleSheet = EnhancedHTMLStructuredReportView.class.getResourceAsStream(STYLESHEET);
			Transformer transform = TransformerFactory.newInstance().newTransformer(new StreamSource(styleSheet));
			transform.setParameter("FILTERED_CODE_VALUES", filteredCodeValues); //$NON-NLS-1$
			transform.setParameter("LANGUAGE", Locale.getDefault().getLanguage()); //$NON-NLS-1$
			return transform;
		} catch (Exception e) {
			// Returning null leaves the shared field null, so the next initTransformer call tries
			// again.
			logger.error("Could not initiate transformer", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Double-checked creation under transformerLock. With lazy true a short-lived thread does the
	 * work and the caller returns at once; with lazy false the caller blocks until the transformer
	 * exists or creation has failed.
	 */
	private void initTransformer(boolean lazy) {
		if (transformer != null) {
			return;
		}
		if (lazy) {
			new Thread("Init Transformer") {

				@Override
				public void run() {
					synchronized (transformerLock) {
						if (transformer == null) {
							// The thread reads this instance's reducedView and filteredCodeValues,
							// so the first instance to get here decides the values fixed in the
							// transformer.
							transformer = createTransformer(reducedView, getFilteredCodeValuesAsString(filteredCodeValues));
						}
					}
				}
			}.start();
		} else {
			synchronized (transformerLock) {
				if (transformer == null) {
					transformer = createTransformer(reducedView, getFilteredCodeValuesAsString(filteredCodeValues));
				}
			}
		}
	}

	/**
	 * Turns carriage-return references into paragraph tags, then rewrites the first bold block
	 * after the Conclusion heading. For example, a conclusion of Line one.brLine two has .br
	 * turned into a line break and, containing no paragraph tag, is wrapped in a sans-serif pre
	 * element so spacing is kept; one that already contains a paragraph tag stays plain bold.
	 */
	protected String convertHTMLtoEHTML(IReport report, String htmlText) {
		if (htmlText != null) {
			htmlText = htmlText.replace("&#13;", "<p>"); //$NON-NLS-1$ //$NON-NLS-2$

			StringBuilder buffer = new StringBuilder();
			// The heading is still in its raw TRANSLATE-CODE form here, because code translation
			// only runs later, in doPostProcessing.
			int conclusion = htmlText.indexOf("<DEFAULT>Conclusion</DEFAULT>"); //$NON-NLS-1$
			// A heading found at index 0 is treated the same as one not found at all.
			if (conclusion > 0) {
				int start = htmlText.indexOf("<b>", conclusion); //$NON-NLS-1$
				int end = htmlText.indexOf("</b>", start); //$NON-NLS-1$
				if (start > 0 && end > 0) {
					buffer.append(htmlText.substring(0, start));
					// start + 3 skips the opening bold tag and end + 4 below skips the closing
					// one, which is 4 characters long.
					String conclusio = htmlText.substring(start + 3, end);
					conclusio = conclusio.replace(".br", "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
					if (conclusio.contains("<p>")) { //$NON-NLS-1$
						buffer.append("<b>"); //$NON-NLS-1$
						buffer.append(conclusio);
						buffer.append("</b>"); //$NON-NLS-1$
					} else {
						buffer.append("<pre style=\"font-family:sans-serif;\"><b>"); //$NON-NLS-1$
						buffer.append(conclusio);
						buffer.append("</b></pre>"); //$NON-NLS-1$
					}
					buffer.append(htmlText.substring(end + 4));

					htmlText = buffer.toString();
				}
			}

			return doPostProcessing(report, htmlText);
		}
		// A null input gives null, which DisplayReport treats as nothing to show.
		return null;
	}

	/**
	 * Produces the stylesheet output for one report; on any exception it returns the localized
	 * parse-error message, so the pane shows that text instead of staying blank.
	 */
	protected String convertSRToHTML(IReport rep) {
		try {
			String xml = convertSRToXML(rep.getReportObject());
			if (xml == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream(32768);

			// Makes sure the shared transformer exists before it is used. If creation failed it is
			// still null, the synchronized statement throws NullPointerException, and the catch
			// below returns the error message.
			initTransformer(false);
			// A Transformer is not meant for concurrent use, and its parameters are shared state;
			// holding its monitor keeps each caller's parameters together with its own transform.
			synchronized (transformer) {
				// Character references are cleaned with regex replacements: form feeds are
				// dropped, a carriage-return reference and an optional following CRLF become one
				// CRLF, and every other ampersand-hash is removed, which leaves the digits and
				// semicolon behind.
				xml = xml.replaceAll("&#12;", ""); //$NON-NLS-1$ //$NON-NLS-2$
				xml = xml.replaceAll("&#13;(\r\n)?", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				xml = xml.replaceAll("&#", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Reduced-view processing is switched off for dose reports; the type tested here
				// is that of the report field.
				transformer.setParameter(
						"REDUCED_VIEW_PROCESSING", Boolean.toString(reducedView && ReportType.DoseReport != report.getType())); //$NON-NLS-1$
				// Tells the stylesheet whether the report passed in is an ORBIS report.
				transformer.setParameter(
						"ORBIS_REPORT", Boolean.toString(ReportType.OrbisReport == rep.getType())); //$NON-NLS-1$
				transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			logger.error("SR to HTML conversion failed!", e); //$NON-NLS-1$
			return Messages.getString("EnhancedHtmlStructuredReportView.ParseReportError"); //$NON-NLS-1$
		}
	}

	/**
	 * Order matters: the history and physician passes emit the REPORT_DATE and
	 * PHYSICIAN_NAME_READING_STUDY tokens that the localization pass then turns into labels, and
	 * link passes run last, over text already localized.
	 */
	protected String doPostProcessing(IReport report, String html) {
		String output = html;
		// Remove <html> and <META> tags in case they have been added!
		output = output.replaceFirst("<html(.)*>", "<html>");
		output = output.replaceFirst("<META(.)*>", "");

		// Without a report only the tag cleanup above is applied.
		if (report != null) {
			output = doOrbisReportHistoryPostProcessing(report, output);
			output = doPhysiciansReadingStudyPostProcessing(report, output);
			output = doLocalizationPostProcessing(report, output);
			output = doDatePostProcessing(output);
			output = doTimePostProcessing(output);
			output = doDateTimePostProcessing(output);
			output = doNamePostProcessing(output);
			output = doCompositePostProcessing(output);
			output = doWaveformPostProcessing(output);
			output = doImagePostProcessing(output);
		}
		return output;
	}

	/**
	 * Replaces the placeholder tokens emitted by the stylesheet with localized labels; replaceAll
	 * treats each token as a regular expression and each label as a replacement string.
	 */
	protected static String doLocalizationPostProcessing(IReport report, String html) {
		String output = html;

		output = output.replaceAll("PAT_NAME", //$NON-NLS-1$
				Messages.getString("EnhancedHtmlStructuredReportView.PatientName")); //$NON-NLS-1$
		output = output.replaceAll("PHYSICIAN_NAME_READING_STUDY", //$NON-NLS-1$
				Messages.getString("EnhancedHtmlStructuredReportView.PhysicianNameReadingStudy")); //$NON-NLS-1$

		// This label comes from the locale's DICOM tag dictionary rather than from the message
		// bundle.
		output = output.replaceAll("REASON_FOR_THE_REQ_PROC", //$NON-NLS-1$
				DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(Tag.ReasonForTheRequestedProcedure)); // Reason for the Requested Procedure (0040,1002)

		output = output.replaceAll("PAT_ID", //$NON-NLS-1$
				Messages.getString("EnhancedHtmlStructuredReportView.PatientId")); //$NON-NLS-1$
		output = output.replaceAll("PAT_BIRTHDATE", //$NON-NLS-1$
				Messages.getString("EnhancedHtmlStructuredReportView.PatientBirthdate")); //$NON-NLS-1$
		output = output.replaceAll("PAT_SEX", //$NON-NLS-1$
				Messages.getString("EnhancedHtmlStructuredReportView.PatientSex")); //$NON-NLS-1$

		// Dose reports label their date as a protocol date; all other types use the report date
		// label.
		output = output.replaceAll("REPORT_DATE", report.getType().equals(ReportType.DoseReport) ? //$NON-NLS-1$
				Messages.getString("EnhancedHtmlStructuredReportView.ProtocolDate") : //$NON-NLS-1$
					Messages.getString("EnhancedHtmlStructuredReportView.ReportDate")); //$NON-NLS-1$

		output = output.replaceAll("REPORT_STATUS", Messages.getString("EnhancedHtmlStructuredReportView.ReportStatus")); //$NON-NLS-1$ //$NON-NLS-2$
		// Each flag value is replaced wherever it occurs in the HTML, not only in the status row.
		output = output.replaceAll(CompletionFlag.Complete.dicom(), IReport.CompletionState.COMPLETE.toString());
		output = output.replaceAll(CompletionFlag.Partial.dicom(), IReport.CompletionState.PARTIAL.toString());
		// Unverified runs before Verified because the standard value UNVERIFIED contains VERIFIED,
		// and the unverified pass consumes those occurrences first.
		output = output.replaceAll(VerificationFlag.Unverified.dicom(), IReport.VerificationState.UNVERIFIED.toString());
		output = output.replaceAll(VerificationFlag.Verified.dicom(), IReport.VerificationState.VERIFIED.toString());

		// Code translation runs as part of localization, after the label tokens are replaced.
		output = doCodeTranslationPostProcessing(output);

		return output;
	}

	/**
	 * Reformats each DATE element as a long date in the default locale. The open tag is 6
	 * characters and the close tag 7, so for an eight-digit DA value the match is 21 characters
	 * and substring(6, 14) yields the digits.
	 */
	protected static String doDatePostProcessing(String html) {
		Pattern pattern = Pattern.compile("<DATE>.*?</DATE>", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(html);
		StringBuffer sbuffer = new StringBuffer();
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String sdate = matcher.group().substring(6, group.length() - 7);
					// dcm4che parses the DA string; an unparsable value throws and lands in the
					// catch, which keeps the element as it was.
					Date date = DateUtils.parseDA(null, sdate, false);
					matcher.appendReplacement(sbuffer, dateFormat.format(date));
				} catch (Exception e) {
					logger.warn("Parsing dicom date failed. Skipping conversion!"); //$NON-NLS-1$
					// quoteReplacement keeps any dollar sign or backslash in the original text
					// from being read as a group reference.
					matcher.appendReplacement(sbuffer, Matcher.quoteReplacement(group));
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Same scheme for TIME elements, formatted as a long time; the open tag is 6 characters and
	 * the close tag 7.
	 */
	protected static String doTimePostProcessing(String html) {
		Pattern pattern = Pattern.compile("<TIME>.*?</TIME>", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(html);
		StringBuffer sbuffer = new StringBuffer();
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.LONG);
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String stime = matcher.group().substring(6, group.length() - 7);
					// PERFECT_PRECISION receives the precision found in the TM value, such as a
					// value with only hours and minutes.
					Date time = DateUtils.parseTM(null, stime, false, PERFECT_PRECISION);
					matcher.appendReplacement(sbuffer, dateFormat.format(time));
				} catch (Exception e) {
					logger.warn("Parsing dicom time failed. Skipping conversion!", e); //$NON-NLS-1$
					sbuffer.append(group);
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Same scheme for DATETIME elements with a long date and short time; the open tag is 10
	 * characters and the close tag 11, and the value is trimmed.
	 */
	protected static String doDateTimePostProcessing(String html) {
		Pattern pattern = Pattern.compile("<DATETIME>.*?</DATETIME>", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(html);
		StringBuffer sbuffer = new StringBuffer();
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.LONG,
				DateFormat.SHORT
		);
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String sdatetime = matcher.group().substring(10, group.length() - 11).trim();
					// An empty value, or one that parses to null, gets no replacement call, so the
					// next appendReplacement or appendTail copies the element through unchanged.
					if (!sdatetime.isEmpty()) {
						Date datetime = DateUtils.parseDT(null, sdatetime, false, PERFECT_PRECISION);
						if (datetime != null) {
							matcher.appendReplacement(sbuffer, dateFormat.format(datetime));
						}
					}
				} catch (Exception e) {
					logger.warn("Parsing dicom datetime failed. Skipping conversion!", e); //$NON-NLS-1$
					sbuffer.append(group);
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Reformats each PNAME element with PersonNameUtilities; the open tag is 7 characters and the
	 * close tag 8, and an empty name is copied through unchanged as with an empty datetime.
	 */
	protected static String doNamePostProcessing(String input) {
		Pattern pattern = Pattern.compile("<PNAME>.*?</PNAME>", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(input);
		StringBuffer sbuffer = new StringBuffer();
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String sname = matcher.group().substring(7, group.length() - 8);
					if (sname.length() != 0) {
						// The true flag makes dcm4che's PersonName parse leniently.
						PersonName name = new PersonName(sname, true);
						matcher.appendReplacement(sbuffer, PersonNameUtilities.personNameToHRReverse(name));
					}
				} catch (Exception e) {
					logger.warn("Parsing person name failed. Skipping conversion!", e); //$NON-NLS-1$
					sbuffer.append(group);
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Each TRANSLATE-CODE block holds a VALUE and a DEFAULT; a value found in the default SR code
	 * dictionary becomes its localized meaning, otherwise the DEFAULT text is used. For example, a
	 * block with VALUE X and DEFAULT Foo yields Foo when X is not in the dictionary.
	 */
	protected static String doCodeTranslationPostProcessing(String input) {
		Pattern pattern = Pattern.compile("<TRANSLATE-CODE>.*?</TRANSLATE-CODE>", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(input);
		StringBuffer sbuffer = new StringBuffer();
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String codeValue =
							group.substring(group.indexOf("<VALUE>") + 7, group.indexOf("</VALUE>")); //$NON-NLS-1$ //$NON-NLS-2$
					Code code = CodeDictionary.DefaultSRContent.getCodeForValue(codeValue);
					if (code != null) {
						matcher.appendReplacement(sbuffer, CodeDictionary.getLocalizedCodeMeaning(code));
					} else {
						String defaultString =
								group.substring(group.indexOf("<DEFAULT>") + 9, group.indexOf("</DEFAULT>")); //$NON-NLS-1$ //$NON-NLS-2$
						matcher.appendReplacement(sbuffer, defaultString);
					}
				} catch (Exception e) {
					logger.warn("Parsing code-translation failed. Skipping conversion!", e); //$NON-NLS-1$
					sbuffer.append(group);
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Expands the first ORBIS_REPORT_HISTORY token into table rows, one for each report in the
	 * reports view that lies in the same series as this report, in the view's order. Only the
	 * first row carries the REPORT_DATE token, which the localization pass then turns into a
	 * label.
	 */
	protected String doOrbisReportHistoryPostProcessing(final IReport report, String input) {
		String HISTORY_TAG = "ORBIS_REPORT_HISTORY"; //$NON-NLS-1$
		if ((input != null) && input.contains(HISTORY_TAG)) {
			StringBuilder sbuf = new StringBuilder();
			// The report's tree parent is taken to be its series; a null parent leaves the row
			// list empty.
			ISeriesInfo series = (ISeriesInfo) report.getReportInfo().getTreeParent();
			if (series != null) {
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.MEDIUM,
						DateFormat.SHORT
				);
				boolean first = true;
				for (IReport rep : view.getReports()) {
					IObjectInfo o = rep.getReportInfo();
					// Reports without object info or without a parent series are skipped.
					ISeriesInfo s = o != null ? (ISeriesInfo) o.getTreeParent() : null;
					if ((s != null) && series.equalsKey(s)) {
						sbuf.append("<tr><td>"); //$NON-NLS-1$
						if (first) {
							sbuf.append("REPORT_DATE"); //$NON-NLS-1$
							first = false;
						}
						sbuf.append("</td><td>"); //$NON-NLS-1$
						sbuf.append("<b>"); //$NON-NLS-1$
						Date dateTime = rep.getCreationDateTime();
						if (dateTime != null) {
							sbuf.append(df.format(dateTime));
						}
						sbuf.append("</b>"); //$NON-NLS-1$
						// The title is added only when the series holds more than one object, to
						// tell reports of the same series apart.
						if (s.children().size() > 1) {
							sbuf.append(" ("); //$NON-NLS-1$
							sbuf.append(rep.getTitle());
							sbuf.append(")"); //$NON-NLS-1$
						}
						sbuf.append("</td></tr>"); //$NON-NLS-1$
					}
				}
			}
			// With no matching reports the token is replaced by an empty string, so the
			// placeholder never reaches the pane.
			return input.replaceFirst(HISTORY_TAG, sbuf.toString());
		}
		return input;
	}

	/**
	 * Expands the PHYSICIAN_NAMES_READING_STUDY token into one row per value of Name of
	 * Physician(s) Reading Study in the report's object info, not in the SR dataset; as in the
	 * history pass only the first row carries the label token.
	 */
	protected static String doPhysiciansReadingStudyPostProcessing(final IReport report, String input) {
		String HISTORY_TAG = "PHYSICIAN_NAMES_READING_STUDY"; //$NON-NLS-1$
		if ((input != null) && input.contains(HISTORY_TAG)) {
			StringBuilder sbuf = new StringBuilder();
			boolean first = true;
			IObjectInfo o = report.getReportInfo();
			// Name of Physician(s) Reading Study (0008,1060)
			if (o.getAttributes().containsValue(Tag.NameOfPhysiciansReadingStudy)) {
				// getStrings returns every value of the multi-valued attribute, one row each.
				String[] names = o.getAttributes().getStrings(Tag.NameOfPhysiciansReadingStudy);
				if ((names != null) && (names.length > 0)) {
					for (String name : names) {
						sbuf.append("<tr><td>"); //$NON-NLS-1$
						if (first) {
							sbuf.append("PHYSICIAN_NAME_READING_STUDY"); //$NON-NLS-1$
							first = false;
						}
						sbuf.append("</td><td>"); //$NON-NLS-1$
						sbuf.append("<b>"); //$NON-NLS-1$
						sbuf.append(PersonNameUtilities.personNameToHRReverse(new PersonName(name, true)));
						sbuf.append("</b>"); //$NON-NLS-1$
						sbuf.append("</td></tr>"); //$NON-NLS-1$
					}
				}
			}
			// When the attribute has no value the token is simply removed.
			return input.replaceFirst(HISTORY_TAG, sbuf.toString());
		}
		return input;
	}

	/**
	 * Replaces each COMPOSITE block with a link or a text. The open tags for class and instance
	 * UID are 15 and 18 characters long. The reference is stored under a random id even when no
	 * link is emitted.
	 */
	protected String doCompositePostProcessing(final String input) {
		Pattern pattern = Pattern.compile("<COMPOSITE>.*?</COMPOSITE>", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(input);
		StringBuffer sbuffer = new StringBuffer();
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String classUID = group.substring(
							group.indexOf("<SOP_CLASS_UID>") + 15, group.indexOf("</SOP_CLASS_UID")); //$NON-NLS-1$ //$NON-NLS-2$
					String instanceUID = group.substring(
							group.indexOf("<SOP_INSTANCE_UID>") + 18, group.indexOf("</SOP_INSTANCE_UID>")); //$NON-NLS-1$ //$NON-NLS-2$

					List<ReferencedSOP> refComposites = new ArrayList<>();
					ReferencedSOP refComposite = new ReferencedSOP(classUID, instanceUID);
					refComposites.add(refComposite);
					// The id may be negative, for example -42 gives the href #COMPOSITE_-42, which
					// getLinkId splits at the underscore and parses back to -42.
					int linkId = ThreadLocalRandom.current().nextInt();
					this.refCompositeMap.put(linkId, refComposites);
					IReport linkedReport = findLinkedReport(classUID, instanceUID);
					String s;
					// A link is emitted only when the instance is another report in this reports
					// view, since clicking it can only select such a report.
					if (linkedReport != null) {
						// could link to another report in the same report view
						s = CompositeLink.getAsHtmlLink(linkId);
					} else {
						s = getCompositeReferenceText(classUID, instanceUID);
					}
					matcher.appendReplacement(sbuffer, s);
				} catch (Exception e) {
					logger.warn("Parsing COMPOSITE object reference failed. Skipping conversion!", e); //$NON-NLS-1$
					sbuffer.append(group);
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Replaces each WAVEFORM block by a link for the five class UIDs isWaveformLinkSupported
	 * accepts, or by a reference text otherwise; CHANNELS has a 10-character open tag.
	 */
	protected String doWaveformPostProcessing(final String input) {
		Pattern pattern = Pattern.compile("<WAVEFORM>.*?</WAVEFORM>", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(input);
		StringBuffer sbuffer = new StringBuffer();
		while (matcher.find()) {
			String group = matcher.group();
			if (group != null) {
				try {
					String classUID = group.substring(
							group.indexOf("<SOP_CLASS_UID>") + 15, group.indexOf("</SOP_CLASS_UID")); //$NON-NLS-1$ //$NON-NLS-2$
					String instanceUID = group.substring(
							group.indexOf("<SOP_INSTANCE_UID>") + 18, group.indexOf("</SOP_INSTANCE_UID>")); //$NON-NLS-1$ //$NON-NLS-2$
					String[] channels = group.substring(
							group.indexOf("<CHANNELS>") + 10, group.indexOf("</CHANNELS>")).split(","); //$NON-NLS-1$ //$NON-NLS-2$
					int[] ichannels = new int[channels.length];
					for (int i = 0; i < channels.length; i++) {
						ichannels[i] = Integer.parseInt(channels[i]);
					}

					ReferencedWaveform refWaveform = new ReferencedWaveform(
							classUID,
							instanceUID,
							ichannels
					);

					List<ReferencedWaveform> refWaveforms = new ArrayList<>();
					refWaveforms.add(refWaveform);
					// Random, possibly negative id, handled by getLinkId exactly as for composite
					// links.
					int linkId = ThreadLocalRandom.current().nextInt();
					this.refWaveformMap.put(linkId, refWaveforms);

					String s;
					if (isWaveformLinkSupported(classUID)) {
						s = WaveformLink.getAsHtmlLink(linkId);
					} else {
						s = getWaveformReferenceText(classUID, instanceUID, channels);
					}

					matcher.appendReplacement(sbuffer, s);
				} catch (Exception e) {
					logger.warn("Parsing WAVEFORM object reference failed. Skipping conversion!", e); //$NON-NLS-1$
					sbuffer.append(group);
				}
			}
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * The outer pattern matches a run of adjacent IMAGE blocks with nothing between them, and each
	 * run becomes a single link. For example, two back-to-back blocks followed by text and a third
	 * block give two links, the first listing two references.
	 */
	protected String doImagePostProcessing(final String input) {
		Pattern pattern = Pattern.compile("(<IMAGE>.*?</IMAGE>)+", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(input);
		StringBuffer sbuffer = new StringBuffer();
		while (matcher.find()) {
			List<SRReferencedImage> refImages = new ArrayList<>();
			String imageGroup = matcher.group();
			Pattern imgPattern = Pattern.compile("(<IMAGE>.*?</IMAGE>)", Pattern.DOTALL); //$NON-NLS-1$
			Matcher imgMatcher = imgPattern.matcher(imageGroup);
			while (imgMatcher.find()) {
				String group = imgMatcher.group();
				try {
					String classUID = group.substring(
							group.indexOf("<SOP_CLASS_UID>") + 15, group.indexOf("</SOP_CLASS_UID")); //$NON-NLS-1$ //$NON-NLS-2$
					String instanceUID = group.substring(
							group.indexOf("<SOP_INSTANCE_UID>") + 18, group.indexOf("</SOP_INSTANCE_UID>")); //$NON-NLS-1$ //$NON-NLS-2$

					// FRAME_NUMBERS has a 15-character open tag and is split on commas; an empty
					// element yields one empty string, which the optional frame setting below may
					// reject.
					String[] frames = group.substring(
							group.indexOf("<FRAME_NUMBERS>") + 15, group.indexOf("</FRAME_NUMBERS>")).split(","); //$NON-NLS-1$ //$NON-NLS-2$
					// The presentation-state tags are 18 and 21 characters long; both must be
					// present in the block, or substring throws.
					String psClassUID = group.substring(
							group.indexOf("<PS_SOP_CLASS_UID>") + 18, group.indexOf("</PS_SOP_CLASS_UID>")); //$NON-NLS-1$ //$NON-NLS-2$
					String psInstanceUID = group.substring(
							group.indexOf("<PS_SOP_INSTANCE_UID>") + 21, group.indexOf("</PS_SOP_INSTANCE_UID>")); //$NON-NLS-1$ //$NON-NLS-2$

					Attributes bdo = new Attributes();
					bdo.setString(Tag.ReferencedSOPClassUID, VR.UI, classUID);
					bdo.setString(Tag.ReferencedSOPInstanceUID, VR.UI, instanceUID);
					// Any failure setting the frame numbers is swallowed, so the reference is kept
					// without frames.
					try {
						// Referenced Frame Numbers (0040,A136); frameList is optional and may occur 0 to N times!
						bdo.setString(Tag.ReferencedFrameNumbers, VR.US, frames);
					} catch (Exception e) {}

					// Referenced presentation state
					if ((psClassUID != null) && (psClassUID.length() > 0) && (psInstanceUID != null) &&
							(psInstanceUID.length() > 0)) {
						ReferencedSOP ref = new ReferencedSOP(psClassUID, psInstanceUID);
						// Referenced SOP Sequence (0008,1199)
						bdo.newSequence(Tag.ReferencedSOPSequence, 1).add(ref.toDataset());
					}

					refImages.add(SRReferencedImage.create(bdo));
				} catch (Exception e) {
					logger.warn("Parsing IMAGE object references failed. Skipping conversion!", e); //$NON-NLS-1$
					sbuffer.append(group);
				}
			}
			// The id is stored even when every reference in the run failed to parse, in which case
			// clicking the link hides the side panel.
			int linkId = ThreadLocalRandom.current().nextInt();
			this.refImageMap.put(linkId, refImages);
			matcher.appendReplacement(sbuffer, ImageLink.getAsHtmlLink(linkId));
		}
		matcher.appendTail(sbuffer);
		return sbuffer.toString();
	}

	/**
	 * Builds the dictionary name of the class, a space, the localized object reference label and
	 * the instance UID in parentheses.
	 */
	private String getCompositeReferenceText(String classUID, String instanceUID) {
		String s = UID.nameOf(classUID) + " "; //$NON-NLS-1$
		s += Messages.getString("EnhancedHtmlStructuredReportView.ObjectReference"); //$NON-NLS-1$
		s += "(" + instanceUID + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return s;
	}

	/**
	 * Like getCompositeReferenceText, then appends the localized channel label and the channels
	 * joined by commas without spaces.
	 */
	private String getWaveformReferenceText(String classUID, String instanceUID, String[] channels) {
		StringBuilder s = new StringBuilder(UID.nameOf(classUID)).append(' ');
		s.append(Messages.getString("EnhancedHtmlStructuredReportView.ObjectReference")); //$NON-NLS-1$
		s.append('(').append(instanceUID).append(')');

		if ((channels != null) && (channels.length > 0)) {
			s.append(Messages.getString("EnhancedHtmlStructuredReportView.WaveformChannels")).append(": "); //$NON-NLS-1$ //$NON-NLS-2$
			s.append(channels[0]);
			for (int i = 1; i < channels.length; i++) {
				s.append(',').append(channels[i]);
			}
		}
		s.append(')');
		return s.toString();
	}

	/**
	 * Matches on the SOP instance UID alone and returns the first report in the view with that
	 * UID; without a view or UID it returns null.
	 */
	private IReport findLinkedReport(String classUID, String instanceUID) {
		if ((this.view != null) && (instanceUID != null)) {
			for (IReport rep : this.view.getReports()) {
				IObjectInfo reportInfo = rep.getReportInfo();
				if (instanceUID.equals(reportInfo.getSOPInstanceUID())) {
					return rep;
				}
			}
		}
		return null;
	}

	/**
	 * Exact string comparison against five fixed class UIDs; any other class gets a plain
	 * reference text instead of a link.
	 */
	private boolean isWaveformLinkSupported(String classUID) {
		return "1.2.840.10008.5.1.4.1.1.9.1.1".equals(classUID) //$NON-NLS-1$
				|| "1.2.840.10008.5.1.4.1.1.9.1.3".equals(classUID) //$NON-NLS-1$
				|| "1.2.840.10008.5.1.4.1.1.9.4.1".equals(classUID) //$NON-NLS-1$
				|| "1.2.840.10008.5.1.4.1.1.9.1.2".equals(classUID) //$NON-NLS-1$
				|| "1.2.840.10008.5.1.4.1.1.9.2.1".equals(classUID); //$NON-NLS-1$
	}

	/**
	 * Groups instance UIDs by the source findSource picks, runs one DataFinderUtilities query per
	 * source, and maps each reference to its object or to null. For example, A and B in source S
	 * plus C without a source, with S returning only A, give A mapped, B and C null; B and C are
	 * then queried in all configured nodes if that is enabled.
	 */
	private Map<SRReferencedImage, IObjectInfo> findImageObjects(List<SRReferencedImage> refImages) {
		// Collect all referenced objects and the containers
		Map<IDataInfoSource, List<String>> sourceMap = new Hashtable<>();
		// Map for restoring object information
		Map<String, SRReferencedImage> referencedImageMap = new Hashtable<>(refImages.size());

		// Find containers for objects
		for (SRReferencedImage refImage : refImages) {
			String instanceUID = refImage.getSOPInstanceUID();
			// Keyed by instance UID, so two references to the same instance collapse into the last
			// one.
			referencedImageMap.put(instanceUID, refImage);

			IDataInfoSource source = findSource(refImage.getSOPClassUID(), refImage.getSOPInstanceUID());
			if (source != null) {
				if (!sourceMap.containsKey(source)) {
					sourceMap.put(source, new ArrayList<String>());
				}
				sourceMap.get(source).add(instanceUID);
			} else {
				// TODO Was tun, wenn Quelle nicht ermittelt werden konnte??
				logger.error("Finding DataInfoSource for referenced object failed!"); //$NON-NLS-1$
			}
		}

		// Runs objects finder for each source and restores corresponding IImageInfo objects
		// for each of the corresponding referenced images.
		Map<SRReferencedImage, IObjectInfo> objectMap = new HashMap<SRReferencedImage, IObjectInfo>();
		for (Map.Entry<IDataInfoSource, List<String>> me : sourceMap.entrySet()) {
			List<IObjectInfo> result = DataFinderUtilities.findObjects(me.getKey(), me.getValue());
			// Every reference is checked against each source's result, not only the references
			// sent to that source.
			for (Map.Entry<String, SRReferencedImage> me2 : referencedImageMap.entrySet()) {
				String instanceUID = me2.getKey();
				SRReferencedImage refImage = me2.getValue();
				for (IObjectInfo object : result) {
					if (instanceUID.equals(object.getSOPInstanceUID())) {
						objectMap.put(refImage, object);
						break;
					}
				}
				// Collect objects that haven't been found!
				if (!objectMap.containsKey(refImage) || objectMap.get(refImage) == null) {
					objectMap.put(refImage, null);
				}
			}
		}

		// Try to find not found objects in all configured archives
		List<String> notFound = new ArrayList<String>();
		// Also covers references whose source could not be determined, which never appear in
		// sourceMap and would otherwise have no entry.
		for (Map.Entry<String, SRReferencedImage> me : referencedImageMap.entrySet()) {
			SRReferencedImage refImage = me.getValue();
			if (!objectMap.containsKey(refImage)) {
				objectMap.put(refImage, null);
			}
			if (objectMap.get(refImage) == null) {
				notFound.add(refImage.getSOPInstanceUID());
			}
		}
		if (!notFound.isEmpty() && queryAllArchivesWhenSourceUnavailable()) {
			List<IObjectInfo> objects = DataFinderUtilities.findObjects(Base.getDataInfoNodes(), notFound);
			for (IObjectInfo object : objects) {
				// The found object is mapped back to its reference through the instance UID.
				SRReferencedImage refImage = referencedImageMap.get(object.getSOPInstanceUID());
				objectMap.put(refImage, object);
			}
		}
		return objectMap;
	}

	/**
	 * Same two-stage lookup as findImageObjects, for waveform references.
	 */
	private Map<ReferencedWaveform, IObjectInfo> findWaveformObjects(List<ReferencedWaveform> refWaveforms) {
		// Collect all referenced objects and the containers
		Map<IDataInfoSource, List<String>> sourceMap = new Hashtable<>();
		// Map for restoring object information
		Map<String, ReferencedWaveform> referencedWaveformMap = new Hashtable<String, ReferencedWaveform>(refWaveforms.size());

		// Find containers for objects
		for (ReferencedWaveform refWaveform : refWaveforms) {
			String instanceUID = refWaveform.getSOPInstanceUID();
			referencedWaveformMap.put(instanceUID, refWaveform);

			IDataInfoSource source = findSource(refWaveform.getSOPClassUID(), refWaveform.getSOPInstanceUID());
			if (source != null) {
				if (!sourceMap.containsKey(source)) {
					sourceMap.put(source, new ArrayList<String>());
				}
				sourceMap.get(source).add(instanceUID);
			} else {
				logger.error("Finding DataInfoSource for referenced object failed!"); //$NON-NLS-1$
			}
		}

		// Runs objects finder for each source and restores corresponding IImageInfo objects
		// for each of the corresponding referenced images.
		Map<ReferencedWaveform, IObjectInfo> objectMap = new HashMap<>();
		for (Map.Entry<IDataInfoSource, List<String>> me : sourceMap.entrySet()) {
			List<IObjectInfo> result = DataFinderUtilities.findObjects(me.getKey(), me.getValue());
			for (Map.Entry<String, ReferencedWaveform> me2 : referencedWaveformMap.entrySet()) {
				String instanceUID = me2.getKey();
				ReferencedWaveform refWaveform = me2.getValue();
				for (IObjectInfo object : result) {
					if (instanceUID.equals(object.getSOPInstanceUID())) {
						objectMap.put(refWaveform, object);
						break;
					}
				}
				// Collect objects that haven't been found!
				if (!objectMap.containsKey(refWaveform) || objectMap.get(refWaveform) == null) {
					objectMap.put(refWaveform, null);
				}
			}
		}

		// Try to find not found objects in all configured archives
		List<String> notFound = new ArrayList<String>();
		for (Map.Entry<String, ReferencedWaveform> me : referencedWaveformMap.entrySet()) {
			ReferencedWaveform refWaveform = me.getValue();
			if (!objectMap.containsKey(refWaveform)) {
				objectMap.put(refWaveform, null);
			}
			if (objectMap.get(refWaveform) == null) {
				notFound.add(refWaveform.getSOPInstanceUID());
			}
		}
		if (!notFound.isEmpty() && queryAllArchivesWhenSourceUnavailable()) {
			List<IObjectInfo> objects = DataFinderUtilities.findObjects(Base.getDataInfoNodes(), notFound);
			for (IObjectInfo object : objects) {
				ReferencedWaveform refWaveform = referencedWaveformMap.get(object.getSOPInstanceUID());
				objectMap.put(refWaveform, object);
			}
		}
		return objectMap;
	}

	/**
	 * Picks where a referenced object can be fetched from: first a configured node whose AE title
	 * is listed for that instance in the report's Current Requested Procedure Evidence Sequence,
	 * then the source of the view's associated study, then the report's own source. It returns
	 * null only when there is no report.
	 */
	private IDataInfoSource findSource(String classUID, String instanceUID) {
		if (this.report != null) {
			// Determine the archive location based on the Current Requested Procedure Evidence Sequence.
			Attributes reportObject = report.getReportObject();
			List<SOPInstanceReference> currentRequestedProcedureEvidences =
					SOPInstanceReference.createList(reportObject, Tag.CurrentRequestedProcedureEvidenceSequence);
			for (SOPInstanceReference ref : currentRequestedProcedureEvidences) {
				// Only evidence items for the report's own study are considered.
				if (this.report.getReportInfo().getStudyUID().equals(ref.getStudyInstanceUID())) {
					for (ReferencedSeries refSerie : ref.referencedSeries()) {
						// Get the Retrieve Entity AE's from the Series-Reference.
						String[] retrieveAETs = refSerie.getRetrieveAETs();
						if ((retrieveAETs != null) && (retrieveAETs.length > 0)) {
							for (ReferencedSOP refSOP : refSerie.referencedSOP()) {
								if (refSOP.getSOPInstanceUID().equals(instanceUID)) {
									// The first AE title that maps to a configured node wins;
									// unknown titles are passed over.
									for (String aet : retrieveAETs) {
										IDataInfoSource source = Base.getConfiguredDataInfoNodeByAET(aet);
										if (source != null) {
											return source;
										}
									}
								}
							}
						}
					}
				}
			}
			if (this.view != null) {
				IStudyInfo study = this.view.getAssociatedStudy();
				if (study != null) {
					// Fallback #1: use the associated study view's source.
					return study.getSource();
				}
			}
			// Fallback #2: use the reports's source.
			return this.report.getReportInfo().getSource();
		}
		return null;
	}

	/**
	 * Any failure reading the setting counts as false, so only icon loading policies are used.
	 */
	private boolean loadImageWhenIconUnavailable() {
		try {
			IConfigurationProvider cp = ConfigurationProviderFactory.getConfig().getNode(
					"listtext.lta.textarea.structuredreport"); //$NON-NLS-1$
			return cp.getBoolean("loadInstanceWhenIconUnavailable"); //$NON-NLS-1$
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Any failure reading the setting counts as false, so unresolved references keep their
	 * placeholders.
	 */
	private boolean queryAllArchivesWhenSourceUnavailable() {
		try {
			IConfigurationProvider cp = ConfigurationProviderFactory.getConfig().getNode(
					"listtext.lta.textarea.structuredreport"); //$NON-NLS-1$
			return cp.getBoolean("queryAllArchivesWhenSourceUnavailable"); //$NON-NLS-1$
		} catch (Exception e) {
			// Nop
		}
		return false;
	}

	/**
	 * Any failure, including a class without a default icon, gives null; callers then add no
	 * placeholder or a panel without an image.
	 */
	private Image getDefaultImage(String sopClassUID) {
		try {
			return DefaultIconFactory.getInstance().getDefaultIcon(sopClassUID).getImage();
		} catch (Exception e) {
			// Nop
		}
		return null;
	}

	/**
	 * Builds the stylesheet parameter of filtered code values, one <value>...</value> element per code value.
	 **/
	private String getFilteredCodeValuesAsString(Collection<String> codeValues) {
		// For example, [A, B] gives <value>A</value><value>B</value>, and an empty collection
		// gives an empty string.
		StringBuilder sbuf = new StringBuilder();

		for (String value : codeValues) {
			sbuf.append("<value>"); //$NON-NLS-1$
			sbuf.append(value);
			sbuf.append("</value>"); //$NON-NLS-1$
		}
		return sbuf.toString();
	}

	/**
	 * Builds and recognizes the #COMPOSITE_ anchors used to find refCompositeMap entries.
	 */
	private static class CompositeLink {

		private static String ID = "#COMPOSITE_"; //$NON-NLS-1$

		public static String getAsHtmlLink(int linkId) {
			String s = "<a href=\""; //$NON-NLS-1$
			s += ID + Integer.toString(linkId);
			s += "\">"; //$NON-NLS-1$
			s += Messages.getString("EnhancedHtmlStructuredReportView.CompositeLink"); //$NON-NLS-1$
			s += "</a>"; //$NON-NLS-1$
			return s;
		}

		public static boolean isCompositeLink(Object link) {
			if (link != null) {
				// toString lets the same check work for a URL and for a plain description string.
				return link.toString().contains(ID);
			}
			return false;
		}

		/**
		 * From a URL only the fragment, without the hash, is used; either way the text after the
		 * first underscore is parsed. Any failure gives null, and looking up null in a Hashtable
		 * throws, which the hyperlink handler's catch logs.
		 */
		public static Integer getLinkId(Object link) {
			try {
				String slink = null;
				if (String.class.isInstance(link)) {
					slink = link.toString();
				} else if (URL.class.isInstance(link)) {
					slink = ((URL) link).getRef();
				}
				if (slink == null) {
					return null;
				}
				String[] s = slink.split("_"); //$NON-NLS-1$
				return Integer.parseInt(s[1]);
			} catch (Throwable e) {
				// Do nothing: link is invalid!
				return null;
			}
		}
	}

	/**
	 * Builds and recognizes the #WAVEFORM_ anchors used to find refWaveformMap entries; parsing
	 * works as in CompositeLink.
	 */
	private static class WaveformLink {

		private static String ID = "#WAVEFORM_"; //$NON-NLS-1$

		public static String getAsHtmlLink(int linkId) {
			String s = "<a href=\""; //$NON-NLS-1$
			s += ID + Integer.toString(linkId);
			s += "\">"; //$NON-NLS-1$
			s += Messages.getString("EnhancedHtmlStructuredReportView.WaveformLink"); //$NON-NLS-1$
			s += "</a>"; //$NON-NLS-1$
			return s;
		}

		public static boolean isWaveformLink(Object link) {
			if (link != null) {
				return link.toString().contains(ID);
			}
			return false;
		}

		public static Integer getLinkId(Object link) {
			try {
				String slink = null;
				if (String.class.isInstance(link)) {
					slink = link.toString();
				} else if (URL.class.isInstance(link)) {
					slink = ((URL) link).getRef();
				}
				if (slink == null) {
					return null;
				}
				String[] s = slink.split("_"); //$NON-NLS-1$
				return Integer.parseInt(s[1]);
			} catch (Throwable e) {
				// Do nothing: link is invalid!
				return null;
			}
		}
	}

	/**
	 * Builds and recognizes the #IMAGE_ anchors used to find refImageMap entries; its ID lacks the
	 * hash and underscore, so isImageLink matches any link containing the word.
	 */
	protected static class ImageLink {

		private static String ID = "IMAGE"; //$NON-NLS-1$

		public static String getAsHtmlLink(int linkId) {
			String s = "<a href=\""; //$NON-NLS-1$
			s += "#" + ID + "_" + Integer.toString(linkId); //$NON-NLS-1$ //$NON-NLS-2$
			s += "\">"; //$NON-NLS-1$
			s += Messages.getString("EnhancedHtmlStructuredReportView.ImageLink"); //$NON-NLS-1$
			s += "</a>"; //$NON-NLS-1$
			return s;
		}

		public static boolean isImageLink(Object link) {
			if (link != null) {
				return link.toString().contains(ID);
			}
			return false;
		}

		public static Integer getLinkId(Object link) {
			try {
				String slink = null;
				if (String.class.isInstance(link)) {
					slink = link.toString();
				} else if (URL.class.isInstance(link)) {
					slink = ((URL) link).getRef();
				}
				if (slink == null) {
					return null;
				}
				String[] s = slink.split("_"); //$NON-NLS-1$
				return Integer.parseInt(s[1]);
			} catch (Throwable e) {
				// Do nothing: link is invalid!
				return null;
			}
		}
	}

	// ===================================
	// Sub panel for image view
	// ===================================

	private class ImagePanel extends JPanel implements DragGestureListener, DragSourceListener {

		private static final long serialVersionUID = -6780002258869611774L;

		/**
		 * Null for placeholder panels, which get neither a drag source nor the hover button.
		 */
		private IObjectInfo objectInfo;

		private Image image = null;

		public ImagePanel(IObjectInfo objectInfo, Image image) {
			super();
			this.objectInfo = objectInfo;
			this.image = image;
			if (objectInfo != null) {
				// Only COPY is registered as the drag action for this panel.
				DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
						this,
						DnDConstants.ACTION_COPY,
						this
				);
				final IObjectInfo loadable = objectInfo;
				// Each time the pointer enters, a new button and popup are built; the button adds
				// the object to the cycle list and displays it.
				addMouseListener(new MouseAdapter() {

					@Override
					public void mouseEntered(MouseEvent mE) {
						JButton loadBtn = SwingUtilities2.createButton(StandardIcon.LOADING.getLTAIcon());
						loadBtn.setBackground(UIManager.getColor("color.secondary.2")); //$NON-NLS-1$
						loadBtn.addActionListener(new ActionListener() {

							public void actionPerformed(ActionEvent aE) {
								ICycleListProvider clp = CycleListProviderFactory.getInstance().getCycleListProvider();
								if (clp != null) {
									try {
										clp.addToCycleListAndDisplay(DataInfoUtilities.intoList(loadable), false);
									} catch (Exception e) {
										logger.error("Opening image failed!", e); //$NON-NLS-1$
									}
								}
							}
						});
						// The popup's owner is the window of the view's visible component, so
						// these panels need a reports view.
						PopupWindow popupWindow = new PopupWindow(
								SwingUtilities.windowForComponent(
										EnhancedHTMLStructuredReportView.this.view.getVisibleComponent()),
										250,
										new IPopupWindowClosingCallback() {

							// Asked whether to close, it returns true when no pointer location is
							// available and otherwise tests the pointer position against this
							// panel.
							public boolean closeWindow(PopupWindow window) {
								PointerInfo pi = MouseInfo.getPointerInfo();
								Point point = pi.getLocation();
								if (point != null) {
									SwingUtilities.convertPointFromScreen(point, ImagePanel.this);

									return !ImagePanel.this.contains(pi.getLocation());
								}
								return true;
							}
						}
								);
						popupWindow.getContentPane().add(loadBtn);
						// Shown just inside the panel's top-left corner.
						popupWindow.show(ImagePanel.this, 1, 1);
					}
				});
			}
			// The panel takes the image's own size; the loader was asked for IMG_DIM by IMG_DIM,
			// and a placeholder keeps its icon size.
			if (image != null) {
				setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
			}
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (image != null) {
				g.drawImage(image, getInsets().left, getInsets().top, null);
			}
		}

		// ============================
		// DnD methods
		// ============================

		public void dragGestureRecognized(DragGestureEvent dge) {
			try {
				// COPY and MOVE both start the same copy drag with a DataInfoTransferable of the
				// panel's object; any other action is ignored.
				switch (dge.getDragAction()) {
				case DnDConstants.ACTION_COPY:
					dge.startDrag(
							DragSource.DefaultCopyNoDrop,
							new DataInfoTransferable(this.objectInfo),
							this
					);
					break;
				case DnDConstants.ACTION_MOVE:
					dge.startDrag(
							DragSource.DefaultCopyNoDrop,
							new DataInfoTransferable(this.objectInfo),
							this
					);
					break;
				default:
					break;
				}
			} catch (InvalidDnDOperationException dndE) {
				logger.error("Initiating drag and drop operation failed!", dndE); //$NON-NLS-1$
			} catch (NullPointerException npE) {
				logger.error("Transferable is null!", npE); //$NON-NLS-1$
			}
		}

		/**
		 * Drag feedback needs no handling here.
		 */
		public void dragEnter(DragSourceDragEvent dsde) {}

		public void dragOver(DragSourceDragEvent dsde) {}

		public void dropActionChanged(DragSourceDragEvent dsde) {}

		public void dragExit(DragSourceEvent dse) {}

		public void dragDropEnd(DragSourceDropEvent dsde) {}
	}

	// ============================
	// Resize listener
	// ============================

	private class ResizeListener extends ComponentAdapter {

		@Override
		public void componentResized(ComponentEvent cE) {
			Dimension dim = cE.getComponent().getSize();
			EnhancedHTMLStructuredReportView.this.imagesPanelScp.setSize(dim);
			EnhancedHTMLStructuredReportView.this.imagesLoadingLabel.setSize(dim);
		}
	}

	/**
	 * Handles only the first two resizes of htmlView, then removes itself.
	 */
	private class HtmlViewResizeListener extends ComponentAdapter {

		private int count = 0;

		/**
		 * Resizes the html view and scrolls to its bottom; detaches itself after the second resize.
		 */
		@Override
		public void componentResized(ComponentEvent componentEvent) {
			htmlView.setSize(componentEvent.getComponent().getSize());
			// A one-pixel rectangle at the pane's full height scrolls its viewport to the bottom.
			htmlView.scrollRectToVisible(
					new Rectangle(
							0,
							htmlView.getBounds().height,
							1,
							1
					)
			);
			// count is 0 on the first resize, so the listener stays; on the second it is 1 and the
			// listener removes itself.
			if (count > 0) {
				htmlView.removeComponentListener(this);
			}
			count++;
		}
	}

	// ============================
	// Images Loading listener
	// ============================

	private class ImageObjectLoaderListener implements IImageObjectLoaderListener {

		public boolean cancelled = false;

		/**
		 * Resetting the flag makes this load's result count even if an earlier load was cancelled.
		 */
		public void loadingStarted(IImageObjectLoader source) {
			this.cancelled = false;
			imagesPanelScp.setVisible(false);
			imagesLoadingLabel.setVisible(true);
			imagesLoadingLabel.setBusy(true);
			imagesView.revalidate();
			imagesView.repaint();
		}

		/**
		 * The spinner always stops; images are added only if no newer request cancelled this load,
		 * and they go after any placeholders initImagesView already added.
		 */
		public void loadingFinished(IImageObjectLoader source, Map<IObjectInfo, List<Image>> imageMap) {
			imagesLoadingLabel.setBusy(false);
			if (!cancelled) {
				for (Map.Entry<IObjectInfo, List<Image>> me : imageMap.entrySet()) {

					IObjectInfo object = me.getKey();
					List<Image> images = me.getValue();

					// Add images and default images to panel!
					if (images != null && !images.isEmpty()) {
						for (Image image : images) {
							ImagePanel imagePanel = new ImagePanel(object, image);
							imagesPanel.add(imagePanel);
						}
					} else { // Set default image to panel!
						// An object that yielded no images still gets a panel, with its class's
						// default icon.
						ImagePanel imagePanel = new ImagePanel(object, getDefaultImage(object.getSOPClassUID()));
						imagesPanel.add(imagePanel);
					}
				}
				imagesLoadingLabel.setVisible(false);
				imagesPanelScp.setVisible(true);
				imagesView.revalidate();
				imagesView.repaint();
			}
		}
	}

	/**
	 * Dispatches clicks on the anchors emitted by the post-processing passes to the matching
	 * reference map.
	 */
	private class HtmlHyperlinkListener implements HyperlinkListener {

		@Override
		public void hyperlinkUpdate(HyperlinkEvent hlE) {
			if (hlE.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				JEditorPane pane = (JEditorPane) hlE.getSource();
				// Frame events are handed to the HTML document itself.
				if (hlE instanceof HTMLFrameHyperlinkEvent) {
					HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) hlE;
					HTMLDocument doc = (HTMLDocument) pane.getDocument();
					doc.processHTMLFrameHyperlinkEvent(evt);
				} else {
					try {
						// When the event carries no URL, the raw href is taken from the
						// description instead.
						Object link = hlE.getURL();
						if (link == null) {
							link = hlE.getDescription();
						}
						// Composite and waveform are tested before image, because the image test
						// matches any link containing IMAGE.
						if (CompositeLink.isCompositeLink(link)) {
							List<ReferencedSOP> refComposites = refCompositeMap.get(CompositeLink.getLinkId(link));
							// Only the first stored reference is used, and the linked report is
							// selected only if it is still in the view.
							if (!refComposites.isEmpty()) {
								ReferencedSOP refComposite = refComposites.get(0);
								IReport linkedReport = findLinkedReport(
										refComposite.getSOPClassUID(),
										refComposite.getSOPInstanceUID()
								);
								if (linkedReport != null) {
									view.selectReport(linkedReport);
								}
							}
						} else if (WaveformLink.isWaveformLink(link)) {
							// An unknown id gives null, which hides the side panel.
							initWaveformView(refWaveformMap.get(WaveformLink.getLinkId(link)));
						} else if (ImageLink.isImageLink(link)) {
							initImagesView(refImageMap.get(ImageLink.getLinkId(link)));
						}
					} catch (Throwable t) {
						logger.error("Hyperlink handler error!", t); //$NON-NLS-1$
					}
				}
			}
		}
	}

	@Override
	public void postInit() {
		// nothing to do here
	}

	@Override
	public void waitUntilRendered() throws InterruptedException {
		if (loading != null) {
			loading.await();
		} else
			throw new IllegalStateException("Report not specified"); //$NON-NLS-1$
	}
}
