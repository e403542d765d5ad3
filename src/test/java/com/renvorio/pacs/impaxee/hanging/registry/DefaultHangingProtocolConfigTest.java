package com.renvorio.pacs.impaxee.hanging.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.impl.DefaultHangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.enums.DefaultHangingProtocolType;

import org.junit.jupiter.api.Test;

/**
 * The viewer writes its default hanging protocol back at exit and reads it at the next start: a
 * BLANK one is saved without a hanging definition and must still load.
 */
class DefaultHangingProtocolConfigTest {

	@Test
	void savedBlankDefaultProtocolLoadsAgain() throws Exception {
		// This text is what the viewer writes at exit for a BLANK protocol: it holds no hanging
		// definition, and the registry must still build a protocol from it.
		ViewerTestPlatform.join();
		String saved = new XmlSaver(new DefaultHangingProtocol(DefaultHangingProtocolType.BLANK)).toXmlString();
		Config.impaxee.jvision.HANGMAN.defaultHangingProtocol.get();
		ConfigurationProviderFactory.getConfig().setText(Config.impaxee.jvision.HANGMAN.defaultHangingProtocol.getKey(), saved);

		DefaultHangingProtocol loaded = HPRegistry.getInstance().getDefaultHangingProtocol();

		assertEquals(DefaultHangingProtocolType.BLANK, loaded.getType());
		// Saving the loaded protocol again must give the same text, so each start and exit leaves
		// the entry unchanged.
		assertEquals(saved, new XmlSaver(loaded).toXmlString());
	}
}
