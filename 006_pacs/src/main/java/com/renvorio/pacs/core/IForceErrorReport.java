package com.renvorio.pacs.core;

/**
 * This interface is a marker for an exception. Every exception which is marked
 * with this interface will be forced to show the error reporter dialog to the user.
 *
 */
public interface IForceErrorReport {

}
