package com.renvorio.pacs.config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;

/**
 * Gives tests the Eclipse extension registry that the factories read, without an OSGi framework: the
 * first call installs a registry as the default, and every call adds a plugin.xml contribution
 * (extension points and extensions) to it. Classes named by the extensions are loaded with
 * Class.forName.
 */
public final class TestExtensionRegistry {

	/**
	 * The registry is created with this token, and it is held for the life of the class.
	 */
	private static final Object MASTER_TOKEN = new Object();

	private TestExtensionRegistry() {
	}

	/**
	 * Adds the contribution; <code>pluginBody</code> is the content of the plugin element.
	 */
	public static synchronized void contribute(String name, String pluginBody) throws Exception {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// Only the first call creates a registry; later calls reuse the default, so contributions
		// add up over the run.
		if (registry == null) {
			// No user token, so any code may add (non persistent) contributions with a null token.
			final IExtensionRegistry created = RegistryFactory.createRegistry(new RegistryStrategy(null, null), MASTER_TOKEN, null);
			// Made the default so that RegistryFactory.getRegistry(), as the factories call it,
			// returns this registry.
			RegistryFactory.setDefaultRegistryProvider(() -> created);
			registry = created;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>" + pluginBody + "</plugin>";
		// Not persisted: the contribution lives in memory only. The name serves both as
		// contributor and as contribution id, and withdraw looks it up by that name.
		boolean added = registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor(name), false, name, null, null);
		// A rejected contribution fails at once instead of leaving a source silently unregistered.
		if (!added) {
			throw new IllegalStateException("contribution not added: " + name);
		}
	}

	/**
	 * Takes back the extensions (not the extension points) of an earlier contribution.
	 */
	public static synchronized void withdraw(String name) {
		// Call only after contribute; before that there is no default registry.
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		for (IExtension extension : registry.getExtensions(ContributorFactorySimple.createContributor(name))) {
			registry.removeExtension(extension, null);
		}
	}
}
