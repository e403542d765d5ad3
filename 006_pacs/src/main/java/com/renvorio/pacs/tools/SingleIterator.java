/*
 * Yields the given object once and then reports no more. A null object yields nothing, and next
 * after exhaustion returns null rather than throwing.
 */
package com.renvorio.pacs.tools;

import java.util.Iterator;

public class SingleIterator<T> implements Iterator<T> {
  
  private T object;
  
  public SingleIterator(T object) {
    this.object = object;
  }
  
  @Override public boolean hasNext() {
    return object != null ? true : false;
  }
  
  @Override public T next() {
    T ret = object;
    object = null;
    return ret;
  }
  
  @Override public void remove() {
    throw new IllegalStateException();
  }
}
