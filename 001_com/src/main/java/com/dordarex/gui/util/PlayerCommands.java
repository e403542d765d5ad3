package com.dordarex.gui.util;

import com.renvorio.pacs.impaxee.plugin.IAnim2DControl;
import com.dordarex.jvision.renderer.SelectorNode;

/**
 * DICOM Cine Player GUI buttons.
 * See also <code>IAnim2DControl</code>.
 * 
 */
public enum PlayerCommands {

    PLAY_FORWARD,
    PLAY_BACKWARD,
    PAUSE,
    RESET,
    STOP,
    
    SWITCH_SERIES, // Use this to switch to a new series.
    
    SERIES_LOOP_ENABLED,
    SERIES_LOOP_DISABLED,
    
    ALL_SERIES_LOOP_ENABLED,
    ALL_SERIES_LOOP_DISABLED,
    
    // choose between the series frame rate and a user defined frame rate
    USE_SERIES_FRAMERATE,
    USE_USERDEFINED_FRAMERATE;
    
    /**
     * @param command
     * @return <code>EVENTID_NEXT_CHILD</code> for <code>PLAY_FORWARD</code>, else
     * <code>EVENTID_PREVIOUS_CHILD</code>.
     */
    public static int getEvent(PlayerCommands command) {
        // Every command other than PLAY_FORWARD maps to the previous-child event, including PAUSE
        // and STOP.
        if (command == PLAY_FORWARD) {                      
            return SelectorNode.EVENTID_NEXT_CHILD;
        }
        return SelectorNode.EVENTID_PREVIOUS_CHILD;
    }
    
    public static int getDirectionAsInt(PlayerCommands command) {
        // Forward is 0, backward is 1, and all other commands are -1.
        if (command == PLAY_FORWARD) {
            return 0;
        } else if (command == PLAY_BACKWARD) {
            return 1;
        } else {
            return -1;
        }
    }
    
    public static IAnim2DControl.PlayerStatus getCommandAsPlayerStatus(PlayerCommands command) {
        // Commands other than the two play directions all map to PAUSED, including STOP and RESET.
        if (command == PLAY_FORWARD) {                      
            return IAnim2DControl.PlayerStatus.PLAYING_FORWARD;
        } else if (command == PLAY_BACKWARD) {
            return IAnim2DControl.PlayerStatus.PLAYING_BACKWARD;
        }
        return IAnim2DControl.PlayerStatus.PAUSED;
    }
    
}
