package com.renvorio.hap.pacs.impaxee.import_;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the MIME type of an encapsulated document to the file name extension (without the dot)
 * under which the operating system opens it.
 */
public final class MimeTypeMapper {

	private static final MimeTypeMapper instance = new MimeTypeMapper();

	/**
	 * Keys are lower case and without parameters, because lookups are normalised that way. New
	 * entries must follow this form. The map is written only in the constructor.
	 */
	private final Map<String, String> extensions = new HashMap<String, String>();

	private MimeTypeMapper() {
		extensions.put("application/pdf", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("text/plain", "txt"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("text/html", "html"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("text/xml", "xml"); //$NON-NLS-1$ //$NON-NLS-2$
		// Several MIME types may share one extension, as xml and rtf do here.
		extensions.put("application/xml", "xml"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("text/rtf", "rtf"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/rtf", "rtf"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/msword", "doc"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/vnd.ms-excel", "xls"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/vnd.ms-powerpoint", "ppt"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("image/jpeg", "jpg"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("image/png", "png"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("image/gif", "gif"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("image/tiff", "tif"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("image/bmp", "bmp"); //$NON-NLS-1$ //$NON-NLS-2$
		extensions.put("application/zip", "zip"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static MimeTypeMapper getInstance() {
		return instance;
	}

	/**
	 * Parameters such as "; charset=UTF-8" and the letter case are ignored.
	 * 
	 * @return the extension without a dot, or null for an unknown or missing MIME type
	 */
	public String getExtensionForMimeType(String mimeType) {
		if (mimeType == null) {
			return null;
		}
		String type = mimeType;
		// For example, "Text/XML ; charset=UTF-8" is cut at the ';', trimmed and lowered to
		// "text/xml", which gives "xml".
		int parameters = type.indexOf(';');
		if (parameters >= 0) {
			type = type.substring(0, parameters);
		}
		// Locale.ROOT keeps case mapping independent of the default locale. An empty or unknown
		// type gives null.
		return extensions.get(type.trim().toLowerCase(Locale.ROOT));
	}
}
