/*
 * Holds one user's set-aside state as a set of per-handler data containers and saves it as a zip
 * archive whose name records the creation time to the minute. The constructor asks every
 * registered handler for an empty container. writeData collects each container's zip entries into
 * one archive. read recovers the timestamp from a stored name, unzips the remaining bytes and
 * hands the whole entry map to every container.
 */
package com.renvorio.pacs.listtext.setaside;

import com.renvorio.pacs.base.util.AbstractFileServiceData;
import com.renvorio.pacs.tools.FileUtil;
import com.renvorio.pacs.tools.StreamUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

public class SetAsideState extends AbstractFileServiceData {

	private static final String DF_PATTERN = "yyyy-MM-dd-HH-mm";
	private static final String ZIP_FILE_PREFIX = "set-aside-1.0-";
	private static final String ZIP_FILE_SUFFIX = ".zip";

	private String userId;
	private Date creationDate;
	
	/**
	 * Keyed by each container's runtime class, so getCustomData finds a container only by its
	 * exact class and returns null for any other; if two handlers return the same class, only the
	 * later one is kept.
	 */
	private final Map<Class<? extends ISetAsideData>, ISetAsideData> customData;
	
	private SetAsideState(String userId) {
		this.userId = userId;
		this.creationDate = new Date();
		this.customData = new HashMap<Class<? extends ISetAsideData>, ISetAsideData>();
		
		// Create all handler-specific custom data containers
		for (ISetAsideHandler handler : SetAsideHandlerFactory.getInstance().getHandlers()) {
			ISetAsideData data = handler.createEmptyDataContainer();
			// Handlers without their own data container return null
			if (data != null) {
				customData.put(data.getClass(), data);
			}
		}
	}

	public static SetAsideState createEmptyInstance(String userId) {
		return new SetAsideState(userId);
	}

	public String getUserId() {
		return userId;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}

	public <T extends ISetAsideData> T getCustomData(Class<T> clazz) {
		@SuppressWarnings("unchecked")
		T data = (T) customData.get(clazz);
		return data;
	}
	
	@Override
	protected String getFileName() {
		// The user id plays no part, so two states created in the same minute get the same name.
		return toZipFileName(userId, creationDate);
	}

	@Override
	protected void writeData(OutputStream out) throws IOException {
		final Map<ZipEntry, byte[]> zipEntries = toZipEntries(userId, creationDate);
		final byte[] zipContent = FileUtil.zip(zipEntries);
		out.write(zipContent);
	}

	@Override
	public void read(InputStream stream) throws Exception {
		final DataInputStream din = new DataInputStream(stream);

		// Expects the stream to start with a name in DataOutput UTF form (a two-byte length, then
		// modified UTF-8), followed by the zip bytes up to the end of the stream.
		final String fullname = din.readUTF();
		// Only minute precision comes back, so the seconds and milliseconds of the original time
		// are lost; userId keeps whatever value it already had.
		this.creationDate = getCreationDate(fullname);
		
		final byte[] zipContent = StreamUtil.readStreamSimple(din);
		final Map<ZipEntry, byte[]> zipEntries = FileUtil.unzip(zipContent);
		init(zipEntries);
	}
	
	public static String escapeXMLCharacters(String s) {
		if (s != null){
			String sEscaped = s;
			// Ampersands go first; otherwise the & of each entity added below would be escaped
			// again, turning "<" into "&amp;lt;" instead of "&lt;".
			sEscaped = sEscaped.replaceAll("&", "&amp;");
			sEscaped = sEscaped.replaceAll("<", "&lt;");
			sEscaped = sEscaped.replaceAll(">", "&gt;");
			sEscaped = sEscaped.replaceAll("\"", "&quot;");
			sEscaped = sEscaped.replaceAll("'", "&apos;");
			return sEscaped;
		} else {
			return s;
		}
	}

	/**
	 * Constructs a zip file name of the following pattern:
	 * 
	 * <pre>
	 * <i>{@link #ZIP_FILE_PREFIX}</i><i>timestamp</i><i>{@link #ZIP_FILE_SUFFIX}</i>
	 * </pre>
	 * 
	 * @param user
	 *            Not used in the file name.
	 * @param date
	 *            The timestamp.
	 */
	private String toZipFileName(String user, Date date) {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append(ZIP_FILE_PREFIX);
		sbuilder.append(new SimpleDateFormat(DF_PATTERN).format(date));
		sbuilder.append(ZIP_FILE_SUFFIX);
		return sbuilder.toString();
	}

	/**
	 * Parses the specified zip file name and thereby determines the
	 * creation date and time.
	 * 
	 * @param zipfileName
	 *            The file name.
	 * @return Creation date and time.
	 * @throws Exception
	 *             If parsing fails.
	 * @see #toZipFileName(String, Date)
	 */
	private Date getCreationDate(String zipfileName) throws Exception {
		// Cut the prefix and suffix, leaving only the base
		int beginIndex = ZIP_FILE_PREFIX.length();
		// The prefix is 14 characters and the suffix 4, so a 34-character name gives substring(14,
		// 30), the 16-character stamp. The prefix text itself is never checked. A name shorter
		// than 18 characters throws StringIndexOutOfBoundsException, and a malformed stamp makes
		// parse throw ParseException.
		int endIndex = zipfileName.length() - ZIP_FILE_SUFFIX.length();
		String s = zipfileName.substring(beginIndex, endIndex);

		return new SimpleDateFormat(DF_PATTERN).parse(s);
	}
	
	private Map<ZipEntry, byte[]> toZipEntries(String user, Date date) throws IOException {
		final Map<ZipEntry, byte[]> zipEntries = new HashMap<ZipEntry, byte[]>();
		String s = new SimpleDateFormat(DF_PATTERN).format(date);
		for (ISetAsideData data : customData.values()) {
			// The entries of all containers are merged into one map, which writeData zips into a
			// single archive.
			zipEntries.putAll(data.toZipEntries(user, s));
		}
		return zipEntries;
	}
	
	private void init(Map<ZipEntry, byte[]> zipEntries) throws Exception {
		for (ISetAsideData data : customData.values()) {
			data.init(zipEntries);
		}
	}

}
