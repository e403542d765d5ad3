package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.listtext.lta.filter.IFilterEntryType;

/**
 * 
 * @category API
 * 
 * Extended to signal that a {@link IFilterEntryType} implementation handles filtering on client side.
 *
 */
public interface IClientSideFilterEntryType extends IFilterEntryType {

}
