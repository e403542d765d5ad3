/*
 * Common marker type for line and paragraph listeners; it declares no methods.
 */
package com.renvorio.pacs.impaxee.demographics.model;

public interface IDemographicsElementListener {

}
