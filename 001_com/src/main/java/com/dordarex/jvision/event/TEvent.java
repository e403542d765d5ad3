/*
 * Defines the integer event ids and the event object that carries one id together with its source,
 * interaction phase and destination node. A static initializer uses reflection to read the public
 * EVENTID constants into a shared id-to-name table. getNewEventID adds names registered at run
 * time to that table and to a name-to-id table. As a result, toString can print a readable name
 * for both fixed and dynamic ids.
 */
package com.dordarex.jvision.event;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.IEarlyEvent;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class TEvent implements IEarlyEvent{

	/**
	 * Used only by the static initializer, to report a reflection failure.
	 */
	private static final ALogger log = ALogger.getLogger(TEvent.class);

	
	/**
	 * Each constant whose name starts with EVENTID is collected by the static initializer and
	 * becomes printable through toString. All values stay below 1001, so they cannot clash with
	 * ids from getNewEventID.
	 */
	public static final int EVENTID_VISUAL_ZOOM                   = 2;
	public static final int EVENTID_VISUAL_INVERT_DEFAULT         = 5;
	public static final int EVENTID_VISUAL_INVERT                 = 6;
	public static final int EVENTID_VISUAL_FLIP_HOR               = 7;
	public static final int EVENTID_VISUAL_FLIP_VER               = 8;
	public static final int EVENTID_VISUAL_ROTATE_LEFT            = 9;
	public static final int EVENTID_VISUAL_ROTATE_RIGHT           = 10;
	public static final int EVENTID_VISUAL_ROTATE_ARBITRARY       = 11;
	public static final int EVENTID_VISUAL_FILTER                 = 12;
	public static final int EVENTID_VISUAL_VIEWPORT               = 17;
	public static final int EVENTID_HOTREGION_ENTERED             = 21;
	public static final int EVENTID_HOTREGION_EXITED              = 22;
	public static final int EVENTID_ACTIVE_IMAGE                  = 53;
	public static final int EVENTID_POINT_OF_INTEREST             = 57;
	public static final int EVENTID_VISUAL_WINDOW_DEFAULT         = 60;
	public static final int EVENTID_VISUAL_WINDOW_SUV             = 61;
	public static final int EVENTID_VISUAL_WINDOW                 = 62;
	public static final int EVENTID_VISUAL_TF_SPEC                = 63;
	public static final int EVENTID_VISUAL_WINDOW_PRESET          = 64;
	public static final int EVENTID_CALIBRATE_PIXELSIZE           = 65;
	public static final int EVENTID_VISUAL_RESET_ALL              = 66;
	public static final int EVENTID_VISUAL_RESET_TRANSFORMATION   = 67;
	public static final int EVENTID_LEFTDOUBLECLICK               = 69;
	public static final int EVENTID_UPDATE                        = 71;
	public static final int EVENTID_VIEW_CENTER                   = 72;
	public static final int EVENTID_VIEW_TRANSFORM                = 73;
	public static final int EVENTID_LIGHT_TRANSFORM               = 74;
	public static final int EVENTID_VOLUME_TRANSFORM              = 75;
	public static final int EVENTID_UPDATE_CPR_VIEW               = 78;
	public static final int EVENTID_ZOOM_RESTORE_AFTER_MEASUREMENT= 79;
	public static final int EVENTID_ZOOM_MODE                     = 80;
	public static final int EVENTID_VISUAL_REPAINT                = 81;
	public static final int EVENTID_RENDERER_FUSION_OPERATOR      = 84;
	public static final int EVENTID_REMOTE_ACCESS                 = 86;
	public static final int EVENTID_MPR_CENTER_PLANES             = 87;
	public static final int EVENTID_SYNC_RENDERER_BY_NAME         = 88;
	public static final int EVENTID_PLANAR_CLIP                   = 89;
	public static final int EVENTID_SYNC_DISPLAYS                 = 90;
	public static final int EVENTID_OVERLAY_MINILOCALIZER         = 92;
	public static final int EVENTID_IMAGE_SPACING_CHANGED         = 95;
	public static final int EVENTID_RENDERER_PROVIDES_NEW_HR      = 102;
	public static final int EVENTID_COLOR_WINDOWING_SYNC          = 106;
	public static final int EVENTID_FORCE_COLORPALETTE            = 107;
	public static final int EVENTID_LOCALIZER_TOGGLE              = 116;
	public static final int EVENTID_TF_SET_LIVE                   = 117;
	public static final int EVENTID_OVERLAY_PICTURE_IN_PICTURE    = 119;
	public static final int EVENTID_VALUE_MAPPING_CHANGED         = 120;
	public static final int EVENTID_OVERLAY_NUK_UPDATE            = 122;
	public static final int EVENTID_COPY_OVERLAY                  = 123;
	public static final int EVENTID_UPDATE_REGISTRATION_TRANSFORM = 124;
	public static final int EVENTID_UPDATE_FUSION_PERCENTAGE      = 125;
	public static final int EVENTID_MAMMO_CAD_MARKERS             = 127;
	public static final int EVENTID_NEXT_QUADRANT                 = 128;
	public static final int EVENTID_PREVIOUS_QUADRANT             = 129;
	public static final int EVENTID_MAMMO_FIT_TO_BREAST           = 130;
	public static final int EVENTID_SLICE_THICKNESS               = 131;
   public static final int EVENTID_VISUAL_VIEWPORT_ALIGNMENT_X   = 132;

	public static final int EVENTID_MAMMO_CAD_MARKERS_AVAILABLE = 133;

   /**
    * This name lacks the EVENTID prefix, so the static initializer skips it. An event with id 134
    * therefore prints "null" as its name in toString.
    */
   public static final int ADD_NEW_ISODOSE_BITMASK = 134;

	/**
	 * Event declaring that an overlay provider is available for the display this event is sent to.
	 */
	public static final int EVENTID_OVERLAY_PROVIDER_ADDED = 135;

	public static final int EVENTID_MAMMO_FUNCTION = 136;
	
	public static final int EVENTID_CANVAS_SIZE_BEING_CHANGED = 137;
	
	
	/**
	 * Resets the transformation AND the zoom factor.
	 */
	public static final int EVENTID_VISUAL_RESET_TRANSFORM_AND_ZOOM = 138;

	/**
	 * Phases of an interaction kept in interactionModifier. New events default to ACTION_END.
	 */
	public static final int ACTION_START    = 0;
	public static final int ACTION_PROGRESS = 1;
	public static final int ACTION_END      = 2;


	/**
	 * Holds the last dynamic id handed out. It is incremented before use, so the first registered
	 * name gets 1001.
	 */
	protected static int                         dynamicID    = 1000;
	/**
	 * Name-to-id table for dynamic ids only. Fixed constants are never put here, so getEventID
	 * returns -1 for a name such as EVENTID_VISUAL_ZOOM.
	 */
	protected static Hashtable<String, Integer> dyn_table    = new Hashtable<String, Integer>(50);
   
   // This table is used to have a chance to find the name for a given event ID. This is useful for debugging
	private static Hashtable<Integer, String> names = new       Hashtable<Integer, String>();       // event-id to name


	public Object source              = null;
	public int    id                  = 0;
	public int    interactionModifier = ACTION_END;
	public int    destinationNodeID   = 0;


	static {
		// The loop can fill names because static initializers run in textual order and names is
		// declared above this block. getFields returns only public fields, and getInt(null) works
		// because those constants are static.
		try {
			Field[] f = TEvent.class.getFields();
			for (int i = 0; i < f.length; i++)
				if (f[i].getName().startsWith("EVENTID"))
					names.put(Integer.valueOf(f[i].getInt(null)), f[i].getName());
		} catch (Exception e) {
		   log.error("An exception occured: ", e);	
		}
	}


	/**
	 * Leaves id 0, which has no entry in names, and the phase at ACTION_END.
	 */
	public TEvent() {}


	public TEvent(int id) {
		this.id      = id;
		interactionModifier = ACTION_END;
		destinationNodeID   = 0;
	}


	/**
	 * Shallow copy: the new event's source refers to the same object as toCopy's source.
	 */
	public TEvent(TEvent toCopy) {
	   id = toCopy.id;
	   source = toCopy.source;
	   interactionModifier = toCopy.interactionModifier;
	   destinationNodeID = toCopy.destinationNodeID;
	}
	
	
  /** Generates a new EventType identifier for given String or returns -1 if the String name is already used.
    * Good usage: I create once in static{} and remember the returned value. If I'm courious about the ID from outside I can
    *             use getEventID again.
    *
    * @param name    Any name you like. Hopefully it is unique.
    */
  public static int getNewEventID(String name)
  {
   // A duplicate name yields -1 rather than the existing id. getThisEventID is the call that
   // returns the existing id instead.
   if (dyn_table.containsKey(name)) {
   	return -1;
   }
   // Increments before storing, so successive new names get 1001, 1002 and so on.
   dynamicID++;
   dyn_table.put(name, dynamicID);
   // Also recorded in names, so toString shows the registered name for this id.
   names.put(dynamicID,name);
   return dynamicID;
  }



  /** @return the ID or -1 if not found */
  public static int getEventID(String name)
  {
   Integer n = dyn_table.get(name);
   if(n == null) return -1;
   return n.intValue();
  }


  /**
   * Looks the name up first and registers it only when it is absent. Repeat calls with the same
   * name therefore return the same id, for example 1001 each time.
   */
  public static int getThisEventID(String name)
  {
   int id = getEventID(name);
   if (id < 0) id = getNewEventID(name);
   return id;
  }

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();

		// For new TEvent(EVENTID_VISUAL_ZOOM) the result is "EVENTID_VISUAL_ZOOM/END destNode:0".
		// An id with no entry appends "null".
		out.append(names.get(id)).append('/');

		// A modifier outside 0 to 2 appends nothing, giving "name/ destNode:0".
		switch (interactionModifier) {
			case ACTION_START:    out.append("START");    break;
			case ACTION_PROGRESS: out.append("PROGRESS"); break;
			case ACTION_END:      out.append("END");      break;
		}

		out.append(" destNode:").append(destinationNodeID);
		return out.toString();
	}

	@Override
	public boolean isPresentationState() {
		// Plain events never count as presentation state.
		return false;
	}



}
