/*
 * Background task that posts form parameters to the internal study share server and hands each
 * HTTP reply to a subclass. executeTask first gets a session cookie, logging in through a
 * form-based security check when none was passed in. It then repeats the request up to retry count
 * plus one times, pausing between tries, until readResponse reports success. Progress goes to the
 * listener given by take. The cookie stays in the task so that a later task can reuse it.
 * Subclasses supply the URL path, the parameters, the retry settings and the reply parsing.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.listtext.lta.base.connect.IStudySharePermissionOptions;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareConfig;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareParameter;
import com.renvorio.pacs.listtext.lta.base.connect.exception.StudyShareAuthenticationException;
import com.renvorio.pacs.listtext.lta.base.connect.exception.StudyShareException;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.dcm4che3.util.UIDUtils;

/**
 * Base Internet study share task.
 */
abstract class AbstractStudyShareTask implements IBackgroundTask {
	
	protected final ALogger log;

	final IStudySharePermissionOptions options;
	/**
	 * A fresh DICOM UID for each task instance, returned by getUID.
	 */
	private final String uid;
	/**
	 * Optional; progress and failure reports are skipped while it is null.
	 */
	private IBackgroundProgress listener;
	/**
	 * Null until login succeeds or a cookie is passed in; once set, it is reused for every try.
	 */
	private String sessionCookie;
	private String failureMessage;

	AbstractStudyShareTask(IStudySharePermissionOptions options) {
		this.uid = UIDUtils.createUID();
		log = ALogger.getLogger(getClass());
		this.options = options;
	}
	
	AbstractStudyShareTask(IStudySharePermissionOptions options, String sessionCookie) {
		this(options);
		this.sessionCookie = sessionCookie;
	}
	
	@Override
	public void terminate() {}
	
	@Override
	public void take(IBackgroundProgress listener) {
		this.listener = listener;
	}

	/**
	 * Progress is 0.1 at start and 0.25 after login; then each try gets an equal share of 0.75
	 * starting at 0.3, and the run ends at 1.0. A failed login throws before any request is sent.
	 * An IOException or StudyShareException from a try ends the loop at once.
	 */
	void executeTask() throws IOException, StudyShareException {
		setProgress(0.1);
		
		URL url = new URL(getRequestURL());
		// Login happens at most once per task; a cookie handed to the constructor skips it.
		if (sessionCookie == null) {
			sessionCookie = createSessionCookie(url);
		}
		if (sessionCookie == null) {
			throw new StudyShareAuthenticationException();
		}
		setProgress(0.25);
		RetrySettings retrySettings = getRetrySettings();
		// With the default two retries there are three tries, each given 0.25 of progress,
		// starting at 0.3, 0.55 and 0.8.
		final int numberOfTries = retrySettings.getRetryCount() + 1;
		final double progressDelaySum = 0.75;
		final double progressIncrement = progressDelaySum / numberOfTries;
		for (int tryCount = 0; tryCount < numberOfTries; tryCount++) {
			double tryPrecentageStart = 0.3 + progressIncrement * tryCount;
			setProgress(tryPrecentageStart);
			boolean isSuccessful = executeTaskImpl(url, tryPrecentageStart, progressIncrement / 4.0); // Division by four keeps the progress of a try below the start of the next try.
			if (isSuccessful) {
				log.debug("Study share task successfully completed.");
				break;
			}
			// There is no wait after the last try; running out of tries just ends the loop, and
			// the task's result decides success.
			if ((tryCount + 1) < numberOfTries) {
				long delayIteration = retrySettings.getRetryDelay();
				if (log.isDebugEnabled()) log.debug(new StringBuilder().append("Delaying retry #").append(tryCount + 1).append(" of ").append(numberOfTries - 1).append(" by ").append(delayIteration).append("ms").toString());
				try {
					// An interrupt only cuts the wait short; the next try still runs.
					Thread.sleep(delayIteration);
				}
				catch (InterruptedException e) {
					log.warn("Retry delay interrupted.", e);
				}
			}
			else {
				log.warn("Aborting after maximum number of retries.");
			}
		}
		setProgress(1.0);
	}

	/**
	 * Sends one request and returns true only when the reply is 200 and readResponse accepts it. A
	 * 501 reply counts as a failed try to be retried. Any other status throws and ends all
	 * retries. Progress advances from currentProgress in steps of progressIncrement.
	 */
	private boolean executeTaskImpl(URL url, double currentProgress, double progressIncrement) throws IOException, StudyShareException {
		boolean isSuccessful = false;
		HttpURLConnection connection = null;
		try {
			log.trace("Connecting to Internet study share server ...");
			connection = openConnectionForHttpPost(url, sessionCookie);
			setProgress(currentProgress + progressIncrement);
			
			log.trace("Sending request to Internet study share server ...");
			sendRequest(connection, getRequestParameters());
			setProgress(currentProgress + 2 * progressIncrement);
	
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
				log.debug("Received HTTP status code {}, retrying ...", responseCode);
			}
			else if (responseCode == HttpURLConnection.HTTP_OK) {
				setProgress(currentProgress + 3 * progressIncrement);
				log.trace("Reading response from Internet study share server ...");
				isSuccessful = readResponse(connection);
			}
			else {
				throw new IOException(new StringBuilder().append("HTTP request failed with status code ").append(responseCode).toString());
			}
		}
		finally {
			if (connection != null) {
				connection.disconnect(); // Release connection resources immediately.
			}
		}
		return isSuccessful;
	}
	
	void setProgress(double percentage) {
		if (listener != null) {
			listener.progress(percentage);
		}
	}
	
	/**
	 * Also reports completion with the message, so the listener learns of the failure before
	 * execute returns.
	 */
	void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
		if (listener != null) {
			listener.progress(1.0, failureMessage);
		}
	}
	
	String getFailureMessage() {
		return failureMessage;
	}

	private String getRequestURL() {
		return getInternalURL(getRequestURLPath());
	}

	/**
	 * Adds a slash only when the configured base lacks one, so bases ending in app and app/ both
	 * become app/ followed by subPath. The base must not be empty.
	 */
	String getInternalURL(String subPath) {
		StringBuilder url = new StringBuilder();
		url.append(StudyShareConfig.getInternalURL());
		if (url.charAt(url.length() - 1) != '/') {
			url.append('/');
		}
		url.append(subPath);
		return url.toString();
	}
	
	abstract String getRequestURLPath();
	abstract Map<StudyShareParameter, String> getRequestParameters();

	String getSessionCookie() {
		return sessionCookie;
	}

	/**
	 * Logs in and returns the JSESSIONID cookie, or null on any unexpected reply. The first post
	 * must end in a 200 HTML page and set the cookie. That page's directory plus j_security_check
	 * then receives the configured credentials. Login counts as successful when the final reply is
	 * 200 and its URL ends with the same file name as the login page.
	 */
	private String createSessionCookie(URL targetURL) throws IOException {
		if (log.isDebugEnabled()) log.debug("Creating session cookie ...");

		HttpURLConnection connection = null;
		try {
			connection = openConnectionForHttpPost(targetURL, null);
			sendRequest(connection, getRequestParameters());

			// Inspect response, expect HTML redirect to login page:
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || !connection.getContentType().startsWith("text/html"))
				return null;
			String cookieHeader = connection.getHeaderField("Set-Cookie");
			if (cookieHeader == null || !cookieHeader.startsWith("JSESSIONID="))
				return null;
			// Keeps only the name=value part, dropping the attributes after the first semicolon.
			String sessionCookie = cookieHeader.substring(0, cookieHeader.indexOf(';'));

			// Follow redirect, extract URL path used for login security check:
			URL loginURL = connection.getURL();
			String responseFileName;
			String loginSecurityCheckPath;
			{
				String responsePath = loginURL.getPath();
				// For a path /portal/login.jsp, the file name is login.jsp and the check path is
				// /portal/j_security_check.
				responseFileName = responsePath.substring(responsePath.lastIndexOf('/') + 1);
				String loginFormPath = responsePath.substring(0, responsePath.lastIndexOf('/'));
				loginSecurityCheckPath = new StringBuilder(loginFormPath).append("/j_security_check").toString();
			}

			// Do login security check:
			connection.disconnect();
			connection = null;
			targetURL = new URL(loginURL.getProtocol(), loginURL.getHost(), loginURL.getPort(), loginSecurityCheckPath);
			connection = openConnectionForHttpPost(targetURL, sessionCookie, new AuthenticationHttpURLConnectionConfigurator());
			sendRequest(connection, StudyShareConfig.getAuthenticationParameters());

			// Inspect response, expect OK after redirect back to previous page:
			final boolean isLoginSuccessful = (
				connection.getResponseCode() == HttpURLConnection.HTTP_OK &&
				connection.getURL().toString().endsWith(responseFileName)
			);
			return (isLoginSuccessful ? sessionCookie : null);
		}
		finally {
			if (connection != null) {
				connection.disconnect(); // Release connection resources immediately.
			}
		}
	}

	/**
	 * Configurators run before connect because request properties cannot be changed once
	 * connected.
	 */
	private HttpURLConnection openConnectionForHttpPost(URL targetURL, String sessionCookie, IHttpURLConnectionConfigurator... configurators) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection)targetURL.openConnection();
		if (sessionCookie != null) {
			connection.setRequestProperty("Cookie", sessionCookie);
		}
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		for (IHttpURLConnectionConfigurator configurator : configurators) {
			configurator.configureConnection(connection);
		}
		connection.connect();
		return connection;
	}

	/**
	 * Writes key=value pairs joined by & in the map's iteration order, which is enum order for the
	 * EnumMap callers. Only the values are URL-encoded as UTF-8; keys are written as their
	 * toString.
	 */
	private void sendRequest(HttpURLConnection connection, Map<? extends Object, String> requestParameters) throws IOException {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(connection.getOutputStream());
			boolean isFirstParameter = true;
			for (Map.Entry<? extends Object, String> requestParameter : requestParameters.entrySet()) {
				if (isFirstParameter) isFirstParameter = false;
				else writer.write('&');
				writer.write(requestParameter.getKey().toString());
				writer.write('=');
				writer.write(URLEncoder.encode((String)requestParameter.getValue(), "UTF-8"));
			}
			writer.flush();
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (IOException e) {
					log.warn("Closing HTTP output stream failed.", e);
				}
			}
		}
	}

	abstract RetrySettings getRetrySettings();

	/**
	 * Returns false to request another try and true when the reply was accepted; throws to abort.
	 */
	abstract boolean readResponse(HttpURLConnection connection) throws IOException, StudyShareException;

	@Override
	public String getUID() {
		return uid;
	}

	private static interface IHttpURLConnectionConfigurator {
		void configureConnection(HttpURLConnection connection);
	}

	/**
	 * Used only for the login post, which sends form-encoded credentials and must not be served
	 * from a cache.
	 */
	private static class AuthenticationHttpURLConnectionConfigurator implements IHttpURLConnectionConfigurator {

		@Override
		public void configureConnection(HttpURLConnection connection) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setAllowUserInteraction(true);
			connection.setUseCaches(false);
		}

	}

	/**
	 * Retry policy for a task: the number of extra tries, the milliseconds between tries, and
	 * whether an insufficient-permission reply is retried.
	 */
	static class RetrySettings {
		/**
		 * Three tries 500 ms apart; insufficient permission is not retried.
		 */
		static final RetrySettings DEFAULT = new RetrySettings(2, 500, false);

		private final int retryCount;
		private final long retryDelay;
		private final boolean isInsufficientStudyPermissionRetryEnabled;

		RetrySettings(int retryCount, long retryDelay, boolean isInsufficientStudyPermissionRetryEnabled) {
			this.retryCount = retryCount;
			this.retryDelay = retryDelay;
			this.isInsufficientStudyPermissionRetryEnabled = isInsufficientStudyPermissionRetryEnabled;
		}

		boolean isInsufficientStudyPermissionRetryEnabled() {
			return isInsufficientStudyPermissionRetryEnabled;
		}

		int getRetryCount() {
			return retryCount;
		}

		long getRetryDelay() {
			return retryDelay;
		}
	}

}
