/*
 * Builds and shows the About dialog as a Swing UI delegate for an About component. installUI casts
 * the component, takes its component factory and then runs a fixed sequence: create the widgets,
 * create and attach listeners, fill them from the AboutModel and Product, and lay them out. The
 * layout step reads the texts and icons set by the fill step to decide which rows exist. The
 * dialog stacks a head panel with product title, licence text and device identifier, then a vendor
 * panel, an optional list of CE mark providers, a tab pane of third-party licences and a close
 * button. showModalAboutDialog wraps the prepared background panel in a modal JDialog, and the
 * close button hides it.
 */
package com.renvorio.pacs.listtext.lta.base.about.plaf.basic;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.about.About;
import com.renvorio.pacs.listtext.lta.base.about.AboutModel;
import com.renvorio.pacs.listtext.lta.base.about.LicenseMapFactory;
import com.renvorio.pacs.listtext.lta.base.about.cemark.CEMarkProviderFactory;
import com.renvorio.pacs.listtext.lta.base.about.cemark.ICEMarkProvider;
import com.renvorio.pacs.listtext.lta.base.about.plaf.AboutUI;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.Pattern;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuContainer;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Basic implementation of UI for the About dialog
 * 
 */
public class BasicAboutUI extends AboutUI {

	/**
	 * Shared logger. Failures while reading credits, listing licences or opening a licence file
	 * are logged here and do not stop the dialog from being built.
	 */
	public static final ALogger log = ALogger.getLogger(BasicAboutUI.class);

	// constants for creating HTML Strings
	private static final String HTML_START_TAG = "<html>"; //$NON-NLS-1$
	private static final String HTML_END_TAG = "</html>"; //$NON-NLS-1$
	/**
	 * Used both to join the lines of the model's licence text and to put the vendor website on its
	 * own line under the address.
	 */
	private static final String HTML_LINE_BREAK = "<br />"; //$NON-NLS-1$

	// general non-scaled gap between components
	private static final int UNSCALED_GAP = 5;

	// unscaled height of small icons
	private static final int UNSCALED_ICON_HEIGHT = 16;

	// unscaled height of CE/UKCA Mark image
	private static final int UNSCALED_CE_MARK_HEIGHT = 40;

	// unscaled height of the vendor icon logo
	private static final int UNSCALED_VENDOR_HEIGHT = 65;

	// derive icon factory for 16pt icons from LTA component factory to ensure
	// similar look
	private static final PIconFactory iconFactory = LTAComponentFactory.instance
			.createIconFactory(UNSCALED_ICON_HEIGHT);
	
	/**
	 * Loaded once per class at the factory's 16-point base height. scaleIcon derives a size scaled
	 * by the instance factory before the icon goes into a label, both in the vendor panel and in
	 * each CE mark provider row.
	 */
	private static final PIcon manufacturerIcon = iconFactory.loadIcon(BasicAboutUI.class, "Manufacturer.svg"); //$NON-NLS-1$
	private static final PIcon DATE_OF_MANUFACTURE_ICON = iconFactory.loadIcon(BasicAboutUI.class, "Date-of-Manufacture.svg"); //$NON-NLS-1$

	// reference on the scope of the about ui
	protected About about = null;

	protected JLabel vendorIconLabel = null;
	protected JLabel manufacturerLabel = null;
	/**
	 * Holds the model's CE image scaled to the CE mark height. installLayout adds this label to
	 * the vendor panel only if its icon is non-null.
	 */
	protected JLabel agfaCEIconLabel = null;

	/**
	 * Built by the text icon factory in createComponents, but added to the vendor panel only when
	 * Product reports a medical device.
	 */
	private JPanel medicalDevicePanel;

	// productTitle and licence information
	private JPanel headPanel = null;
	protected JLabel productLabel = null;
	protected JLabel productExtensionLabel = null;
	/**
	 * Its text comes from the model. A null text makes installLayout leave out the device
	 * identifier row.
	 */
	private JLabel deviceIdentifierLabel = null;
	/**
	 * Holds the model's licence text as HTML, or null when that text is blank. installLayout uses
	 * this to choose the head panel rows.
	 */
	protected JLabel licenseInformation = null;

	/**
	 * Gets no children unless at least one CE mark provider exists. In that case it holds a
	 * caption above ceIconScrollPane.
	 */
	private JPanel cePanel = null;
	private JPanel ceIconPanel = null;
	private JScrollPane ceIconScrollPane = null;

	/**
	 * Through inputListener it only hides aboutDlg; the dialog is not disposed here.
	 */
	protected JButton okBtn = null;

	protected JPanel buttonPanel = null;

	protected JPanel backgroundPanel = null;
	protected JPanel dialogPanel = null;
	/**
	 * Replaced by showModalAboutDialog on every call. InputListener checks it for null before
	 * hiding it.
	 */
	protected JDialog aboutDlg = null;

	// contact information
	private JLabel vendorName = null;
	private JLabel vendorAddress = null;
	private JLabel copyright = null;
	private JLabel dateOfManufactureIcon;
	private JLabel dateOfManufactureLabel;

	/**
	 * Starts with only the components tab; MouseClickListener adds the credits tab.
	 */
	private JTabbedPane tabbedPane = null;

	private JPanel componentsInnerPanel = null;

	/**
	 * Filled once with the XSLT result of transformXml. It sits in editorScrollPane, which is
	 * visible only after the credits tab has been added.
	 */
	private JEditorPane creditsEditorPane = null;

	private JScrollPane editorScrollPane = null;

	private JScrollPane componentsScrollPane = null;

	private BackgroundPanel vendorPanel = null;

	private InputListener inputListener = null;

	/**
	 * Taken from the About component in installUI. Every scaling, widget creation and border here
	 * goes through it, so it must be set before any other install step.
	 */
	private IComponentFactory factory = null;

	/**
	 * Made from factory in installUI. It builds the lot, UDI and medical device panels for the
	 * vendor panel and for the CE provider rows.
	 */
	private TextIconFactory textIconFactory;


	/**
	 * 
	 * creates a UI delegate for this ComponentUI
	 * 
	 * @param c the about component
	 * 
	 * @see javax.swing.plaf.ComponentUI#createUI(javax.swing.JComponent)
	 */
	public static ComponentUI createUI(JComponent c) {
		// Each call makes a new delegate, so the widget fields are not shared between About
		// components.
		return new BasicAboutUI();
	}

	/**
	 * 
	 * Installs the UI delegate
	 * 
	 * @param c the corresponding about component
	 * 
	 * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
	 */
	@Override
	public void installUI(JComponent c) {
		// The cast throws ClassCastException if the component is not an About.
		about = (About) c;
		factory = about.getComponentFactory();
		textIconFactory = new TextIconFactory(factory);

		// The order matters. Listeners attach to widgets made by createComponents, and
		// installLayout reads the texts and icons that initComponents sets to decide which rows to
		// add.
		installDefaults();
		createComponents();
		createListeners();
		installListeners();
		initComponents();
		installLayout();
	}

	/**
	 * 
	 * Uninstalls the UI delegate
	 * 
	 */
	public void uninstallUI() {
		// Layout is undone first, while about is still set, because uninstallLayout calls
		// removeAll on it.
		uninstallLayout();
		uninstallListeners();
		uninstallDefaults();

		about = null;
	}
	
	@Override
	public void showModalAboutDialog(Component parent) {
		final Window window;
		// With no parent, the application's main window becomes the owner; otherwise the owner is
		// the window that contains the parent.
		if (parent == null) {
			window = LTAUtil.getMainWindow();
		} else {
			window = SwingUtilities2.windowForComponent(parent);
		}

		CursorUtil.setWaitCursor(parent);
		try {
			// A new dialog is made on each call, but the panels placed inside it are the ones
			// built once in installUI.
			aboutDlg = createDialog(window);
	
			aboutDlg.setTitle(About.getTitle());
			aboutDlg.setLayout(new BorderLayout());
			// A Swing component can have only one parent, so adding backgroundPanel here takes it
			// out of the About component where installLayout placed it.
			aboutDlg.add(backgroundPanel, BorderLayout.CENTER);
			// The base size of 700 by 770 is scaled by the factory. setResizable(false) then keeps
			// that size.
			aboutDlg.setSize(factory.scaleDimension(700, 770));
			factory.centerOnOwner(aboutDlg);
			aboutDlg.setResizable(false);
			aboutDlg.setModal(true);
			// Because the dialog is modal, setVisible blocks here. The finally block and its
			// cursor reset run only after the close button or the window hides the dialog.
			aboutDlg.setVisible(true);
		} finally {
			CursorUtil.resetWaitCursor(parent);
		}
	}

	/**
	 * 
	 * Installs default properties for this UI. currently does nothing
	 * 
	 * 
	 */
	protected void installDefaults() {
	}

	protected void uninstallDefaults() {

	}

	/**
	 * Creates that components (of this UI) which are described by local variables
	 * 
	 */
	protected void createComponents() {
		// Widgets are created here with no text or icon; initComponents fills them and
		// installLayout places them.
		headPanel = factory.createPanel(null);

		vendorIconLabel = factory.createLabel((Icon) null);
		vendorIconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		productLabel = factory.createLabel((Icon) null);
		productExtensionLabel = factory.createLabel((Icon) null);
		deviceIdentifierLabel = factory.createLabel((Icon) null);
		licenseInformation = factory.createLabel((Icon) null);

		manufacturerLabel = factory.createLabel(scaleIcon(manufacturerIcon));

		// Spaces on both sides of the caption widen the button without needing extra insets.
		okBtn = factory.createButton("   "+Messages.getString("BasicAboutUI.AboutDlg_Close")+"   ");

		vendorPanel = new BackgroundPanel(productExtensionLabel);

		cePanel = factory.createPanel(null);
		ceIconPanel = factory.createPanel(null);
		ceIconScrollPane = factory.createScrollPane(ceIconPanel);
		// A base viewport of 500 by 121 keeps the CE provider list at a fixed height; extra
		// providers scroll.
		ceIconScrollPane.setPreferredSize(factory.scaleDimension(500, 121));
		ceIconScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		ceIconScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		buttonPanel = factory.createPanel(null);
		dialogPanel = factory.createPanel(null);
		backgroundPanel = factory.createPanel(null);
		componentsInnerPanel = factory.createPanel(null);

		// The font is scaled before the pane is wrapped. initHtmlView later copies this font's
		// name into the HTML document.
		creditsEditorPane = createCreditsEditorPane();
		factory.scaleFont(creditsEditorPane);
		editorScrollPane = factory.createScrollPane(creditsEditorPane);
		editorScrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		editorScrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		componentsScrollPane = factory.createScrollPane(componentsInnerPanel);
		componentsScrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		componentsScrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		tabbedPane = factory.createTabbedPane(SwingConstants.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
		agfaCEIconLabel = factory.createLabel((Icon) null);
		
		medicalDevicePanel = textIconFactory.createMedicalDevicePanel();

		vendorName = factory.createLabel((Icon) null);

		vendorAddress = factory.createLabel((Icon) null);

		copyright = factory.createLabel((Icon) null);
		
		dateOfManufactureIcon = factory.createLabel(scaleIcon(DATE_OF_MANUFACTURE_ICON));
		dateOfManufactureLabel = factory.createLabel((Icon) null);
	}

	// a right double click on the tab area adds the credits tab
	private class MouseClickListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a double click with the third mouse button counts; a double click with the
			// first button does nothing.
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON3) {
				tabbedPane.addTab(Messages.getString("BasicAboutUI.Credits"),
						editorScrollPane);
			}
		}
		
	}
	/**
	 * Creates listeners for that components (of this UI) which are described by
	 * local variables
	 * 
	 */
	protected void createListeners() {
		// Only the instance is made here. installListeners attaches it, so that uninstallListeners
		// can detach the same object. The tab pane listener is attached right away and is not
		// removed anywhere here.
		inputListener = new InputListener();
		tabbedPane.addMouseListener(new MouseClickListener());
	}

	/**
	 * Installs listeners for that components (of this UI) which are described by
	 * local variables
	 * 
	 */
	protected void installListeners() {
		okBtn.addActionListener(inputListener);
	}

	/**
	 * uninstalls listeners for that components (of this UI) which are described by
	 * local variables
	 */
	protected void uninstallListeners() {
		okBtn.removeActionListener(inputListener);
	}

	/**
	 * Initializes components
	 * 
	 */
	protected void initComponents() {
		// Reads every shown value from the model and Product. It must run before installLayout,
		// which checks the texts set here.
		AboutModel model = about.getModel();

		productLabel.setText(model.getProductTitle() + " "
				+ model.getProductVersion());

		deviceIdentifierLabel.setText(model.getDeviceIdentifier());
		
		// Blank licence text becomes null rather than empty HTML.
		licenseInformation
				.setText(convertNewlineToHTML(model.getLicenseInformation()));

		vendorIconLabel.setIcon(scaleVendorIcon(model.getVendorImage()));
		// The tooltip shows the process working directory, read from the user.dir system property.
		vendorIconLabel.setToolTipText(System.getProperty("user.dir")); //$NON-NLS-1$

		// set CE Icon
		agfaCEIconLabel.setIcon(scaleCEMark(model.getCEImage()));

		// A fresh HTML document is installed before setText so that the credits render as HTML.
		initHtmlView(creditsEditorPane);

		creditsEditorPane.setText(transformXml());

		vendorName.setText(Product.getProductVendor());

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(HTML_START_TAG);
		stringBuilder.append(Product.getVendorAddress());
		stringBuilder.append(HTML_LINE_BREAK);
		stringBuilder.append(Product.getVendorWebsite());
		stringBuilder.append(HTML_END_TAG);

		vendorAddress.setText(stringBuilder.toString());

		// Only the years of the two release dates are used. The last release year also serves as
		// the date of manufacture.
		Calendar firstReleaseDate = Calendar.getInstance();
		Calendar lastReleaseDate = Calendar.getInstance();
		firstReleaseDate.setTime(model.getProductFirstReleaseDate());
		lastReleaseDate.setTime(model.getProductLastReleaseDate());
		int dateOfManufacture = lastReleaseDate.get(Calendar.YEAR);
		
		StringBuilder txt = new StringBuilder();
		txt.append(Messages.getString("BasicAboutUI.Copyright")); //$NON-NLS-1$ 
		txt.append(' ');
		txt.append(firstReleaseDate.get(Calendar.YEAR));
		txt.append(" - "); //$NON-NLS-1$
		txt.append(dateOfManufacture);

		copyright.setText(txt.toString());
		
		dateOfManufactureLabel.setText(Integer.toString(dateOfManufacture));
	}

	/**
	 * Creates and installs layout managers for this UI
	 * 
	 */
	protected void installLayout() {
		// gap is 5 pixels scaled by the factory. If the scale leaves 5 unchanged, doubleGap is 10,
		// and three and four gaps give 15 and 20 for the head panel spacer rows.
		int gap = factory.scaleInt(UNSCALED_GAP);
		int doubleGap = 2 * gap;
		// The product title and its extension share a bold font that is two points larger than the
		// label's default.
		Font productFont = productLabel.getFont().deriveFont(Font.BOLD,
				productLabel.getFont().getSize() + 2);
		productLabel.setFont(productFont);
		productExtensionLabel.setFont(productFont);

		componentsScrollPane
				.setBorder(new LineBorder(java.awt.Color.black, 1, true));
		editorScrollPane
				.setBorder(new LineBorder(java.awt.Color.black, 1, true));

		// setting the selection start to 0 to be certain the text is not
		// scrolled when appearing
		creditsEditorPane.setSelectionStart(0);
		creditsEditorPane.setSelectionEnd(0);

		creditsEditorPane.setOpaque(false);
		// The pane is non-opaque with a fully transparent background, so the area behind it shows
		// through.
		creditsEditorPane.setBackground(new Color(0, 0, 0, 0));

		// If listing the licences fails, the error is logged and the components tab is still
		// added, possibly with fewer rows.
		try {
			setLayoutComponentsInnerPanel();

		} catch (Exception e) {
			log.error("Error on setting thirdparty licenses: ", e);
		}

		tabbedPane.addTab(
				Messages.getString("BasicAboutUI.Components"),
				componentsScrollPane);

		setCEIconPanelLayout();

		// head panel has one row for product, one row for description and a
		// varying
		// number of rows depending on the existence of a license information
		TableLayout layout = new TableLayout(
				new double[] { TableLayout.PREFERRED, TableLayout.FILL,
						TableLayout.PREFERRED },
				new double[] { TableLayout.PREFERRED, 3 * gap });
		// Columns are title, a filling gap and the vendor icon. Rows start as the title and a
		// 3-gap spacer.
		headPanel.setLayout(layout);

		headPanel.add(productLabel, "0,0");
		headPanel.add(productExtensionLabel, "1,0");

		// add license information
		if (licenseInformation.getText() == null) {
			// Without licence text the rows become [PREFERRED, 3*gap, 10].
			layout.insertRow(2, 10);
		} else {
			// With licence text the rows become [PREFERRED, 3*gap, FILL, 4*gap], and the text
			// spans the first two columns of row 2.
			layout.insertRow(2, TableLayout.FILL);
			layout.insertRow(3, 4 * gap);

			headPanel.add(licenseInformation, "0,2,1,2");
		}

		// Row 1 is inserted after the licence text has been placed. TableLayout shifts components
		// in later rows down, so the licence moves to row 3 and the spacer to row 2.
		if (deviceIdentifierLabel.getText() != null) {
			// add device identifier row
			layout.insertRow(1, TableLayout.PREFERRED);
			JPanel panel = textIconFactory.createUDIPanel(deviceIdentifierLabel);
			panel.setBorder(factory.createEmptyBorder(UNSCALED_GAP,0,0,0));
			headPanel.add(panel, "0,1,1,1");
		}

		// Added last, so that its span over rows 0 and 1 covers the title and, when present, the
		// device identifier row.
		headPanel.add(vendorIconLabel, "2,0,2,1");

		vendorPanel.setLayout(new GridBagLayout());

		if (agfaCEIconLabel.getIcon() != null) {
			vendorPanel.add(agfaCEIconLabel,
					new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, doubleGap), 0,
							0));
		}

		vendorPanel.add(manufacturerLabel,
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, gap), 0, 0));
		vendorPanel.add(vendorName, new GridBagConstraints(2, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));

		vendorPanel.add(vendorAddress, new GridBagConstraints(1, 1, 2, 1, 1.0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, gap, 0), 0,
				0));

		if (Product.isMedicalDevice()) {
			// Spans rows 2 and 3 in column 0, under where the CE mark sits.
			vendorPanel.add(medicalDevicePanel, new GridBagConstraints(0, 2, 1, 2, 0, 0,
					GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, doubleGap), 0,
					0));
		}

		vendorPanel.add(copyright, new GridBagConstraints(1, 2, 2, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, gap, 0), 0, 0));

		vendorPanel.add(dateOfManufactureIcon,
				new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, gap), 0, 0));
		// The bottom inset of doubleGap separates the vendor block from the CE panel below it.
		vendorPanel.add(dateOfManufactureLabel, new GridBagConstraints(2, 3, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, doubleGap, 0), 0, 0));

		buttonPanel.setLayout(new FlowLayout(java.awt.FlowLayout.CENTER, 0, gap));

		buttonPanel.add(okBtn);

		// using table layout to stack the child elements of the
		// about-dialog
		TableLayout dialogLayout = new TableLayout(new double[] { TableLayout.FILL },
				new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
						TableLayout.FILL, TableLayout.PREFERRED });

		int dialogPadding = 20;
		dialogPanel.setBorder(factory.createEmptyBorder(dialogPadding,
				dialogPadding, UNSCALED_GAP, dialogPadding));
		// Rows are head, vendor, CE panel, a filling row for the tabs and the button row. Only the
		// tab row grows with the dialog.
		dialogPanel.setLayout(dialogLayout);
		dialogPanel.add(headPanel, "0,0");
		dialogPanel.add(vendorPanel, "0,1");
		dialogPanel.add(cePanel, "0,2");

		dialogPanel.add(tabbedPane, "0,3");

		dialogPanel.add(buttonPanel, "0,4");

		backgroundPanel.setLayout(new BorderLayout());
		backgroundPanel.add(dialogPanel, BorderLayout.CENTER);

		// The same background panel is placed in the About component; showModalAboutDialog later
		// moves it into its own dialog.
		about.setLayout(new BorderLayout());
		about.add(backgroundPanel, BorderLayout.CENTER);

	}

	/**
	 * Sets layout of CE and UKCA icon panel
	 * 
	 */
	private void setCEIconPanelLayout() {
		Iterable<ICEMarkProvider> ceMarkProviders = CEMarkProviderFactory.getInstance().getCEMarkProviders();
		// When there is no provider, nothing is built. The iterable is walked twice, once for this
		// test and once for the loop, so it must support being iterated again.
		if (ceMarkProviders.iterator().hasNext()) {
			int gap = factory.scaleInt(UNSCALED_GAP);
			int doubleGap = 2 * gap;
			int bottomGap = 3 * gap;
			// One constraints object is reused for every add. GridBagLayout copies constraints
			// when a component is added, so changing fields afterwards does not affect earlier
			// components.
			GridBagConstraints gbc = new GridBagConstraints();
			JLabel ceMarkLabel;
			JPanel version;
			JLabel manufacturer;
			JLabel name;
			JLabel address;
			int y=0;

			ceIconPanel.setLayout(new GridBagLayout());
			ceIconPanel.setBorder(factory.createEmptyBorder(UNSCALED_GAP));
			for (ICEMarkProvider ceMarkProvider : ceMarkProviders) {
				// A shown provider starting at row y places its mark in column 0 over rows y and
				// y+1, the manufacturer icon and name in row y, the address in y+1 and the lot
				// panel in y+2. With a device identifier, it adds a medical device panel in column
				// 0 over y+2 and y+3 and a UDI panel in y+3.
				if(ceMarkProvider.showProvider()) {
					ceMarkLabel = factory.createLabel(scaleCEMark(ceMarkProvider.getCEMark()));
					gbc.gridx = 0;
					gbc.gridy = y;
					gbc.gridwidth = 1;
					gbc.gridheight = 2;
					gbc.weightx = 0;
					gbc.anchor = GridBagConstraints.NORTHWEST;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets = new Insets(0, 0, 0, doubleGap);
					// The mark image is added only for a released product version; the
					// manufacturer and name rows appear either way.
					if (Product.isReleasedVersion()) {
						ceIconPanel.add(ceMarkLabel, gbc);
					}
	
					gbc.gridx = 1;
					gbc.gridheight = 1;
					gbc.insets = new Insets(0, 0, 0, gap);
					manufacturer = factory.createLabel(scaleIcon(manufacturerIcon));
					ceIconPanel.add(manufacturer, gbc);
	
					gbc.gridx = 2;
					// The name column takes all extra width.
					gbc.weightx = 1;
					gbc.insets = new Insets(0, 0, 0, 0);
					name = factory.createLabel(ceMarkProvider.getName());
					ceIconPanel.add(name, gbc);
	
					y++;
					gbc.gridx = 1;
					gbc.gridwidth = 2;
					gbc.gridy = y;
					address = factory.createLabel(ceMarkProvider.getAddress());
					ceIconPanel.add(address, gbc);
	
					String deviceIdentifier = ceMarkProvider.getDeviceIdentifier();
					boolean hasDeviceIdentifier = deviceIdentifier != null;
	
					y++;
					gbc.gridy = y;
					// The lot panel carries the 3-gap bottom space itself only when no UDI row
					// follows; otherwise the UDI row carries it.
					gbc.insets = new Insets(gap, 0, hasDeviceIdentifier ? 0 : bottomGap, 0);
					version = textIconFactory.createLotPanel(ceMarkProvider.getVersion());
					ceIconPanel.add(version, gbc);
	
					if (hasDeviceIdentifier) {
						gbc.gridx = 0;
						gbc.gridwidth = 1;
						gbc.gridheight = 2;
						gbc.weightx = 0;
						gbc.insets = new Insets(gap, 0, bottomGap, doubleGap);
						ceIconPanel.add(textIconFactory.createMedicalDevicePanel(), gbc);
	
						y++;
						gbc.gridx = 1;
						gbc.gridy = y;
						gbc.gridwidth = 2;
						gbc.gridheight = 1;
						gbc.insets = new Insets(gap, 0, bottomGap, 0);
						ceIconPanel.add(textIconFactory.createUDIPanel(deviceIdentifier), gbc);
					}
				}
			}
			
			// Caption placed above the scrolling provider list.
			JLabel integratedComponents = factory.createLabel((Icon) null);
			integratedComponents.setText(Messages.getString("BasicAboutUI.IntegratedComponents"));
			cePanel.setLayout(new RowLayout());
			cePanel.setBorder(factory.createEmptyBorder(15,0,10,0));
			cePanel.add(integratedComponents);
			cePanel.add(ceIconScrollPane);
		}
	}

	/**
	 * Uninstall the layouts previously installed
	 * 
	 */
	protected void uninstallLayout() {

		// Removes everything installLayout added to the About component, including backgroundPanel
		// if it is still there.
		about.removeAll();
	}

	/**
	 * Read-only HTML pane with no border of its own; installLayout gives its scroll pane a rounded
	 * black line border instead.
	 */
	protected JEditorPane createCreditsEditorPane() {
		JEditorPane ep = new JEditorPane();
		ep.setEditable(false);
		ep.setContentType("text/html"); //$NON-NLS-1$
		ep.setBorder(null);

		return ep;
	}

	/**
	 * Creates a Dialog
	 * 
	 * @param parent The parent Frame
	 * 
	 * @return a dialog with the parent as owner
	 */
	protected JDialog createDialog(Window parent) {
		JDialog dialog;

		dialog = new JDialog(parent);

		return dialog;
	}

	/**
	 * Input listener, reacts to button press
	 * 
	 */
	private class InputListener implements ActionListener {
		/**
		 * Handles action event
		 * 
		 * @param e the ActionEvent
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only the close button is handled, and only once showModalAboutDialog has created a
			// dialog; a click before that is ignored.
			Object src = e.getSource();

			// if ok button is clicked, setVisible(false)
			if ((src == okBtn) && (aboutDlg != null)) {
				aboutDlg.setVisible(false);
			}
		}// END actionPerformed
	}

	private String transformXml() {

		try {

			// Looks first for a file named after the default locale's language, for example
			// credits_de.xml for German, and falls back to credits.xml.
			URL xmlURL = BasicAboutUI.class
					.getResource("/credits_" + Locale.getDefault().getLanguage() + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			if (xmlURL == null)
				xmlURL = BasicAboutUI.class.getResource("/credits.xml"); //$NON-NLS-1$
			URL xslURL = BasicAboutUI.class.getResource("/credits.xsl"); //$NON-NLS-1$

			// With no XML or no stylesheet, the credits are empty.
			if (xmlURL != null && xslURL != null) {

				// try-with-resources closes both streams, also when the transformation fails.
				try (InputStream inputXml = xmlURL.openStream();
						InputStream inputXsl = xslURL.openStream()) {
					// the factory pattern supports different XSLT processors
					Source xmlSource = new StreamSource(inputXml);
					Source xsltSource = new StreamSource(inputXsl);
					TransformerFactory transFact = TransformerFactory.newInstance();

					StringWriter stringWriter = new StringWriter();
					Transformer trans = transFact.newTransformer(xsltSource);
					trans.transform(xmlSource, new StreamResult(stringWriter));
					String output = stringWriter.toString();
					// remove the xml header because it causes rendering
					// errors
					output = output.replaceFirst("<.xml version=\"1.0\" encoding=\"UTF-8\".>", ""); //$NON-NLS-1$ //$NON-NLS-2$

					return output;

				}

			} else
				return ""; //$NON-NLS-1$

		} catch (TransformerException e) {
			log.error("Error on transforming xslt source: ", e); //$NON-NLS-1$
		} catch (Exception e) {
			log.error("Credits cannot be shown: ", e); //$NON-NLS-1$
		}
		// Any failure is logged and yields empty credits, so installUI still completes.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Lists the third party components, each with a link opening its license
	 */
	private void setLayoutComponentsInnerPanel() {

		// Starts with two PREFERRED rows. Each component inserts a row of scaled height 20 before
		// them, so n entries fill rows 0 to n-1 and the two original rows end up last.
		TableLayout tableLayout = new TableLayout(new double[] { TableLayout.FILL },
				new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED });

		componentsInnerPanel.setLayout(tableLayout);
		componentsInnerPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		TableLayoutConstraints c = new TableLayoutConstraints();
		c.col1 = 0;
		c.col2 = 0;
		c.row1 = 0;
		c.row2 = 0;
		c.hAlign = TableLayoutConstraints.LEFT;
		c.vAlign = TableLayoutConstraints.CENTER;
		
		int row = 0;
		
		// A null map leaves the panel without rows of components.
		Map<String, List<URL>> tpLicenseMap = LicenseMapFactory.createLicenseMap(about.getModel());
		if (tpLicenseMap != null) {
			int rowHeight = factory.scaleInt(20);
			for (Map.Entry<String, List<URL>> entry : tpLicenseMap.entrySet()) {
				// The key is shown underlined in HTML with a hand cursor, so it looks like a link.
				JLabel label = factory.createLabel("<html><u>" + entry.getKey() + "</u></html>"); //$NON-NLS-1$ //$NON-NLS-2$
				label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

				// The URLs of one entry are merged into one file. If that gives null, the label is
				// still shown but has no click handler.
				final File licenseFile = LicenseMapFactory.createMergedLicenseFile(entry);
				if (licenseFile != null) {
					label.addMouseListener(new MouseAdapter() {

						@Override
						public void mouseClicked(java.awt.event.MouseEvent e) {
							// Any click opens the file in the desktop's default application;
							// errors are logged.
							if (e.getClickCount() > 0) {
								try {
									Desktop.getDesktop().open(licenseFile);
								} catch (Exception e1) {
									log.error("Error on opening license.", e1); //$NON-NLS-1$
								}

							}
						}
					});
				}

				c.row1 = row;
				c.row2 = row;
				tableLayout.insertRow(row, rowHeight);
				componentsInnerPanel.add(label, c);
				row++;
			}
		}
	}

	/**
	 * Replaces the pane's document with a new HTMLDocument and applies the pane's font family to
	 * it, before transformXml's result is set as text.
	 */
	private void initHtmlView(JEditorPane pane) {
		HTMLEditorKit htmlKit = new HTMLEditorKit();
		HTMLDocument htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();

		pane.getDocument().putProperty("stream", null);
		pane.setDocument(htmlDoc);
		htmlDoc.setCharacterAttributes(0, htmlDoc.getLength(), createHtmlAttributeSet(pane), false);
	}

	private AttributeSet createHtmlAttributeSet(MenuContainer pane) {
		SimpleAttributeSet set = new SimpleAttributeSet();

		// The font's face name is used as the family, so the HTML text follows the pane font that
		// the factory scaled.
		String fontName = pane.getFont().getFontName();
		StyleConstants.setFontFamily(set, fontName);
		return set;
	}

	/**
	 * Draws HTML line breaks instead of '\n'
	 * 
	 * @param text the text to convert
	 * @return the HTML text, or null if the text is blank
	 */
	private static String convertNewlineToHTML(String text) {
		// Blank input, including null, gives null, which installLayout treats as having no licence
		// row.
		if (StringUtils.isBlank(text)) return null;

		// For example, a text that Pattern.NEWLINE splits into "a" and "b" becomes <html>a<br
		// />b</html>; a single line is wrapped with no breaks.
		StringBuilder html = new StringBuilder(HTML_START_TAG);
		String[] lines = Pattern.NEWLINE.split(text);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				html.append(HTML_LINE_BREAK);
			}
			html.append(lines[i]);
		}
		html.append(HTML_END_TAG);

		return html.toString();
	}
	
	private PIcon scaleIcon(PIcon icon) {
		// All small icons share the factory-scaled height of 16. Unlike the other two helpers,
		// this one has no null check on the icon.
		return icon.derive(factory.scaleInt(UNSCALED_ICON_HEIGHT));
	}

	private PIcon scaleCEMark(PIcon icon) {
		// Null passes through, so a missing CE image leaves the label without an icon.
		if (icon == null) return null;
		
		return icon.derive(factory.scaleInt(UNSCALED_CE_MARK_HEIGHT));
	}

	private PIcon scaleVendorIcon(PIcon icon) {
		if (icon == null) return null;
		
		// The vendor logo is derived at the scaled height of 65.
		return icon.derive(factory.scaleInt(UNSCALED_VENDOR_HEIGHT));
	}
	
}
