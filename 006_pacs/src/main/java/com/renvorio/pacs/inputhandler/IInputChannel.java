package com.renvorio.pacs.inputhandler;

import java.io.Serializable;

/**
 * compareTo sets the order in which Binding sorts modifiers, so it must agree with equals.
 */
public interface IInputChannel extends Comparable<IInputChannel>, Serializable
{

    /**
     * Each device has its unique ID and may have multiple input channels.
     * The device ID and the channelID together uniquely identify an input
     * channel. Much of the shortcut handling operates with the pair of
     * deviceID+channelID, also serialized as a single string "deviceID +
     * ':' + channelID", e.g. "ShuttleXpress#1:button0".
     * 
     * @return unique ID of the device (to which an input channel of this device
     *         belongs)
     */
    String getDeviceID();

    /**
     * @return unique ID of the input channel (this is a key scan code or device
     *         button or a pointing device axis)
     */
    String getChannelID();

    // device and channelID separated by a ':'
    String getDeviceChannelID();

    /**
     * a human readable label of the channel. Examples: "ESC", "F1" for key
     * input channels; "left", "pos_x" for pointing device channels,
     * "Button-A/1", "Wheel/1" for other input devices. The label should never
     * be used for identification, getDeviceChannelID() is for this purpose
     */
    String getLabel();

    /**
     * @return 'true' if the channel may be used as a modifier of a binding
     */
    boolean usableAsModifier();
}
