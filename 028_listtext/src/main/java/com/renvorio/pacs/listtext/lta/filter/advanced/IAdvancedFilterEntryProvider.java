package com.renvorio.pacs.listtext.lta.filter.advanced;

/**
 * 
 * @category API
 * 
 * An advanced filter entry provider supplies objects implementing
 * {@link IAdvancedFilterEntry} with different search types.
 * These filter entry providers can be added by an extension point. 
 *
 */
public interface IAdvancedFilterEntryProvider {

	/**
	 * <extension point="com.renvorio.pacs.listtext.integration.AdvancedFilterEntryProvider">
	 *		<provider class="<classname>"/>
	 * </extension>
	 */
	public static final String EXT_PT = "com.renvorio.pacs.listtext.integration.AdvancedFilterEntryProvider";
	
	/**
	 * Returns a code string (without spaces) which is used to
	 * identify the instances of this provider
	 */
	String getCode();

	/**
	 * Returns a new instance of {@link IAdvancedFilterEntry}
	 */
	IAdvancedFilterEntry createInstance(Integer tag);

	/**
	 * Returns an array of tags that this provider applies to.
	 * <code>null</code> if this provider is applicable to all tags.
	 * 
	 */
	Integer[] getSpecificTags();
}
