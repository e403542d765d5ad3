package com.renvorio.pacs.data.shared.util;

/**
 * Interface combining the {@link Cancelable} and {@link Waitable} behavior.
 * 
 */
public interface WaitCancelable extends Cancelable, Waitable
{

}
