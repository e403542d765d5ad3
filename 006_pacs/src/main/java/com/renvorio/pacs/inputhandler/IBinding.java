/*
 * Common contract of bindings: modifier channels, display label, serialized form, and device-use
 * check.
 */
package com.renvorio.pacs.inputhandler;

import java.io.Serializable;

public interface IBinding extends Serializable
{

    IInputChannel[] getModifiers();

    String getLabel();

    String serialize();

    boolean usesChannelOfDevice(String deviceID);

}
