package com.renvorio.pacs.listtext.setaside;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.base.BaseTestPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Setting the working state aside: every SetAsideHandler contributes its data container, the state
 * is packed as the file service stores it (file name, then a zip of the containers' entries) and
 * restored from those bytes at the next start.
 */
class SetAsideStateTest {

	static final Class<?> FACTORY = SetAsideHandlerFactoryEclipseImpl.class;

	/** The data of the test handler: one text entry. */
	public static class NotesData implements ISetAsideData {
		/**
		 * Empty by default, so a container that receives no matching entry restores as empty text.
		 */
		String notes = "";

		public void init(Map<ZipEntry, byte[]> entries) {
			// Takes any entry whose name starts with "notes-", whatever user and date follow; if
			// there are several, the last one iterated wins.
			for (Map.Entry<ZipEntry, byte[]> e : entries.entrySet()) {
				if (e.getKey().getName().startsWith("notes-")) {
					notes = new String(e.getValue(), StandardCharsets.UTF_8);
				}
			}
		}

		/**
		 * The entry name carries the user and the date, as "notes-doctor-<date>.txt"; init matches
		 * only the prefix.
		 */
		public Map<ZipEntry, byte[]> toZipEntries(String userId, String dateStr) throws IOException {
			return Collections.singletonMap(new ZipEntry("notes-" + userId + "-" + dateStr + ".txt"),
					notes.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static class NotesHandler implements ISetAsideHandler {
		public ISetAsideData createEmptyDataContainer() {
			return new NotesData();
		}

		public void updateState(SetAsideState state) {
		}

		public void applyState(SetAsideState state) {
		}

		public boolean isReadyToUse() {
			return true;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		// Registered before any state is created, so that createEmptyInstance includes a NotesData
		// container.
		BaseTestPlatform.extend(ISetAsideHandler.EXT_PT,
				"<handler class=\"" + NotesHandler.class.getName() + "\" priority=\"1\"/>");
	}

	@Test
	void restoresTheStateItSetAside() throws Exception {
		SetAsideState state = SetAsideState.createEmptyInstance("doctor");
		state.getCustomData(NotesData.class).notes = "CT thorax, series 3 open";
		// The bytes as the file service stores them: the file name, then the zip of the
		// containers' entries.
		byte[] stored = state.getData();

		SetAsideState restored = SetAsideState.createEmptyInstance("doctor");
		restored.read(new ByteArrayInputStream(stored));
		assertEquals("CT thorax, series 3 open", restored.getCustomData(NotesData.class).notes);
		// the creation time travels in the file name, to the minute
		assertEquals(state.getCreationDate().getTime() / 60000, restored.getCreationDate().getTime() / 60000);
	}

	@Test
	void refusesDataThatIsNoSetAsideFile() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			// A name that is no set-aside file name, followed by bytes that are no zip; reading
			// them must throw.
			out.writeUTF("something-else.zip");
			out.write(new byte[] { 1, 2, 3 });
		}
		assertThrows(Exception.class, () -> SetAsideState.createEmptyInstance("doctor")
				.read(new ByteArrayInputStream(bytes.toByteArray())));
	}
}
