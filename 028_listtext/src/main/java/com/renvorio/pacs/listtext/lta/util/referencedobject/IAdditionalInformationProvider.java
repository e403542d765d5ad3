package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

/**
 * Lets a provider report whether a referring session carries results information for the current
 * order.
 */
public interface IAdditionalInformationProvider {
	
	/**
	 * Checks if the specified referring object has results information
	 * for the current order.
	 * 
	 * @param session - Referring Session (key)object info
	 * @return true - if there is results information else false
	 */
	boolean hasOrderInformation(IDataInfo session);
}
