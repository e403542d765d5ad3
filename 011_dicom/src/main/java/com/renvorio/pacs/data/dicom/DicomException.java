package com.renvorio.pacs.data.dicom;

import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;

/**
 * This class represents Exception during DICOM protocol request.
 */
@SuppressWarnings("serial")
public class DicomException extends Exception
{
	/** Status received from remote.
	 * It is only available for remote requests
	 * it can be worth to check it
	 */
	private int status;

	/**
	 * Creates a default <code>DicomException</code>
	 * that notifies ExceptionHandler
	 */
	public DicomException()
	{
		this(true);
	}

	/**
	 * Lets subclasses skip the handler notification. Every public constructor notifies the
	 * ExceptionHandler as soon as the object is built, even if it is never thrown.
	 */
	protected DicomException(boolean isNotificationEnabled)
	{
		if(isNotificationEnabled) {
			ExceptionHandlerFactory.getInstance().handleException(this);
		}
	}

	/**
	 * Constructs an <code>DicomException</code> with the specified detail message.
	 * @param message the detail message
	 */
	public DicomException(String message)
	{
		super(message);
		ExceptionHandlerFactory.getInstance().handleException(this);
	}

	/**
	 * Constructs an <code>DicomException</code> with the specified detail message and cause.
	 * @param s the detail message
	 * @param exc initial causing exception
	 */
	public DicomException(String s, Throwable exc) {
		super(s, exc);
		ExceptionHandlerFactory.getInstance().handleException(this);
	}

	/**
	 * Constructs an <code>DicomException</code> with  specified cause.
	 * @param exc initial causing exception
	 */
	public DicomException(Throwable exc) {
		super(exc);
		ExceptionHandlerFactory.getInstance().handleException(this);
	}

	/**
	 * Constructs an <code>DicomException</code> with the specified status and message.
	 * Message should explain the status.
	 *
	 *  @param status DIMSE status
	 * @param message message to be added
	 */
	public DicomException(int status, String message) {
		super(message);
		// Set before notifying so the handler already sees the status. Without this constructor
		// the status stays 0.
		this.status = status;
		ExceptionHandlerFactory.getInstance().handleException(this);
	}

	/**
	 * Returns DIMSE status of DICOM response,
	 * it is valid only for remote requests.
	 *
	 * @return status if this exception is caryed by response
	 */
	public int getStatus() {
		// 0 unless built with the status constructor.
		return status;
	}

}
