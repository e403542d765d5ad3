/*
 * An IOException that carries an HTTP status code and a short response comment, plus static
 * helpers that sort out a failed HttpURLConnection. The helpers take the X-WadoErrorCode header,
 * or else the status message joined with the error body, and reduce it to one of the known marker
 * strings. They then decide whether that marker means a persistent failure, a known waiting or
 * delayed state, or an unexpected error.
 */
package com.renvorio.pacs.data.shared.hw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HttpConnectionErrorException extends IOException {

	private static final long serialVersionUID = -8336127028269426073L;
	public static final String COMMENT_GENERIC_SLOW = "WaitForGenericSlowImageRetrieval";
	public static final String COMMENT_AGGREGATED_HEADER_CREATION = "WaitForAggregatedHeaderCreation";
	public static final String COMMENT_CMOVE_RESPONSE = "WaitForCMoveResponse";
	public final static String COMMENT_HOLO = "WaitForPACSArchivedStudy";
	
	public static final String DELAYED_RESULT_CODE = "ERR_DELAYED_RESULT";
	
	public static final String ERR_NO_PIXEL_DATA = "ERR_NO_PIXEL_DATA";
	public static final String ERR_INSTANCE_UNAVAILABLE = "ERR_INSTANCE_UNAVAILABLE";

	private final int responseCode;
	private final String responseComment;
	
	public HttpConnectionErrorException(int responseCode, String responseComment,
			String message) {
		super(message);

		this.responseCode = responseCode;
		this.responseComment = responseComment;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseComment() {
		return responseComment;
	}
	
	/**
	 * Builds the status message followed by each error-body line, each line after a newline. The
	 * try-with-resources closes the error stream, so the body can be read only once per
	 * connection.
	 */
	public static StringBuilder compileResponseMessage(HttpURLConnection connection) throws IOException {
		StringBuilder responseMessage = new StringBuilder(connection.getResponseMessage());
		InputStream errorStream = connection.getErrorStream();
		if (errorStream != null) {
			try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream));) {
				// Reads every line of the error body until it ends.
				String line;
				while((line = bufferedReader.readLine()) != null) {
					responseMessage.append('\n').append(line);
				}
			}
		}
		
		return responseMessage;
	}
	
	/**
	 * The first marker found wins, so a text holding both COMMENT_HOLO and DELAYED_RESULT_CODE
	 * yields COMMENT_HOLO. Text with no known marker gives null.
	 */
	private static String parseResponseMessage(String responseMessage) {
		if (responseMessage == null) {
			return null;
		}

		if (responseMessage.contains(COMMENT_HOLO)){
			return COMMENT_HOLO;
		} else if (responseMessage.contains(COMMENT_CMOVE_RESPONSE)) {
			return COMMENT_CMOVE_RESPONSE;
		} else if(responseMessage.contains(COMMENT_AGGREGATED_HEADER_CREATION)) {
			return COMMENT_AGGREGATED_HEADER_CREATION;
		} else if(responseMessage.contains(COMMENT_GENERIC_SLOW)) {
			return COMMENT_GENERIC_SLOW;
		} else if (responseMessage.contains(DELAYED_RESULT_CODE)) {
			return DELAYED_RESULT_CODE;
		} else if (responseMessage.contains(ERR_NO_PIXEL_DATA)) {
				return ERR_NO_PIXEL_DATA;
		} else if (responseMessage.contains(ERR_INSTANCE_UNAVAILABLE)) {
			return ERR_INSTANCE_UNAVAILABLE;
		}
		return null;
	}
	
	public boolean isPersistentFailure() {
		return isPersistentFailure(responseComment);
	}
	
	/**
	 * Only ERR_NO_PIXEL_DATA counts as persistent; null and every other comment give false.
	 */
	public static boolean isPersistentFailure(String comment) {
		return ERR_NO_PIXEL_DATA.equals(comment);
	}
	
	public boolean isUnexpected() {
		return isUnexpected(responseComment);
	}
	
	/**
	 * A null comment is not unexpected. DELAYED_RESULT_CODE is matched by substring, while the
	 * other two markers must match exactly; for example, "ERR_NO_PIXEL_DATA" gives true.
	 */
	public static boolean isUnexpected(String comment) {
		return comment != null
			&& !COMMENT_HOLO.equals(comment) 
			&& !COMMENT_CMOVE_RESPONSE.equals(comment)
			&& !comment.contains(DELAYED_RESULT_CODE);
	}
	
	/**
	 * A header that maps to an expected comment returns false at once; otherwise the body is read
	 * and decides the result.
	 */
	public static boolean isUnexpected(HttpURLConnection httpConnection) throws IOException {
		final String xWadoErrorCode = httpConnection.getHeaderField("X-WadoErrorCode");
		if(xWadoErrorCode != null) {
			final String comment = parseResponseMessage(xWadoErrorCode);
			if (!isUnexpected(comment)) {
				return false;
			}
		}
		StringBuilder responseMessage = compileResponseMessage(httpConnection);
		String responseComment = parseResponseMessage(responseMessage.toString());
		return isUnexpected(responseComment);
	}

	/**
	 * Unlike isUnexpected, a present header alone decides the result, even when it matches no
	 * marker and so yields null.
	 */
	public static String getResponseComment(HttpURLConnection httpConnection) throws IOException {
		final String xWadoErrorCode = httpConnection.getHeaderField("X-WadoErrorCode");
		if(xWadoErrorCode != null) {
			return parseResponseMessage(xWadoErrorCode);
		}
			StringBuilder responseMessage = compileResponseMessage(httpConnection);
			return parseResponseMessage(responseMessage.toString());
	}

	@Override
	public String toString() {
		// Prints, for example, "HTTP-503: WaitForCMoveResponse", leaving out the exception
		// message.
		return "HTTP-" + responseCode + ": " + responseComment;
	}
}
