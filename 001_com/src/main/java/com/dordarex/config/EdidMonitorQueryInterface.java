package com.dordarex.config;

import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names the manufacturer of a monitor from its EDID, as the kernel's display connectors publish it
 * (<code>/sys/class/drm/&lt;card&gt;-&lt;connector&gt;/edid</code>). The monitor id of a screen device
 * ends with its number (":0.1", "\Display1"); the n-th connected display connector, in name order,
 * is taken as that screen. Gives <code>null</code> when no EDID can be read for the monitor.
 */
public class EdidMonitorQueryInterface implements IMonitorQueryInterface {

	private static final ALogger log = ALogger.getLogger(EdidMonitorQueryInterface.class);

	private static final File DRM_DIR = new File("/sys/class/drm");

	/**
	 * Digits at the end, with non-digits after them allowed: ":0.1" and "\Display1" both give 1.
	 */
	private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)\\D*$");

	@Override
	public String getMonitorManufacturer(String monitorID) {
		if (monitorID == null) {
			return null;
		}
		Matcher m = TRAILING_NUMBER.matcher(monitorID);
		if (!m.find()) {
			return null;
		}
		// Used as a zero-based index into the connected connectors. A number too large for an int
		// throws NumberFormatException.
		int index = Integer.parseInt(m.group(1));
		List<byte[]> edids = readConnectedEdids();
		// An index past the readable connected displays gives null.
		return index < edids.size() ? manufacturer(edids.get(index)) : null;
	}

	private static List<byte[]> readConnectedEdids() {
		List<byte[]> result = new ArrayList<byte[]>();
		File[] connectors = DRM_DIR.listFiles();
		if (connectors == null) {
			return result;
		}
		// Sorted by path name, so card0-DP-1, for example, comes before card0-HDMI-A-1.
		Arrays.sort(connectors);
		for (File connector : connectors) {
			File edid = new File(connector, "edid");
			File status = new File(connector, "status");
			try {
				if (edid.isFile() && status.isFile()
						&& "connected".equals(new String(Files.readAllBytes(status.toPath()), StandardCharsets.US_ASCII).trim())) {
					byte[] data = Files.readAllBytes(edid.toPath());
					// 128 bytes is the EDID base block; manufacturer() reads bytes up to 125 of
					// it.
					if (data.length >= 128) {
						result.add(data);
					}
				}
			} catch (IOException e) {
				// An unreadable connector is left out, which moves every later connector up one
				// index.
				log.debug("Cannot read EDID of " + connector, e);
			}
		}
		return result;
	}

	/**
	 * The three-letter manufacturer id (bytes 8 and 9) followed by the monitor name descriptor
	 * (tag 0xFC) when the EDID has one, e.g. "DEL U2412M".
	 */
	static String manufacturer(byte[] edid) {
		// Three 5-bit letters with 1 as 'A': 0x10AC gives 4, 5 and 12, that is "DEL".
		int id = ((edid[8] & 0xFF) << 8) | (edid[9] & 0xFF);
		char[] letters = { (char) ('A' - 1 + ((id >> 10) & 0x1F)), (char) ('A' - 1 + ((id >> 5) & 0x1F)),
				(char) ('A' - 1 + (id & 0x1F)) };
		for (char c : letters) {
			// Values 0 and 27 to 31 give no letter, and the EDID is rejected.
			if (c < 'A' || c > 'Z') {
				return null;
			}
		}
		String name = new String(letters);
		// four 18-byte descriptors start at byte 54; a display descriptor starts with 0 0 0 <tag>
		for (int d = 54; d + 18 <= 126; d += 18) {
			// The name ends at a newline or after 13 bytes; trim drops the padding blanks.
			if (edid[d] == 0 && edid[d + 1] == 0 && edid[d + 2] == 0 && (edid[d + 3] & 0xFF) == 0xFC) {
				String model = new String(edid, d + 5, 13, StandardCharsets.US_ASCII);
				int end = model.indexOf('\n');
				model = (end >= 0 ? model.substring(0, end) : model).trim();
				if (!model.isEmpty()) {
					name = name + " " + model;
				}
				break;
			}
		}
		return name;
	}
}
