/*
 * Exposes a contained array as an untyped object plus its length.
 */
package com.renvorio.pacs.cache;

public interface IArrayContainer {

  Object getData();

  int getArrayLength();

}
