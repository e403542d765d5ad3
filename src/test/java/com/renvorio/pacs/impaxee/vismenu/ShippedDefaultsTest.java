package com.renvorio.pacs.impaxee.vismenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.patinfo.SeqLabelMapping;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.impl.DummyPDataProvider;
import com.renvorio.pacs.impaxee.attributefilter.AttributeFilterRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.IDataHandlerProvider;
import com.renvorio.pacs.impaxee.tce.TeachingFileConfig;
import com.renvorio.pacs.impaxee.toolbar.ToolbarAction;
import com.renvorio.pacs.impaxee.toolbar.ToolbarModel;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolbarAction;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;
import com.renvorio.pacs.security.permission.IPermissionsProvider;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The defaults of the shipped pacsconfig.xml, read as the viewer reads them: the toolbars, context
 * menu and display toolbar parse and name only actions that plugin.xml registers; the series label
 * mapping, series attribute filter, custom tags and teaching-file properties parse.
 */
class ShippedDefaultsTest {

	/** The action points and the points the actions read when they are made. */
	private static final List<String> ACTION_POINTS = List.of(PAction.EXT_PT, PActionProvider.EXT_PT,
			PDataAction.DATA_EXTENSION_POINT, PDataActionProvider.EXT_PT, IDataHandlerProvider.EXT_PT,
			"com.renvorio.pacs.base.DataAction", IPermissionsProvider.EXT_PT);

	@BeforeAll
	static void registerActionsOfPluginXml() throws Exception {
		ViewerTestPlatform.join();
		// plugin and display actions ask for licences, which need the login data: the program's direct login
		if (!BaseTestPlatform.hasExtensions(IURLProvider.EXT_PT)) {
			BaseTestPlatform.extend(IURLProvider.EXT_PT, "<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		}
		new WindowsSingleSignOn().createLoginConfiguration(null);
		// plugin.xml comes from the classpath. fragment.xml is read relative to the working
		// directory, so the test must run from the module directory.
		try (InputStream in = ShippedDefaultsTest.class.getResourceAsStream("/plugin.xml")) {
			contribute(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
		}
		contribute(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/equinox/viewer/fragment/fragment.xml")));
	}

	/** Declares the points of a plugin.xml or fragment.xml and adds its extensions at the points above. */
	private static void contribute(Document plugin) throws Exception {
		// Points are declared first, so their extensions can be added after.
		NodeList points = plugin.getElementsByTagName("extension-point");
		for (int i = 0; i < points.getLength(); i++) {
			BaseTestPlatform.declare(((Element) points.item(i)).getAttribute("id"));
		}
		Transformer out = TransformerFactory.newInstance().newTransformer();
		// Every child is transformed on its own. Without this each one would write its own XML
		// declaration into the string.
		out.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		NodeList extensions = plugin.getElementsByTagName("extension");
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			// Extensions at other points are skipped.
			if (ACTION_POINTS.contains(extension.getAttribute("point"))) {
				StringWriter elements = new StringWriter();
				// Every child node goes in, in document order, text and comments included.
				for (Node n = extension.getFirstChild(); n != null; n = n.getNextSibling()) {
					out.transform(new DOMSource(n), new StreamResult(elements));
				}
				// All elements of one extension are contributed together.
				BaseTestPlatform.extend(extension.getAttribute("point"), elements.toString());
			}
		}
	}

	@Test
	void toolbarsAndMenusParseAndNameRegisteredActions() throws Exception {
		IConfigurationProvider cp = ConfigurationProviderFactory.getConfig();
		for (String key : List.of(Config.impaxee.jvision.TOPTOOLBAR.DefaultToolbars.getKey(),
				Config.impaxee.jvision.TOPTOOLBAR.TouchToolbars.getKey())) {
			NodeList toolbars = ConfigUtilities.loadXMLFromConfig_UTF16(cp, key).getElementsByTagName("toolbar");
			assertTrue(toolbars.getLength() > 0, key);
			for (int i = 0; i < toolbars.getLength(); i++) {
				ToolbarModel toolbar = new ToolbarModel(toolbars.item(i));
				// getElementsByTagName also counts nested refs, so every action-ref at any depth
				// must become an action.
				assertEquals(((Element) toolbars.item(i)).getElementsByTagName("action-ref").getLength(), toolbar.getActions().size(), key);
				for (ToolbarAction action : toolbar.getActions()) {
					assertTrue(isToolbarAction(action.resolveAction(null)), key + ": " + action.getActionId());
				}
			}
		}
		for (String key : List.of(Config.impaxee.jvision.VisMenu.DefaultEntries.Items.getKey(),
				Config.impaxee.jvision.VisMenu.DefaultEntries.Buttons.getKey())) {
			for (Node ref : topLevelRefs(cp, key)) {
				// The context-menu items and its buttons.
				resolveMenuEntry(VisMenuAction.create(ref));
			}
		}
		String key = Config.impaxee.jvision.VisDisplayToolbar.DefaultEntries.getKey();
		for (Node ref : topLevelRefs(cp, key)) {
			// Display toolbar entries are resolved against a Display data provider, as on a
			// display.
			assertTrue(isToolbarAction(PActionRegistry.getAction(VisDisplayToolbarAction.create(ref).getActionId(),
					new DummyPDataProvider(PDataProvider.ProviderType.Display))), key);
		}
		// The shipped default turns the display toolbar on.
		assertTrue(Config.impaxee.jvision.DISPLAY.UseToolbar.get());
	}

	/** The action config dialog reads the context-menu items with no display: every shipped item resolves. */
	@Test
	void contextMenuItemsResolveWithoutADisplay() throws Exception {
		IConfigurationProvider cp = ConfigurationProviderFactory.getConfig();
		// No shipped item may be dropped when resolved without a display.
		assertEquals(topLevelRefs(cp, Config.impaxee.jvision.VisMenu.DefaultEntries.Items.getKey()).size(),
				VisMenuItemsModel.createInstance(cp).getActions(null).size());
	}

	@Test
	void mappingsFiltersAndListSettingsParse() throws Exception {
		IConfigurationProvider cp = ConfigurationProviderFactory.getConfig();
		assertTrue(SeqLabelMapping.getDemographics().iterator().hasNext());
		// The series filter must offer Series Instance UID.
		assertTrue(AttributeFilterRegistry.getInstance().getSeriesDicomTags().stream().anyMatch(t -> t.getNumber() == Tag.SeriesInstanceUID));
		ConfigUtilities.loadXMLFromConfig_UTF16(cp, "listtext.customDicomTags");
		NodeList properties = ConfigUtilities.loadXMLFromConfig_UTF16(cp, TeachingFileConfig.PropertiesPath).getElementsByTagName("property");
		assertTrue(properties.getLength() > 0);
		for (int i = 0; i < properties.getLength(); i++) {
			// Each property must parse without throwing.
			TeachingFileConfigProperty.create(properties.item(i));
		}
	}

	/**
	 * As PActionRegistry keeps off the toolbars an action that does not tell its listeners when it
	 * becomes enabled, unless it is a group. The registry asks such a group for an icon, which no
	 * test loads; the shipped export groups have none and work as drop-downs that follow the
	 * sub-actions they are built with, so here the group must have sub-actions. A toolbar leaves
	 * out an action that is not available.
	 */
	private static boolean isToolbarAction(PAction action) {
		// && binds tighter than ||. Only the group test needs both a group type and a non-empty
		// sub-action list.
		return !action.isAvailable() || action.isUpdatingListeners()
				|| action.getActionType().isGroup() && action.getSubactions() != null && action.getSubactions().length > 0;
	}

	private static List<Node> topLevelRefs(IConfigurationProvider cp, String key) throws Exception {
		Element root = ConfigUtilities.loadXMLFromConfig_UTF16(cp, key).getDocumentElement();
		assertEquals("action-refs", root.getNodeName(), key);
		List<Node> refs = new ArrayList<>();
		// Every child node counts as an entry, unfiltered by type. The context-menu test compares
		// this count with the model's actions.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			refs.add(n);
		}
		assertTrue(!refs.isEmpty(), key);
		return refs;
	}

	/** As the context menu resolves an entry on a display; a sub-menu's entries name their scope. */
	private static void resolveMenuEntry(VisMenuAction action) {
		if (action instanceof VisMenuSubmenuAction) {
			for (VisMenuAction sub : ((VisMenuSubmenuAction) action).getSubActions()) {
				// Sub-menu entries are resolved without a data provider, as their own scope says.
				PActionRegistry.getAction(sub.getActionId());
			}
		} else {
			PActionRegistry.getAction(action.getActionId(), new DummyPDataProvider(PDataProvider.ProviderType.Display));
		}
	}
}
