package com.renvorio.pacs.base.util;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.services.IHTTPClientService;
import com.renvorio.pacs.tools.StreamUtil;
import com.renvorio.pacs.tools.URLEncodeUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class FileServiceUtil {

	/**
	 * Enumeration of possible actions of the file service
	 * 
	 */
	public enum Actions {
		
		GET("get"),
		GET_COUNT("get-count"),
		GET_NAMES("get-names"),
		EXIST("exist"),
		
		DELETE("delete"),
		SAVE("save"),

		GET_TRUSTED("getTrusted"),
		GET_PRIVATE("getPrivate"),
		GET_GLOBAL_PRIVATE("getGlobalPrivate");
		
		private final String action;
		
		Actions(String action) {
			this.action = action;
		}
		
		@Override
		public String toString() {
			return action;
		}
	}

	public final static String SET_ASIDE_SCOPE = "set-aside";
	public final static String CODING_SYSTEMS_SCOPE = "coding-systems";

	private final static String SPACE_STRING = " ";
	private final static String HTTP_SPACE_PLACEHOLDER = "%20";

	public final static String PARAMETER_ACTION = "action";
	
	private boolean serviceable = true;

	private final String scope;

	/**
	 * Creates a file service util instance for queries on the specified data scope.
	 * @param scope  The parameter <tt>scope</tt> of file service requests
	 */
	public FileServiceUtil(String scope) {
		this.scope = scope;
		// This value is fixed at construction; isServiceable checks the modes again on every call
		// and also looks at CD viewer mode and role support.
		if (Product.isInOfflineModus() || Product.isInEmergencyMode())
			serviceable = false;
	}

	/**
	 * Defines if the util can be used for the current mode and scope.
	 * @return  Is the util serviceable 
	 */
	public boolean isServiceable() {
		if (Product.isInOfflineModus() || Product.isInEmergencyMode() || Product.isCDViewer()
				|| !ConfigurationProviderFactory.getConfig().isSupportingRoles()) {
			return false;
		}
		return true;
	}

	/**
	 * Is data available for the given scope and user id.
	 * Uses a "count" request to the file-service for the qualitative result and throws 
	 * an exception on any errors.
	 *
	 * @param userID
	 * @param pattern
	 * @throws Exception
	 */
	public boolean isDataAvailable(String userID, String pattern) throws Exception {
		final InputStream in = makeHttpGETRequest(createParameterString(Actions.GET_COUNT, userID, pattern));
		if (in == null) {
			return false;
		}

		byte[] ba = StreamUtil.readStreamSimple(in);
		if (ba != null && ba.length > 0) {
			// The response body is a decimal count, and a body that is not a number throws
			// NumberFormatException.
			return Integer.parseInt(new String(ba)) > 0;
		}

		// An empty body counts as a failure, not as zero, while a null stream returns false.
		throw new Exception("Checking " + this.scope + " data availability failed!");
	}

	/**
	 * Get all file names for given user in given scope as specified in constructor.
	 * @param userID
	 * @param pattern
	 * @return  List of name strings
	 * @throws Exception
	 */
	public Collection<String> getFileNames(String userID, String pattern) throws Exception {
		// Uses only the flag set at construction, not isServiceable.
		if (!this.serviceable) {
			return Collections.emptyList();
		}

		final InputStream in = makeHttpGETRequest(createParameterString(Actions.GET_NAMES, userID, pattern));
		if (in == null) {
			return Collections.emptyList();
		}

		final Collection<String> names = new ArrayList<String>();
		DataInputStream din = new DataInputStream(in);
		try {
			boolean eof = false;
			while (!eof) {
				try {
					// Names are read as consecutive UTF records until the end of the stream.
					names.add(din.readUTF());
				} catch (EOFException eofException) {
					eof = true;
				}
			}
		} finally {
			// Reads the rest of the stream before closing it.
			StreamUtil.flushRead(in);
			din.close();
		}
		return names;
	}

	public InputStream getDataStream(String userID, String pattern) throws Exception {
		InputStream responseStream = this.getResponseStream(userID, pattern);
		if (responseStream == null) {
			return null;
		}

		DataInputStream in = new DataInputStream(responseStream);

		// skip the file name header
		in.readUTF();
		return in;
	}

	/**
	 * Fetch the Date data "last modified" for the specified file.
	 * 
	 * @param userID
	 * @param pattern
	 * @return the Date object of last change
	 */
	public java.util.Date getLastModifiedHead(String userID, String pattern) {
		return IHTTPClientService.FACTORY.getInstance()
				.getLastModifiedFromHEAD(buildURL(createParameterString(Actions.GET, userID, pattern)));
	}

	/**
	 * Returns the involved InputStream for the content of a user data request.
	 * 
	 * @param userID
	 * @param pattern
	 * @throws Exception
	 */
	protected InputStream getResponseStream(String userID, String pattern) throws Exception {
		return this.makeHttpGETRequest(createParameterString(Actions.GET, userID, pattern));
	}

	/**
	 * Save the data from the passed object to the file service.
	 * @param fsObjectData The object with content data. 
	 */
	public void saveData(IFileServiceData fsObjectData, boolean override, boolean exclusive) throws Exception {

		StringBuilder param = new StringBuilder(50);
		// Pattern is null here, so no pattern parameter is sent; the file name is carried in the
		// payload header.
		appendParameterString(param, Actions.SAVE, this.scope, fsObjectData.getUserId(), null);
		param.append("&override=");
		param.append(override);

		param.append("&exclusive=");
		param.append(exclusive);

		final InputStream in = this.makeHttpPOSTRequest(param.toString(), fsObjectData);
		try {
			if (in == null) {
				// A null response stream is the only failure signal for a save.
				throw new Exception("Saving " + this.scope + " data failed!");
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Delete all data assigned to the user settings id from the data scope as specified through the service
	 * initialization.
	 * @param userID
	 * @throws Exception
	 */
	public void deleteData(String userID) throws Exception {
		// The pattern ".*" matches any name, so all of the user's data in this scope is deleted.
		deleteData(userID, ".*");
	}

	/**
	 * Deletes one item in the scope defined by userID and pattern.
	 * 
	 * @param userID
	 * @param pattern
	 * @throws Exception
	 */
	public void deleteData(String userID, String pattern) throws Exception {

		final InputStream is = this.makeHttpGETRequest(createParameterString(Actions.DELETE, userID, pattern));
		if (is != null)
			is.close();
	}

	/**
	 * @return the file service URL
	 */
	public static String getFileServiceUrl() {
		return "lta/file" ;
	}

	
	/**
	 * Creates the URL for a query 
	 * @param action   Action to perform
	 * @param scope    Scope identifier
	 * @param userID   User id (may be null)
	 * @param pattern  File pattern to work on (may be null)
	 */
	public static String createQueryURL(Actions action, String scope, String userID, String pattern) {
		return buildURL(createGETRequestParameters(action, scope, userID, pattern));
	}

	/**
	 * Creates the standard parameter part of a file service query. 
	 * @param action   Action to perform 
	 * @param userID   User id (may be null)
	 * @param pattern  File pattern to work on (may be null) 
	 */
	private String createParameterString(Actions action, String userID, String pattern) {
		return createGETRequestParameters(action, this.scope, userID, pattern);
	}

	private static String createGETRequestParameters(Actions action, String scope, String userID, String pattern) {
		final StringBuilder param = new StringBuilder();
		appendParameterString(param, action, scope, userID, pattern);
		return param.toString();
	}

	private static void appendParameterString(final StringBuilder param, Actions action, String scope, String userID, String pattern) {

		param.append(FileServiceUtil.PARAMETER_ACTION);
		param.append('=');
		param.append(action);
		// Scope and user id are appended without encoding; only the pattern is URL-encoded.
		if (scope != null) {
			param.append('&');
			param.append("scope=");
			param.append(scope);
		}
		if (userID != null) {
			param.append('&');
			param.append("user-id=");
			param.append(userID);
		}
		if (pattern != null) {
			param.append('&');
			param.append("pattern=");
			param.append(URLEncodeUtil.encode(pattern));
		}
	}

	private InputStream makeHttpGETRequest(String params) throws Exception {
		return IHTTPClientService.FACTORY.getInstance().performGETasStream(buildURL(params));
	}

	private InputStream makeHttpPOSTRequest(String params, IFileServiceData fsObjectData) {
		return IHTTPClientService.FACTORY.getInstance().performPOSTasStream(buildURL(params), fsObjectData);
	}

	private static String buildURL(String params) {
		// Spaces left in unencoded values, such as the scope or user id, are replaced with %20
		// here.
		return getFileServiceUrl() + '?'
				+ params.replaceAll(FileServiceUtil.SPACE_STRING, FileServiceUtil.HTTP_SPACE_PLACEHOLDER);
	}
}
