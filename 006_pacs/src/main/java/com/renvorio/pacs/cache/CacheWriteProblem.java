/*
 * Checked exception type declared with only the default constructor.
 */
package com.renvorio.pacs.cache;

public class CacheWriteProblem extends Exception {

}
