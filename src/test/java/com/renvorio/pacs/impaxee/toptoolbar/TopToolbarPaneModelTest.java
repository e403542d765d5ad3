/*
 * Checks that the multi-screen flag set on the pane model is written, on save, to the provider the
 * model was created with. The proxy records each setter call as a key and value in a map and
 * answers false or null to everything else, so the test can look the flag up under its
 * configuration key afterwards.
 */
package com.renvorio.pacs.impaxee.toptoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The top-toolbar settings edited for a configuration provider.
 */
class TopToolbarPaneModelTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void theMultiScreenFlagIsSavedToTheModelsProvider() throws Exception {
		Map<String, Object> values = new HashMap<>();
		IConfigurationProvider provider = (IConfigurationProvider) Proxy.newProxyInstance(
				IConfigurationProvider.class.getClassLoader(), new Class<?>[] { IConfigurationProvider.class },
				(proxy, method, args) -> {
					// Setters are taken to receive the key first and the value second.
					if (method.getName().startsWith("set")) {
						values.put((String) args[0], args[1]);
					}
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		TopToolbarPaneModel model = TopToolbarPaneModel.createInstance(provider, false);
		model.setMultiScreenEnabled(true);
		model.save(false);
		assertEquals(Boolean.TRUE, values.get(Config.impaxee.jvision.TOPTOOLBAR.MultiScreen.getKey()));
	}
}
