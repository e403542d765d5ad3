/*
 * A lazily created single registry that indexes every advanced filter entry provider from
 * AdvancedFilterEntryProviderFactory twice: by its code and by each tag it names as specific.
 * Callers then get new entries either by code or by tag.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.listtext.lta.filter.advanced.internal.AdvancedFilterEntryProviderFactory;

import java.util.Hashtable;
import java.util.List;

public class AdvancedEntryRegistry
{
	private static AdvancedEntryRegistry instance;
	private Hashtable<String, IAdvancedFilterEntryProvider> codesToProviders;
	private Hashtable<Integer,IAdvancedFilterEntryProvider> tagToProviders;
	
	private AdvancedEntryRegistry()
	{
		codesToProviders=new Hashtable<String, IAdvancedFilterEntryProvider>();
		tagToProviders=new Hashtable<Integer, IAdvancedFilterEntryProvider>();
		
		List<IAdvancedFilterEntryProvider> list=AdvancedFilterEntryProviderFactory.getInstance().getAdvancedFilterEntryProviders();
	
		for (IAdvancedFilterEntryProvider el: list)
		{
			codesToProviders.put(el.getCode(), el);
			
			Integer[] tags=el.getSpecificTags();
			if (tags!=null)
			{
				// A tag claimed by several providers maps to the last one in factory order. Codes
				// behave the same way.
				for (Integer i: tags) tagToProviders.put(i, el);
			}
		}
	}
	
	public IAdvancedFilterEntry getEntryForTag(Integer tag)
	{
		// Tags with no provider give null instead of an entry. A known tag is passed on to
		// createInstance.
		if (tagToProviders.get(tag)!=null) return tagToProviders.get(tag).createInstance(tag);
		else return null;
	}
	
	public IAdvancedFilterEntry getNewEntry(String code)
	{
		// The code must belong to a registered provider. The new entry is created without a tag.
		return codesToProviders.get(code).createInstance(null);
	}
	
	public static AdvancedEntryRegistry getInstance()
	{
		if (instance==null) instance=new AdvancedEntryRegistry();
		
		return instance;
	}
}
