package com.renvorio.pacs.impaxee;

import com.renvorio.integration.IntegrationFrameworkFactory;
import com.renvorio.pacs.base.swing.util.EventConst;
import com.renvorio.pacs.data.dicom.RetrieveDeniedException;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.impaxee.data.fetcher.DataHandlerProviderFactory;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.LocationUtil;
import com.dordarex.util.message.Message;

import java.awt.Dimension;
import java.awt.Point;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

/**
 * Various utility methods
 *
 */
public class ImpaxEEUtils {

	private static final ALogger log = ALogger.getLogger(ImpaxEEUtils.class);

	private static enum Parts {
		LIST,
		TEXT,
	};

	/**
	 * Showing reports is possible while any one of these integration actors is running.
	 */
	private static String[] actorsSupportingReports = { "ISoftRIS","MEDOS" };
	
	// Error handling
	
	private static Object networkProblemLock = new Object();
	private static Long networkProblemTimestamp = null;
	private static final long TIME_TO_RETRIEVE_ALL_ERRORS = 7000l;
	

	/**
	 * =======================================================================
	 * 
	 * ISoft SPECIFIC HANDLING
	 * 
	 * =======================================================================
	 */
	
	/**
	 * Checks if one of the actors supporting reports is active
	 */
	public static boolean isActorSupportingReportsActive() {
		for( String el : actorsSupportingReports ) {
			if ( 
				IntegrationFrameworkFactory.getInstance().isActorRunning(el)
				) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shows the folder... this requests the folder to be displayed
	 */
	public static void showFolder() {
		showLTA( Parts.LIST );
	}
	
	public static void showTextArea( ) {
		showLTA( Parts.TEXT );
	}
	
	/**
	 * Sends three events in order: show the requested LTA part, focus its frame and, for the list
	 * only, start a search so the current work-list is shown.
	 */
	private static void showLTA(Parts part) {
		// send event to show the window
		IEventEngine engine = EventEngineFactory.getInstance();
		int eventId = engine.getEventID("LTA_AREA_VISIBILITY_REQUEST");
		IEvent textAreaCloseEvent = engine.createEvent(
			eventId,
			null,
			null,
			"LTA",
			ActionInfo.SINGLE
			);
		textAreaCloseEvent.setDestination(null, "lta");
		textAreaCloseEvent.setPayload(part.name());
		
		// Send event for making the LTA-area visible
		engine.sendEvent( textAreaCloseEvent );
		
		//Set focus on LTA
		eventId = engine.getEventID("focus.FRAME_REQUEST_FOCUS");
		IEvent event = engine.createEvent( eventId, null, null, "LTA", ActionInfo.SINGLE );
		event.setDestination( null, "focus" );
		engine.sendEvent( event );

		//Start searching to make sure that the user sees the current work-list & unlock the UI (If any)
		if ( Parts.LIST == part ) {
			event = engine.createEvent( EventConst.START_LISTAREA_SEARCH_EVENT_ID );
			event.setDestination( null, "lta.listarea.search" );
			event.setPayload( null );
			engine.sendEvent( event );
		}
	}
		
	/**
	 * Transforms dimension text (e.g. 1X2) to a dimension object
	 *
	 * @param horizontalXVertical
	 * 
	 * @return parsed dimension in case of a valid string and null otherwise.
	 */ 
	public static Dimension horizontalXVertical2Dimension(String horizontalXVertical){
		Dimension result = new Dimension();
		// The text is split on either case of x, so "1X2" and "1x2" give width 1 and height 2; any
		// other count of parts returns null.
		String[] rowsXcolsSplitted = horizontalXVertical.split("[xX]");
		if(rowsXcolsSplitted.length != 2)
			return null;
		try{
			result.width = Integer.parseInt(rowsXcolsSplitted[0]);
		}catch(Exception e){
			log.warn(rowsXcolsSplitted[0]+" is not a valid row count");
			return null;
		}
		try{
			result.height = Integer.parseInt(rowsXcolsSplitted[1]);
		}catch(Exception e){
			log.warn(rowsXcolsSplitted[1]+" is not a valid column count");
			return null;
		}
		return result;
	}
	
	/**
	 * Handling a loading problem
	 * 
	 * @param instanceUID	Failed image
	 * @param message		Message
	 * @param error			Error
	 */
	public static void handleLoadingProblem( String instanceUID, String message, Throwable error ) {
		
		// Handle the exception
		ExceptionHandlerFactory.getInstance().handleException(error);
		
		// An EOFException is passed to the exception handler only and never clears queues or shows
		// a dialog.
		if ( error instanceof EOFException ) {
			return;
		}
		
		// Some sort of network problem -> Stop and clear loading queue
		if (
			error == null || error instanceof SocketException || error instanceof IOException || error instanceof RetrieveDeniedException
		) {

			// Each 7sec the timestamp can be reset...
			if ( networkProblemTimestamp != null && System.currentTimeMillis() - networkProblemTimestamp > TIME_TO_RETRIEVE_ALL_ERRORS ) {
				networkProblemTimestamp = null;
			}
			
			// Log... (only once per time)
			if ( networkProblemTimestamp == null ) {
				// The null check outside the lock is not repeated inside it, so two threads
				// arriving at once can both clear the fetcher and show a dialog.
				synchronized (networkProblemLock) {
					// Store the time
					networkProblemTimestamp = System.currentTimeMillis();
								
					boolean isRetrieveDenied = error instanceof RetrieveDeniedException;
					log.error("Due to {} all loading queues will be cleared. Image: {}", isRetrieveDenied ? "missing study permissions" : "a network problem", instanceUID);
				
					// Clear the fetcher
					DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getFetcher().clear();
					
					// Show a small error dialog
					final String errorType = isRetrieveDenied ? "RetrieveDenied" : "NetworkProblem";
					// Passing true also clears all loaded data before the message is shown.
					handleProblem(
						Messages.getString("ImpaxEEUtils.DialogTitle."+errorType),
						Messages.getString("ImpaxEEUtils.DialogMessage."+errorType),
						true
						);
				}
			}
		}
	}
	
	/**
	 * Handles a non-grave problem by notifying the user
	 */
	public static void handleProblem( final String title, final String message, final boolean removeData ) {
		// Runs on a new thread, so the caller never waits for data clearing or the message.
		new Thread() {
		  @Override
		  public void run() { 
			  
			  if ( removeData ) {
				  DataManager.getInstance().clearAllData();
			  }
			  
			  Message.error( title, message );
		  }
		}.start();
	}
	
	/**
	 * Handling a display problem ...
	 */
	public static void handleDisplayProblem( String instanceUID, String message, boolean clearDisplays ) {
		log.error("Display problem with image:"+instanceUID+" "+message);
		// The clearDisplays argument is ignored; data is never removed for display problems.
		handleProblem(
			Messages.getString("ImpaxEEUtils.DisplayProblem"), 
			message, 
			false // clearDisplays
			);
	}
	
	/**
	 * Handling a display problem ...
	 */
	public static void handleDisplayProblem( String instanceUID, String message ) {
		handleDisplayProblem(instanceUID, message, false);
	}
	
	/**
	 * shows message dialog in the center of screen / parent window
	 * @param dlg to show , not packed
	 * @return the selected option
	 */
	public static String showMessageDialogCenteredInWindow( MessageDialog dlg ) {
		
		// Open dialog at the center of the parent window 
		Point p = LocationUtil.getProposedDialogLocationCenter();
		// A dialog not sized yet is packed; e.g. a 400x200 dialog at centre (800,600) goes to (600,500).
		if (dlg.getWidth() == 0 || dlg.getHeight() == 0) {
			dlg.pack();
		}
		Dimension prefSize = dlg.getSize();
		dlg.setLocation(
			p.x - (prefSize.width/2),
			p.y - (prefSize.height/2)
			);
		
		// Reading the option after setVisible relies on the dialog blocking until it is closed.
		dlg.setVisible( true );
		
		return dlg.getSelectedOption();
	}

}
