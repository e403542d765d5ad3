package com.renvorio.pacs.impaxee.tce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.ShippedConfigurationSource;

import java.util.List;

import org.dcm4che3.net.Connection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The teaching-file configuration read from the shipped defaults (audit off, syslog over UDP,
 * author is the current user), and the teaching-file archives and the audit repository edited for
 * an enterprise role, saved and read again; a department role (with '/') keeps none of them.
 */
class TeachingFileConfigTest {

	/** A source that keeps settings per role, as the server's configuration does; it holds none itself. */
	public static class RoleSource extends BaseTestPlatform.Source {
		/**
		 * Answers no key, so every value read comes from the shipped defaults until something is
		 * saved.
		 */
		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			return false;
		}

		/**
		 * Role support is what lets a cloned provider save settings per role.
		 */
		@Override
		public boolean isSupportingRoles() {
			return true;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		// Configuration first, then the shipped defaults, then the role source.
		BaseTestPlatform.registerConfiguration();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + RoleSource.class.getName() + "\"/>");
	}

	@Test
	void readsDefaultsAndSavesArchivesForTheEnterpriseRole() {
		// An enterprise role: its name holds no '/'.
		IConfigurationProvider enterprise = ConfigurationProviderFactory.getConfig().clone("Radiology");
		TeachingFileConfig config = TeachingFileConfig.createInstance(enterprise);
		assertFalse(config.isAuditingEnabled());
		assertEquals(Connection.Protocol.SYSLOG_UDP, config.getAuditProtocol());
		// 514 is the default syslog port for UDP.
		assertEquals(514, config.getAuditPort());
		assertTrue(config.isCurrentUserAuthor());
		assertTrue(config.getTCENodes().isEmpty());

		config.addTCENode(new SimpleTeachingFileNode("Teaching Files", "127.0.0.1", 11112, "TFARCHIVE", "TESTAE", true));
		// A disabled archive with no calling AE title. It is saved but never a target.
		config.addTCENode(new SimpleTeachingFileNode("Old Archive", "127.0.0.1", 11113, "OLDTF", null, false));
		config.setAuditingEnabled(true);
		config.setAuditHost("127.0.0.1");
		config.setAuditPort(6514);
		config.save();

		// A fresh instance, so the asserts below test what was saved, not the object in memory.
		TeachingFileConfig read = TeachingFileConfig.createInstance(enterprise);
		assertTrue(read.isAuditingEnabled());
		assertEquals("127.0.0.1", read.getAuditHost());
		assertEquals(6514, read.getAuditPort());
		List<SimpleTeachingFileNode> nodes = read.getTCENodes();
		assertEquals(2, nodes.size());
		// Archives come back in the order they were added.
		assertEquals("TFARCHIVE", nodes.get(0).getCalledAET());
		assertEquals(11112, nodes.get(0).getPort());
		assertEquals("TESTAE", nodes.get(0).getCallingAET());
		// only the enabled archive is a target
		assertEquals(1, read.getTargetNodes().size());
		assertEquals("TFARCHIVE", read.getTargetNodes().get(0).getCalledAET());

		// The '/' makes this a department role. Its archives are dropped when saved.
		IConfigurationProvider department = ConfigurationProviderFactory.getConfig().clone("Radiology/CT");
		TeachingFileConfig ct = TeachingFileConfig.createInstance(department);
		ct.addTCENode(new SimpleTeachingFileNode("CT Archive", "127.0.0.1", 11114, "CTTF", null, true));
		ct.save();
		assertTrue(TeachingFileConfig.createInstance(department).getTCENodes().isEmpty());
	}
}
