/*
 * Checks how the archive node lists are built from a configuration served by DataNodeSource and
 * from the config.archive system property. It also checks how a query over several archives is
 * split per node. The platform setup registers the configuration source, the two DICOM node
 * providers and the property before any list is read, since Base builds its lists from them. The
 * first test compares the name lists Base returns. The second overrides filter creation in a
 * DataInfoQuery to record which keys each node was asked for, without searching anything.
 */
package com.renvorio.pacs.listtext.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.dicom.lw.datainfo.DicomDataInfoNodeProvider;
import com.renvorio.pacs.data.dicom.lw.datainfo.DicomWadoDataInfoNodeProvider;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.util.SharedConstants;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.util.query.DataInfoQuery;
import com.renvorio.pacs.listtext.lta.util.query.DataInfoQueryItem;
import com.renvorio.pacs.listtext.lta.util.query.IDataInfoQueryItem;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The archive node lists built from listtext.datanode: the nodes in their configured order,
 * the master archive (mpiDatanode), the nodes users may search and those the services search; a
 * node of a type no provider serves is left out. The service archive of config.archive
 * (AET@host:port) is a DICOM node of the WADO type, searched first. A query for items of several
 * archives (the set-aside restore) asks each archive for its own items only.
 */
class BaseDataNodesTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.node.DataInfoNodeProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.auditing.AuditEclipseImpl.class,
			com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl.class };

	private static String node(int order, String type, String name, int orderId, String flags, String aet) {
		return "<Config Order=\"" + order + "\"><Config Key=\"type\" Type=\"String\">" + type + "</Config>"
				+ "<Config Key=\"name\" Type=\"String\">" + name + "</Config>"
				+ "<Config Key=\"orderId\" Type=\"Long\">" + orderId + "</Config>" + flags
				+ "<Config Key=\"properties\"><Config Key=\"calledAET\" Type=\"String\">" + aet + "</Config>"
				+ "<Config Key=\"host\" Type=\"String\">127.0.0.1</Config><Config Key=\"port\" Type=\"String\">104</Config>"
				+ "</Config></Config>";
	}

	/** Three archive nodes, "Main" the master archive. */
	public static class DataNodeSource extends BaseTestPlatform.Source {
		/**
		 * Set after the first successful parse, so the XML reaches the cache once; every later key
		 * request returns false.
		 */
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			// Other is listed first but has orderId 2 and searchable false. Main has orderId 1 and
			// is named as mpiDatanode. Unknown has a type neither registered provider serves, so
			// every list is expected to leave it out.
			String config = "<PacsConfiguration><LookupSequence><Sequence Key=\"listtext\" Value=\"Local.Manufacturer\"/>"
					+ "</LookupSequence><Manufacturer><Config Key=\"listtext\"><Config Key=\"datanode\">"
					+ "<Config Key=\"mpiDatanode\" Type=\"String\">Main</Config><ConfigList Key=\"datanodes\">"
					+ node(0, "DICOM", "Other", 2, "<Config Key=\"searchable\" Type=\"Boolean\">false</Config>", "OTHER")
					+ node(1, "DICOM", "Main", 1, "", "MAIN")
					+ node(2, "NOSUCHTYPE", "Unknown", 0, "", "UNKNOWN")
					+ "</ConfigList></Config></Config></Manufacturer></PacsConfiguration>";
			try {
				// A parse failure is rethrown unchecked, because requestKey declares no checked
				// exception.
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		EventTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + DataNodeSource.class.getName() + "\"/>");
		// Only the plain DICOM and the DICOM WADO providers are registered; nothing serves
		// NOSUCHTYPE.
		BaseTestPlatform.extend(IDataInfoNodeProvider.EXT_PT,
				"<provider class=\"" + DicomDataInfoNodeProvider.class.getName() + "\"/>"
				+ "<provider class=\"" + DicomWadoDataInfoNodeProvider.class.getName() + "\"/>");
		// Read as AET@host:port, it yields the SERVICE node, which the first test expects at the
		// head of each list with the WADO node type.
		System.setProperty("config.archive", "SERVICE@127.0.0.1:104");
		// Registers the data info factory only when none is registered yet, so this setup still
		// works after another one that already added it.
		if (!BaseTestPlatform.hasExtensions(IDataInfoFactory.EXT_PT)) {
			BaseTestPlatform.extend(IDataInfoFactory.EXT_PT, "<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		}
		BaseTestPlatform.declare(IAuditing.EXT_PT);
		DicomTestPeers.register();
	}

	@AfterAll
	static void forget() throws Exception {
		DicomTestPeers.forgetConfigurationSources();
	}

	private static List<String> names(List<IDataInfoNode> nodes) {
		return nodes.stream().map(IDataInfoNode::getName).collect(Collectors.toList());
	}

	@Test
	void listsTheConfiguredArchives() {
		// SERVICE comes first, then Main (orderId 1) before Other (orderId 2), even though Other
		// is listed first in the XML; Unknown is absent.
		assertEquals(List.of("SERVICE", "Main", "Other"), names(Base.getDataInfoNodes()));
		assertEquals(SharedConstants.IMPAXEE_DICOM_WADO_DATA_NODE, Base.getDataInfoNodes().get(0).getIdentifier().getType());
		assertEquals("Main", Base.getMasterDataNode().getName());
		// Services search all three resolvable nodes, including Other with searchable false.
		assertEquals(List.of("SERVICE", "Main", "Other"), names(Base.getDataNodesForServices()));
		// Other drops out here because its searchable flag is false.
		assertEquals(List.of("SERVICE", "Main"), names(Base.getDataNodesUserSearchable()));
	}

	@Test
	void eachArchiveIsAskedForItsOwnItems() {
		// Maps a node name to the keys passed for that node; a second call for the same node would
		// replace the earlier keys.
		Map<String, List<String>> asked = new TreeMap<>();
		// Two study items, 1.2.1 on Main and 1.2.2 on SERVICE; the third constructor argument
		// names the archive.
		DataInfoQuery query = new DataInfoQuery(List.<IDataInfoQueryItem>of(new DataInfoQueryItem(Level.Study, "1.2.1", "Main"),
				new DataInfoQueryItem(Level.Study, "1.2.2", "SERVICE"))) {
			@Override
			protected Collection<IPersistantFilter> createFilters(IDataInfoNode node, Level level, Collection<IDataInfoQueryItem> items) {
				asked.put(node.getName(), items.stream().map(IDataInfoQueryItem::getKey).collect(Collectors.toList()));
				return List.of();
			}
		};
		query.startQuery(false);
		// Other appears nowhere because no item names it, and each node saw only its own key.
		assertEquals(Map.of("Main", List.of("1.2.1"), "SERVICE", List.of("1.2.2")), asked);
	}
}
