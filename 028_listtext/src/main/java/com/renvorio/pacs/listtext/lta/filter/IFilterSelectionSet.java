/*
 * Supplies the items of a filter selection set as an array.
 */
package com.renvorio.pacs.listtext.lta.filter;

public interface IFilterSelectionSet {
  IFilterSelectionSetItem[] getSelectionItems();
}
