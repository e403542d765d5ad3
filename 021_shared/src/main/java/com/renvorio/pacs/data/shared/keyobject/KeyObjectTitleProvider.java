/*
 * Loads key object titles once, during class initialization, from the keyImage.titles
 * configuration list. They are served through two read-only views: a set ordered by
 * KeyObjectTitleComparator, and a map keyed by the pair of scheme designator and code. Each
 * configured title carries its own subtitles, which reuse the parent's scheme designator and are
 * never marked rejected. Display text comes from Messages, looked up by each entry's
 * externalStringID. All instances share the same static data, so the views are fixed once the
 * class has loaded.
 */
package com.renvorio.pacs.data.shared.keyobject;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.Messages;
import com.renvorio.pacs.keyobject.IKeyObjectTitleProvider;
import com.renvorio.pacs.keyobject.KeyObjectTitle;
import com.renvorio.pacs.keyobject.KeyObjectTitleComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class KeyObjectTitleProvider implements IKeyObjectTitleProvider {

	private static final IConfigurationProvider config = ConfigurationProviderFactory.getConfig();

	private static final Map<Pair<String, String>, KeyObjectTitle> codeToTitle;

	private static final Set<KeyObjectTitle> sortedTitles;
	
	static {
		Map<Pair<String, String>, KeyObjectTitle> newCodeToTitle = new HashMap<Pair<String, String>, KeyObjectTitle>();
		
		Set<KeyObjectTitle> newSortedTitles = new TreeSet<KeyObjectTitle>(new KeyObjectTitleComparator());
		
		IConfigurationList titlesConfigList = config.getList("keyImage.titles");
		Map<String, IConfigurationProvider> titlesConfigItems = titlesConfigList.getChildrenItems();
		for(Map.Entry<String, IConfigurationProvider> titleConfigEntry : titlesConfigItems.entrySet()){
			IConfigurationProvider titleConfigItem = titleConfigEntry.getValue();
			// Child keys of the list must be integer strings, because they become the sort order.
			// A non-numeric key makes Integer.parseInt throw, which fails class initialization.
			int titleOrder = Integer.parseInt(titleConfigEntry.getKey());
			String schemeDesignator = titleConfigItem.getString("schemeDesignator");
			String titleCode = titleConfigItem.getString("code");
			String titleMeaning = titleConfigItem.getString("meaning");
			String titleExternalStringID = titleConfigItem.getString("externalStringID");
			String localizedMeaning = Messages.getString(titleExternalStringID);
			boolean rejectedKIN = titleConfigItem.getBoolean("rejected");
			KeyObjectTitle title = new KeyObjectTitle(titleOrder, 
					schemeDesignator, titleCode, titleMeaning, localizedMeaning, rejectedKIN);
			
			// Each title's subtitles list is read the same way, and its integer keys give the
			// subtitle order.
			IConfigurationList subTitlesConfigList = titleConfigItem.getList("subtitles");
			Map<String, IConfigurationProvider> subTitleConfigItems = subTitlesConfigList.getChildrenItems();
			for(Map.Entry<String, IConfigurationProvider> subTitleConfigEntry : subTitleConfigItems.entrySet()){
				IConfigurationProvider subTitleConfigItem = subTitleConfigEntry.getValue();
				int subTitleOrder = Integer.parseInt(subTitleConfigEntry.getKey());
				String subTitleCode = subTitleConfigItem.getString("code");
				String subTitleMeaning = subTitleConfigItem.getString("meaning");
				String subTitleExternalStringID = subTitleConfigItem.getString("externalStringID");
				String subTitleLocalizedMeaning = Messages.getString(subTitleExternalStringID);
				KeyObjectTitle subTitle = new KeyObjectTitle(subTitleOrder, 
						schemeDesignator, subTitleCode, subTitleMeaning, subTitleLocalizedMeaning, false);
				title.addSubTitle(subTitle);
			}
			
			// A later title with the same scheme designator and code replaces the earlier one in
			// the map. The sorted set keeps or drops it depending on whether the comparator treats
			// the two as equal.
			newCodeToTitle.put(new ImmutablePair<String, String>(schemeDesignator, titleCode), title);
			newSortedTitles.add(title);
		}

		// Wrapped as unmodifiable so callers of getTitles and getTitleForCode cannot change the
		// shared static data.
		codeToTitle = Collections.unmodifiableMap(newCodeToTitle);
		sortedTitles = Collections.unmodifiableSet(newSortedTitles);
	}

	@Override
	public Set<KeyObjectTitle> getTitles() {
		return sortedTitles;
	}

	@Override
	public KeyObjectTitle getTitleForCode(String schemeDesignator, String code) {
		// Returns null when no title matches. Subtitles are never put in the map, so they are
		// reachable only through their parent title.
		return codeToTitle.get(new ImmutablePair<String, String>(schemeDesignator, code));
	}
	
	@Override
	public KeyObjectTitle getTitleForCode(String code) {
		// use DCM as default scheme designator
		return getTitleForCode("DCM", code);
	}

}
