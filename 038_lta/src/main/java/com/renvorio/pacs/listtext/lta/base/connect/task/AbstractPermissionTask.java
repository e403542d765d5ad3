/*
 * Sends one request to the external access servlet and turns its XML reply into study share data
 * or an exception. execute wraps the inherited request loop. It clears the result on any exception
 * and records a failure message for login and already-shared errors. It reports success only when
 * a result was set. readResponse runs once per try: it looks for an error node and decides between
 * throwing, retrying or accepting an empty result; otherwise it parses the studyaccess nodes.
 * Subclasses choose the parameters, the retry settings and whether an empty result counts as
 * success.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.listtext.lta.base.connect.IPermissionTask;
import com.renvorio.pacs.listtext.lta.base.connect.IStudyShareData;
import com.renvorio.pacs.listtext.lta.base.connect.IStudySharePermissionOptions;
import com.renvorio.pacs.listtext.lta.base.connect.exception.StudiesAlreadySharedException;
import com.renvorio.pacs.listtext.lta.base.connect.exception.StudyShareAuthenticationException;
import com.renvorio.pacs.listtext.lta.base.connect.exception.StudyShareException;
import com.renvorio.pacs.listtext.lta.base.connect.xml.StudyAccess;
import com.renvorio.pacs.listtext.lta.base.connect.xml.XmlUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateUtils;
import org.w3c.dom.Node;

/**
 * Base class for permission query/creation/change.
 */
abstract class AbstractPermissionTask extends AbstractStudyShareTask implements IPermissionTask {
	
	/**
	 * Generic error node name in XML response.
	 */
	protected static final String ERROR_NODE_NAME = "error";
	
	/**
	 * Root node name the server uses when nothing was found; accepted only when empty results are
	 * allowed.
	 */
	private static final String EMPTY_RESULT_NODE_NAME = "noResult";
	
	/**
	 * Server error text for a permission that is not set yet; it may become an empty result, a
	 * retry or an exception.
	 */
	private static final String INSUFFICIENT_STUDY_PERMISSION_ERROR_MESSAGE = "insufficient studypermission for creating webaccess!";
	
	/**
	 * Set by readResponse and cleared on failure; stays null until a reply is accepted.
	 */
	private IStudyShareData result;
	/**
	 * When true, a noResult reply or insufficient permission is a valid empty result rather than a
	 * failure.
	 */
	private final boolean isEmptyResultAllowed;

	AbstractPermissionTask(IStudySharePermissionOptions options, boolean isEmptyResultAllowed) {
		super(options);
		this.isEmptyResultAllowed = isEmptyResultAllowed;
	}
	
	AbstractPermissionTask(IStudySharePermissionOptions options, boolean isEmptyResultAllowed, String sessionCookie) {
		super(options, sessionCookie);
		this.isEmptyResultAllowed = isEmptyResultAllowed;
	}
	
	public String getSessionCookie() {
		return super.getSessionCookie();
	}
	
	/**
	 * @return Study share data as retrieved from the Internet study share server. Only available after successful execution.
	 * Will be <code>null</code> if the execution failed.
	 */
	public IStudyShareData getResult() {
		return result;
	}

	void setResult(IStudyShareData result) {
		this.result = result;
	}

	/**
	 * Last millisecond of the expiration day: DateUtils.ceiling moves the date up to the next
	 * midnight and one millisecond is taken off, so 10:30 becomes 23:59:59.999 of the same day.
	 * Needs non-null options.
	 */
	long getRoundedUpExpirationDate() {
		return DateUtils.ceiling(options.getExpirationDate(), Calendar.DATE).getTime() - 1;
	}
	
	@Override
	public boolean execute() {
		try {
			executeTask();
		}
		catch (StudyShareAuthenticationException e) {
			log.warn("Authentication for Internet study shared failed.");
			setFailureMessage(e.getLocalizedMessage());
			result = null;
		}
		catch (StudiesAlreadySharedException e) {
			log.warn("Studies have already been shared.");
			setFailureMessage(e.getLocalizedMessage());
			result = null;
		}
		catch (Exception e) {
			log.error("Setting study permissions failed.", e);
			result = null;
		}
		// If no try was accepted, for example after repeated retry replies, result was never set
		// and the run reports failure.
		return (result != null);
	}

	@Override
	public String getFailureDescription() {
		return getFailureMessage();
	}
	
	@Override
	String getRequestURLPath() {
		return "portal/servlet/ExternalAccessServlet";
	}
	
	@Override
	boolean readResponse(HttpURLConnection connection)
	throws IOException, StudyShareException {
		// Reads the whole reply as XML; the error may be the root itself or a node somewhere below
		// it.
		Node documentRoot = XmlUtilities.createDocumentRoot(connection.getInputStream());
		String errorMessage;
		if (documentRoot.getNodeName().equalsIgnoreCase(ERROR_NODE_NAME)) {
			errorMessage = XmlUtilities.getNodeValue(documentRoot);
		}
		else {
			errorMessage = XmlUtilities.findNodeValue(documentRoot, ERROR_NODE_NAME);
		}
		if (errorMessage != null) {
			// Already shared is never retried; execute turns it into a failure message.
			if (errorMessage.equals(StudiesAlreadySharedException.ERROR_MESSAGE)) {
				throw new StudiesAlreadySharedException();
			}
			if (errorMessage.equals(INSUFFICIENT_STUDY_PERMISSION_ERROR_MESSAGE)) {
				// For queries, a missing permission just means nothing is shared yet.
				if (isEmptyResultAllowed) {
					result = IStudyShareData.NONE;
					return true;
				}
				// Returning false makes the base loop wait and send the request again; without
				// retry enabled, the text falls through to a generic exception.
				if (getRetrySettings().isInsufficientStudyPermissionRetryEnabled()) {
					log.debug("Study permissions not yet set, retrying ...");
					return false;
				}
			}
			throw new StudyShareException(errorMessage);
		}
		// A noResult root for a task that disallows empty results still goes to the parser below.
		if (isEmptyResultAllowed && documentRoot.getNodeName().equalsIgnoreCase(EMPTY_RESULT_NODE_NAME)) {
			result = IStudyShareData.NONE;
		}
		else {
			result = StudyAccess.parseNodes(XmlUtilities.findAllNodes(documentRoot, "studyaccess"));
		}
		return true;
	}
	
}
