/*
 * Hands its shared SUV data to a new SUV mapping for each request whose attributes support SUV,
 * and returns null for any other request.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingFactory;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingProperties;

public class SUVMappingFactory implements IValueMappingFactory {

	private final ISUVData suvData;

	public SUVMappingFactory(ISUVData suvData) {
		this.suvData = suvData;
	}

	@Override
	public IValueMapping createValueMapping(IValueMappingProperties properties) {
		if (SUVUtil.isSUVSupported(properties.getAttributes())) {
			return new ImpaxEESUVMapping(this.suvData, properties);
		} else {
			return null;
		}
	}

}
