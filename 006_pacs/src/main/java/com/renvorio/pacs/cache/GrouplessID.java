/*
 * Cache key of type 0 whose group is always null.
 */
package com.renvorio.pacs.cache;

public class GrouplessID extends CacheID {

  public GrouplessID(String id) {
    super(id, 0);
  }

  @Override
  public String getGroup() {
    return null;
  }

}
