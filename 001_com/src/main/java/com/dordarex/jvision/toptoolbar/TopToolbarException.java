/*
 * Checked exception for toolbar errors, with package-private constructors that take nothing, a
 * message or a wrapped cause.
 */
package com.dordarex.jvision.toptoolbar;

@SuppressWarnings("serial")
public class TopToolbarException extends Exception
{
   TopToolbarException() {
      super();
   }
   TopToolbarException(String msg) {
      super(msg);
   }
   TopToolbarException(Exception e) {
      super(e);
   }
}
