package com.renvorio.pacs.cache;

/**
 * A {@code MemoryAlertListener} should implement this interface
 *
 */
public interface IMemoryAlertListener {

  /**
   * Access to the memory manager for an event which might require the director to take some action.
   * 
   * @param neededFreeMemory
   *          the amount of free memory in bytes which is required by the invoker site
   * @return the amount of free memory in bytes which was provided by this callback
   */
  long memoryAlert(long neededFreeMemory, boolean locked);

}
