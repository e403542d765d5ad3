/*
 * A cache item for array containers whose public accessors unwrap the container and hand out its
 * backing array, or null when the item holds nothing. getRawReferenceSynced gives
 * AbstractArrayContainerGroup the container itself.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.AbstractArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.CacheItem;
import com.renvorio.pacs.memcache.ICachedObjectGroup;

class ArrayContainerCacheItem extends CacheItem {

	public ArrayContainerCacheItem(Object payload, CacheID id,
			ICachedObjectGroup persistenceGroup, ICachedObjectGroup mgmtGroup,
			int priority) {
		super(payload, id, persistenceGroup, mgmtGroup, priority);
	}

	/**
	 * Skips the unwrapping override below, so the group can check for and return the whole
	 * container.
	 */
	public Object getRawReferenceSynced() {
		return super.getItemReferenceSynced();
	}
	
	@Override
	public Object getItemReferenceSynced() {
		AbstractArrayContainer ret = (AbstractArrayContainer)super.getItemReferenceSynced();
		if(ret != null) {
			return ret.getData();
		}
		return null;
	}
	
	@Override
	public Object claimItemSynced() {
		AbstractArrayContainer ret = (AbstractArrayContainer)super.claimItemSynced();
		if(ret != null) {
			return ret.getData();
		}
		return null;
	}
	
	@Override
	public Object releaseReferenceAndClaimItemSynced() {
		AbstractArrayContainer ret = (AbstractArrayContainer)super.releaseReferenceAndClaimItemSynced();
		if(ret != null) {
			return ret.getData();
		}
		return null;
	}
}
