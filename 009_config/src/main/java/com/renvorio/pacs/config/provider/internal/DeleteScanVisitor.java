package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A visitor for cache to scan the deleted items.
 */
class DeleteScanVisitor implements IConfigurationCacheVisitor {
	
	/**
	 * Stays true while every entry shares the first entry's bundle and level.
	 */
	private boolean isOneBundle = true;
	private List<DeletedItem> items = new ArrayList<DeletedItem>();
	private DeletedItem mainItem = null;
	private String mainPath = null;
	
	DeleteScanVisitor( String mainPath ) {
		this.mainPath = mainPath;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationCacheVisitor#visitEntry(com.renvorio.pacs.config.ConfigLevel, long, java.lang.String, com.renvorio.pacs.config.ConfigType, java.lang.Object)
	 */
	public void visitEntry(ConfigLevel level, long bundleId, String key, ConfigType type, Object value) {
		// Entries without a type are skipped.
		if ( type == null ) {
			return;
		}
		if ( (mainItem == null) && (isOneBundle) ) {
			// The wildcard "<path>.*" is kept in case all entries collapse into it.
			mainItem = new DeletedItem("" + mainPath + ".*", level, bundleId );	 //$NON-NLS-1$ //$NON-NLS-2$
		} else if ( (isOneBundle) && ((mainItem.bundleId != bundleId) || (mainItem.level != level)) ) {
			isOneBundle = false;
		}
		items.add( new DeletedItem( mainPath + "." + key, level, bundleId ) ); //$NON-NLS-1$
	}
	
	/**
	 * Get the list of items to delete. If all entries share the same bundle
	 * and level, they are replaced by a single wild card entry.
	 * @return the list of items to delete
	 */
	public List<DeletedItem> getItemsToDelete() {
		// A single shared bundle and level gives one wildcard entry in place of every path; no
		// entries gives an empty list.
		if ( (isOneBundle) && (!items.isEmpty()) ) {
			items.clear();
			items.add( mainItem );
		}
		return items;
	}
	

}
