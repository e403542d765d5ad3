/*
 * Supplies the plain AdvancedFilterEntry under code "basic" for every tag: createInstance ignores
 * the tag and getSpecificTags returns null.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced;

/**
 * 
 * @category API
 */
public class BasicFilterEntryProvider implements IAdvancedFilterEntryProvider {

	@Override
	public String getCode() {
		return "basic";
	}

	@Override
	public IAdvancedFilterEntry createInstance(Integer tag) {

		return new AdvancedFilterEntry();
	}

	@Override
	public Integer[] getSpecificTags() {
		return null;
	}

}
