/*
 * Marker type for the data handed to a worker when its background task runs.
 */
package com.renvorio.pacs.listtext.async;

public interface AsyncTaskData {

}
