package com.renvorio.pacs.config.provider.internal;

/**
 * User tries to 
 * @see IConfigurationProvider#getString(String)
 * on a key which is a list AND the key ends exactly the path of the list
 */
public class ListDirectAccessException extends IllegalArgumentException {
   
   /**
    * True when the key ended exactly on the list itself rather than going inside it.
    */
   public final boolean pathEnded;
   
   ListDirectAccessException(String s, boolean pathEnded) {
      super(s);
      this.pathEnded = pathEnded;
   }
   
}
