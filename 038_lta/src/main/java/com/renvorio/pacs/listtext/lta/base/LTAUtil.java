/*
 * Holds process-wide static UI state and small helpers for the list area. The main window and a
 * cached "color monitor" flag are shared; setMainWindow recomputes the flag, so isOnColorMonitor
 * reports true until a window is registered, even under a monochrome look and feel. DataInfoLevel
 * links three vocabularies: info interfaces, filter levels and DICOM tags, with getDataInfoClass
 * as the reverse mapping. The refresh and status helpers each build a single-action event from
 * source "LTA" and send it to "lta.listarea.ui" through the shared event engine.
 */
package com.renvorio.pacs.listtext.lta.base;

import com.renvorio.pacs.base.swing.util.FocusUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.shared.filter.FilterLevel;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.listtext.lta.base.webservice.WebServiceVersionFactory;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;
import com.renvorio.pacs.listtext.swingx.plaf.LookAndFeelManager;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;

public class LTAUtil {
	/**
	 * Read once when the class loads, so a later look-and-feel switch does not change it.
	 */
	private static final boolean isMonochromeMonitor; 
	/**
	 * Cached result of isOnColorMonitorImpl, refreshed only by setMainWindow.
	 */
	private static boolean colorMonitor;
	private static Window mainWindow;
	
	static {
		isMonochromeMonitor = LookAndFeelManager.getInstance().isMonochromeLookAndFeel();
		colorMonitor = true;
		mainWindow = null;
	}
	
	public static Window getMainWindow() {
		return mainWindow;
	}
	
	public static void setMainWindow(Window wnd) {
		mainWindow = wnd;
		// Recomputed here because the display check depends on which window is registered.
		colorMonitor = isOnColorMonitorImpl();
	}
	
	public static void minimizeMainWindow() {
		// A null window or a window that is not a JFrame is left unchanged.
		if(mainWindow instanceof JFrame) {
			JFrame frame = (JFrame) mainWindow;
			
			frame.setState(Frame.ICONIFIED);
		}
	}
	
	public static void requestFocus() {
		FocusUtil.activateWindow(mainWindow, FocusUtil.WindowAction.ToFrontAndRequestFocus);
	}
	
	private static boolean isOnColorMonitorImpl(){
		// A monochrome look and feel forces false whatever the screen reports.
		if (isMonochromeMonitor)
			return false;
		
		return GUI.isOnColorMonitor(mainWindow);
	}
	
	public static boolean isOnColorMonitor(){
		return colorMonitor;
	}
	
	public static IWebServiceVersion getWebServicesVersion(){
		return WebServiceVersionFactory.getVersion();
	}

	public enum DataInfoLevel {
		ROOT,
		PATIENT,
		STUDY,
		SERIES,
		OBJECT;

		@Override
		public String toString() {
			// The resource key is the constant name, for example "DataInfoLevel.STUDY" for STUDY.
			return Messages.getString("DataInfoLevel." + name()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Checks run from root down, so an object implementing several info interfaces gets the first
	 * match. For example, one implementing both IStudyInfo and ISeriesInfo yields STUDY. Returns
	 * null for null or for any other type.
	 */
	public static DataInfoLevel getDataInfoLevel(IDataInfo info) {
		if (info == null)
			return null;
		
		if (info instanceof IRootInfo)
			return DataInfoLevel.ROOT;
		
		if (info instanceof IPatientInfo)
			return DataInfoLevel.PATIENT;
		
		if (info instanceof IStudyInfo)
			return DataInfoLevel.STUDY;
		
		if (info instanceof ISeriesInfo)
			return DataInfoLevel.SERIES;
		
		if (info instanceof IObjectInfo)
			return DataInfoLevel.OBJECT;
		
		return null;
	}
	
	/**
	 * Asks the tag dictionary for the tag's filter level and maps it. A level outside the five
	 * handled ones gives null.
	 */
	public static DataInfoLevel getDataInfoLevelForDicomTag(int dicomTag) {
		return getDataInfoLevelForFilterLevel(
				DicomTagDictionaryFactory.getDictionary()
				.getLevelForTag(dicomTag)
				);
	}
	
	public static DataInfoLevel getDataInfoLevelForFilterLevel(FilterLevel filterLevel) {
		// Default is the root of the hierarchy, and Image corresponds to OBJECT; any other value,
		// including null, falls through to null.
		if (filterLevel == FilterLevel.Default)
			return DataInfoLevel.ROOT;
		if (filterLevel == FilterLevel.Patient)
			return DataInfoLevel.PATIENT;
		if (filterLevel == FilterLevel.Study)
			return DataInfoLevel.STUDY;
		if (filterLevel == FilterLevel.Series)
			return DataInfoLevel.SERIES;
		if (filterLevel == FilterLevel.Image)
			return DataInfoLevel.OBJECT;
		return null;
	}
	
	/**
	 * Reverse of getDataInfoLevel. Each level maps to the interface that getDataInfoLevel tests
	 * for it.
	 */
	public static Class<? extends IDataInfo> getDataInfoClass(DataInfoLevel infoLevel) {
		if (infoLevel == null)
			return null;
		
		if (infoLevel == DataInfoLevel.ROOT)
			return IRootInfo.class;
		
		if (infoLevel == DataInfoLevel.PATIENT)
			return IPatientInfo.class;
		
		if (infoLevel == DataInfoLevel.STUDY)
			return IStudyInfo.class;
		
		if (infoLevel == DataInfoLevel.SERIES)
			return ISeriesInfo.class;
		
		if (infoLevel == DataInfoLevel.OBJECT)
			return IObjectInfo.class;
		
		return null;
	}
	
    public static void refreshExpandedWorklist() {
        // Defaults to a full refresh, not limited to existing entries.
        refreshExpandedWorklist(false);
    }
	
    public static void refreshExpandedWorklist(boolean refreshJustExisting) {
        IEventEngine engine = EventEngineFactory.getInstance();
        int eventId = engine.getEventID("LISTAREA_REFRESH_EXPANDED_WORKLIST");
        IEvent refreshExpandedWorklistEvent = engine.createEvent(eventId, null, null, "LTA", ActionInfo.SINGLE);
		refreshExpandedWorklistEvent.setDestination(null, "lta.listarea.ui");
		// The boolean is autoboxed into the payload, where the list area reads whether to refresh
		// only existing entries.
		refreshExpandedWorklistEvent.setPayload(refreshJustExisting);

		engine.sendEvent(refreshExpandedWorklistEvent);

    }
	
    public static void studyStatusChanged(IStudyInfo study) {
        IEventEngine engine = EventEngineFactory.getInstance();
        int eventId = engine.getEventID("STUDY_STATUS_CHANGED");
        IEvent event = engine.createEvent(eventId, null, null, "LTA", ActionInfo.SINGLE);
		event.setDestination(null, "lta.listarea.ui");
		// The changed study itself travels as the payload.
		event.setPayload(study);

		engine.sendEvent(event);
    }
}
