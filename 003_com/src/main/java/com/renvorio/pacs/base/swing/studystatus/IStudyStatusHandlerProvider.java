package com.renvorio.pacs.base.swing.studystatus;

/**
 * handle returns null for objects a provider cannot serve. getPriority ranks providers, and a
 * higher value means higher priority.
 */
public interface IStudyStatusHandlerProvider {
	
	public static final String EXT_PT = "com.renvorio.pacs.base.swing.StudyStatusHandlerProvider";

	/**
	 * 
	 * @param studyORTask Study or Task for which IStudyStatusHandler is needed
	 * @param notification 
	 * @param clientRequest whether the request was for a client mode
	 * @return null or IStudyStatusHandler if the object can be handled
	 */
	IStudyStatusHandler handle(Object studyORTask, IStudyStatusNotification notification, boolean clientRequest);
	
	/**
	 * 
	 * @return the priority of this StatusProvider, higher value means higher priority
	 */
	int getPriority();
}
