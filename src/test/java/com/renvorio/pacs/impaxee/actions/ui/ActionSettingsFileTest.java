package com.renvorio.pacs.impaxee.actions.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Toolbar and menu settings exported to and imported from an XML file: the settings travel
 * in a CDATA section with a signature, and a file edited by hand is refused.
 */
class ActionSettingsFileTest {

	private static final String SETTINGS = "<toolbars><toolbar name=\"Main\"><action id=\"ZOOM\"/></toolbar></toolbars>";

	@Test
	void exportedSettingsImportAgainAndEditedFilesAreRefused(@TempDir Path dir) throws Exception {
		File file = dir.resolve("tools.xml").toFile();
		// The settings are written wrapped in a CDATA section together with a signature.
		ActionUIUtilities.writeToFile(file, SETTINGS);

		// Reading gives back the settings document from inside the wrapper, with its root
		// "toolbars" and not the file's own root.
		Document imported = ActionUIUtilities.readFromFile(file);
		assertEquals("toolbars", imported.getDocumentElement().getTagName());
		assertEquals("ZOOM", imported.getElementsByTagName("action").item(0).getAttributes().getNamedItem("id").getNodeValue());

		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The file is changed without re-signing, so the signature no longer matches and reading
		// must refuse it.
		Files.write(file.toPath(), text.replace("ZOOM", "PAN").getBytes(StandardCharsets.UTF_8));
		assertThrows(ActionUIUtilities.IllegalFormatModificationException.class, () -> ActionUIUtilities.readFromFile(file));
	}
}
