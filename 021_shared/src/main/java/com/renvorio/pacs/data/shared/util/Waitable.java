package com.renvorio.pacs.data.shared.util;

/**
 * Interface describing the "waiting" behavior of threads.
 * 
 */
public interface Waitable
{

  /**
   * Blocks the caller until the work has finished.
   */
  void waitUntilFinished();

}
