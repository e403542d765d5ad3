/*
 * Allocation and release of primitive arrays and objects. Each type has plain and allocAndClear
 * variants and its own free overload, while overloads that take flags exist only for bytes, shorts
 * and ints.
 */
package com.renvorio.pacs.cache;

public interface IMemoryPool {

  byte[] allocBytes(long size);

  byte[] allocBytes(long size, int flags);

  byte[] allocAndClearBytes(long size);

  void free(byte[] item);

  short[] allocShorts(long size);

  short[] allocShorts(long size, int flags);

  short[] allocAndClearShorts(long size);

  void free(short[] item);

  int[] allocInts(long size);

  int[] allocInts(long size, int flags);

  int[] allocAndClearInts(long size);

  void free(int[] item);

  float[] allocFloats(long size);

  float[] allocAndClearFloats(long size);

  void free(float[] item);

  double[] allocDoubles(long size);

  double[] allocAndClearDoubles(long size);

  void free(double[] item);

  Object allocObject(Class<?> size, Object[] type);

  Object allocAndClearObject(Class<?> size, Object[] type);

  void free(Object item);

}
