package com.renvorio.pacs.cache;

/**
 * Interface describing a memory manager that allows for freeing memory in a cache or a memory pool.
 *
 */
public interface ICacheMemoryManager {

  /**
   * Ensure the given amount of free memory is available.
   * 
   * @param neededFreeMemory
   *          the amount of memory that shall be free after the function is done.
   */
  void ensureFreeMemory(long neededFreeMemory);

  /**
   * Reserve memory
   * 
   * @param size
   *          the size (in bytes) of the memory to allocate
   * @return the amount of memory that is available after the allocation
   */
  long availableMemory(int size);

  /**
   * Get the amount of free memory
   * 
   * @return the amount of free memory
   */
  long getFreeMemory();

}
