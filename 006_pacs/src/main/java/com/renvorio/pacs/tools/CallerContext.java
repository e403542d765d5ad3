package com.renvorio.pacs.tools;

import sun.reflect.Reflection;

public class CallerContext {
  private static final int INTERNAL_CALL_COUNT = 1;
  
  /**
   * The first stack entries are the helper and this class, so skipping them yields the class that
   * called getCaller.
   */
  public static Class<?> getCaller() {
    Class<?>[] context = HELPER.getContext();
    return context[INTERNAL_CALL_COUNT + 1];
  }
  
  public static Class<?> getCallerAtLevel(int level) {
    return Reflection.getCallerClass(level);
  }
  
  private static final Helper HELPER = new Helper();
  
  /**
   * Subclassed only to reach the protected getClassContext, which returns the classes on the
   * current call stack.
   */
  private static class Helper extends SecurityManager {
    Class<?>[] getContext() {
      return getClassContext();
    }
  }
}
