package com.renvorio.pacs.base.swing.studystatus;

/**
 * Exception concerning a study status change. Besides the technical message
 * it carries a localized message meant for the GUI, which is returned by
 * {@link StatusChangeException#getLocalizedMessage()}.
 */
public class StatusChangeException extends Exception
{
	private static final long serialVersionUID = -3037337616598004906L;
	private String localizedGUIMessage;

	/**
	 * Create new exception with given internal message and localized GUI message
	 * 
	 * @param internalMsg technical message
	 * @param localizedGUIMsg localized message presented to the user
	 * @see StatusChangeException#getLocalizedMessage()
	 */
	public StatusChangeException(String internalMsg, String localizedGUIMsg)
	{
		super(internalMsg);
		this.localizedGUIMessage = localizedGUIMsg;
	}
	
	/**
	 * Display code should call this method to get text meant for the user.
	 */
	@Override
	public String getLocalizedMessage()
	{
		// Returns the GUI message instead of the technical one, so getMessage() and
		// getLocalizedMessage() differ; a null GUI message gives null here.
		return localizedGUIMessage;
	}
	
}
