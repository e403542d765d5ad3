/*
 * Marker interface with no members to implement.
 */
package com.renvorio.pacs.cache;

public interface BlockedShortArray {

}
