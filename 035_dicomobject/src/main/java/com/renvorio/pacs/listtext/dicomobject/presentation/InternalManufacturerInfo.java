package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.IManufacturerInfo;

/**
 * Reports this application as manufacturer, model name and software version, taking each from
 * Product; one shared INSTANCE serves all callers.
 */
public class InternalManufacturerInfo implements IManufacturerInfo {

	public static final InternalManufacturerInfo INSTANCE = new InternalManufacturerInfo();

	@Override
	public String getManufacturer () {
		return Product.getProductVendor();
	}

	@Override
	public String getManufacturerModelName () {
		return Product.getProductName();
	}

	@Override
	public String[] getSoftwareVersions () {
		// A new one-element array on each call, so a caller changing it affects no one else.
		return new String[] { Product.getLongVersionString() };
	}
}
