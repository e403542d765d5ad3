/*
 * Cache key whose equality and hash use only the id string, so keys with the same id but different
 * types are equal.
 */
package com.renvorio.pacs.cache;

import java.io.File;

public class CacheID {

  private final String id;
  private final int type;

  public CacheID(String id, int type) {
    this.id = id;
    this.type = type;
  }

  public String getID() {
    return this.id;
  }

  @Override
  public int hashCode() {
    return this.id.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CacheID)) {
      return false;
    }
    return this.id.equals(((CacheID) obj).id);
  }

  /**
   * Returns the text between the first and last platform separator; for example, a/b/c with / as
   * separator yields b.
   */
  public String getGroup() {
    return this.id.substring(this.id.indexOf(File.separatorChar) + 1,
      this.id.lastIndexOf(File.separatorChar));
  }

  @Override
  public String toString() {
    return this.id;
  }

  /**
   * @return the type
   */
  public int getType() {
    return this.type;
  }

}
