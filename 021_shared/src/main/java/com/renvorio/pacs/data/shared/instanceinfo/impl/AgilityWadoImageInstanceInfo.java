/*
 * Builds a WADO request URL for one image frame, asking for JPEG or, for one specific transfer
 * syntax UID, 12-bit JPEG, with optional size, crop region and frame number parameters. The
 * constructors record the request shape, and the multipart choice is fixed once at construction
 * from the transfer syntax and configuration. getURL rebuilds the query string from the parent's
 * URI on each call and also sets the image MIME type as a side effect, so getImageMimeType returns
 * an empty string until getURL has run.
 */
package com.renvorio.pacs.data.shared.instanceinfo.impl;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.instanceinfo.DefaultConnectionAuthenticator;
import com.renvorio.pacs.data.shared.instanceinfo.IOverlayAccessor;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StringTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * WADO image access that requests JPEG (or 12-bit JPEG) images, optionally cropped, resized and
 * as multipart response.
 */
public class AgilityWadoImageInstanceInfo extends URLInstanceInfo {
	private final static ALogger LOGGER = ALogger.getLogger(AgilityWadoImageInstanceInfo.class);

	protected static final String USE_MULTIPART_WADO_CONFIG =
			"com.renvorio.pacs.data.lw.useMultipartWado";

	private String tsUID;
	/**
	 * A crop region is sent only when x1 is non-zero.
	 */
	private double x0, y0, x1, y1; // for cropping
	/**
	 * Size parameters are sent only when rows is non-zero; a non-zero columns with zero rows sends
	 * nothing.
	 */
	private int columns, rows; // for resizing
	private boolean multipart;
	String imageMimeType = "";
	private final IOverlayAccessor overlayAccessor;
	private final int frameNumber;

	public AgilityWadoImageInstanceInfo(URL url, double x0, double y0, double x1, double y1,
			int columns, int rows, String tsUID, IOverlayAccessor overlayAccessor, int frameNumber) {
		super(url.toString(), DefaultConnectionAuthenticator.getInstance());
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		this.columns = columns;
		this.rows = rows;
		this.tsUID = tsUID;
		this.overlayAccessor = overlayAccessor;
		this.frameNumber = frameNumber;

		boolean doMultipart = false;
		// Multipart is only considered for this one transfer syntax UID; configuration still
		// decides in shouldBeMultipart.
		if ("1.2.840.10008.1.2.4.51".equals(tsUID)) {
			doMultipart = true; // JP12 Code
		}

		setMultipart(shouldBeMultipart(doMultipart));
	}

	public AgilityWadoImageInstanceInfo(URL url) {
		// With zero crop and size, a null transfer syntax and frame 0, getURL asks for plain JPEG
		// with frameNumber=0, no region or size, and multipart off.
		this(url, 0, 0, 0, 0, 0, 0, null, null, 0);
	}

	public IOverlayAccessor getOverlayAccessor() {
		return overlayAccessor;
	}

	public AgilityWadoImageInstanceInfo(URL url, int columns, int rows, String tsUID,
			IOverlayAccessor overlayAccessor, int frameNumber) {
		this(url, 0, 0, 0, 0, columns, rows, tsUID, overlayAccessor, frameNumber);
	}

	/**
	 * Returns true only when doMultipart is set and the configuration key exists with a true
	 * value; a missing key means false.
	 */
	protected boolean shouldBeMultipart(boolean doMultipart) {
		if (doMultipart) {
			IConfigurationProvider conf = ConfigurationProviderFactory.getConfig();
			if (conf.exists(USE_MULTIPART_WADO_CONFIG)) {
				return conf.getBoolean(USE_MULTIPART_WADO_CONFIG);
			}
			return false;
		}
		return false;
	}

	@Override
	public URL getURL() {
		boolean isWebAgilityJP12 = false;
		if ("1.2.840.10008.1.2.4.51".equals(tsUID)) {
			isWebAgilityJP12 = true;
		}

		String fullString = super.getURIString();
		// Without a '?', indexOf gives -1, so the prefix is empty and the whole URI string is
		// parsed as parameters.
		String prefix =
				fullString.substring(0, fullString.indexOf('?') + 1);
		String params = fullString.substring(prefix.length());
		Map<String, String> paramMap = StringTools.parseParameterMap(params, "&");
		// useOrig from the incoming query is never forwarded.
		paramMap.remove("useOrig");
		if (rows != 0) {
			paramMap.put("columns", Integer.toString(columns));
			paramMap.put("rows", Integer.toString(rows));
		}
		if (x1 != 0) {
			// Example: a crop of 0.1, 0.2, 0.9, 0.8 becomes region=0.1,0.2,0.9,0.8 through
			// double-to-string concatenation.
			paramMap.put("region", x0 + "," + y0 + "," + x1 + "," + y1);
		}

		String baseMediaType = "";
		String returnMediaType;
		if (isWebAgilityJP12) {
			// The slash is already percent-encoded; with multipart the value becomes
			// multipart%2fmixed,image%2fjp12.
			returnMediaType = baseMediaType + "image%2fjp12";
			setImageMimeType("image/jp12");
		} else {
			returnMediaType = baseMediaType + "image%2fjpeg";
			setImageMimeType("image/jpeg");
		}
		if (isMultipart()) {
			// If multipart is requested, insert as first value in list, if so
			// configured
			returnMediaType = "multipart%2fmixed" + "," + returnMediaType;
		}

		paramMap.put("contentType", returnMediaType);

		paramMap.put("frameNumber", Integer.toString(frameNumber));

		try {
			StringTools.Parameters parameters = new StringTools.Parameters(paramMap.size());
			paramMap.forEach(parameters::add);
			// A malformed result is logged and null is returned, so callers must handle a null
			// URL.
			return new URL(prefix + StringTools.composeParameterString(parameters, "&"));
		} catch (MalformedURLException e) {
			LOGGER.warn("Error building URL", e);
			return null;
		}
	}

	public String getTSUID() {
		return tsUID;
	}

	private void setMultipart(boolean multipart) {
		this.multipart = multipart;
	}

	public boolean isMultipart() {
		return multipart;
	}

	public String getImageMimeType() {
		return imageMimeType;
	}

	protected void setImageMimeType(String imageMimeType) {
		this.imageMimeType = imageMimeType;
	}

}
