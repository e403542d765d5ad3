/*
 * Checked exception type declared with only the default constructor.
 */
package com.renvorio.pacs.cache;

public class CacheReadOnly extends Exception {

}
