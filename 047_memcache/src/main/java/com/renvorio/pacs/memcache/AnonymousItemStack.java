package com.renvorio.pacs.memcache;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.internal.GlobalLRU;

import java.util.ArrayList;

/**
 * This class implements the anonymous cache structure.
 */
public class AnonymousItemStack {
	private static final ALogger LOGGER = ALogger.getLogger(AnonymousItemStack.class);

	private ArrayList<CacheItem> stack = new ArrayList<CacheItem>();

	private final GlobalLRU globalLRU;


	public AnonymousItemStack(GlobalLRU globalLRU) {
		this.globalLRU = globalLRU;
	}


	/**
	 * Removes items from the top of the stack until one of them can be claimed
	 * and returns the claimed payload. Removed items are also removed from the
	 * global LRU.
	 * 
	 * @return claimed payload of the top-most item, may be <code>null</code>
	 */
	public Object popNonEmpty() {
		// Avoid lock aquisiton if possible
		if (stack.isEmpty()) {
			return null;
		}

		// The empty check before the lock only saves locking; it is repeated here because another
		// thread may have emptied the stack.
		synchronized (this) {
			// check again
			if (stack.isEmpty()) {
				return null;
			}

			Object ret;
			// Items whose payload was already claimed are discarded, and the next item down is
			// tried until a claim succeeds or the stack is empty.
			do {
				// the item will be in the lru at this point
				CacheItem item = stack.remove(stack.size() - 1);
				ret = item.claimItemSynced();

				// thus, the lock order is correct here
				globalLRU.removeAnonymousSynced(item);
				// try to claim another item if this one was already claimed
			} while (ret == null && !stack.isEmpty());

			notify();
			return ret;
		}
	}


	/**
	 * Adds a CacheItem at the top of the stack, so it will be popped first
	 */
	public synchronized void pushSynced(CacheItem item) {
		stack.add(item);
	}


	public synchronized void dumpContent(boolean verbose) {
		LOGGER.info("size:" + stack.size());
		if (verbose) {
			for (CacheItem i : stack) {
				LOGGER.info("{}", i);
			}
		}
	}

	/**
	 * Check whether the stack contains a CacheItem that is valid. Remove any
	 * invalid items from the stack (and from the LRU as well).
	 * 
	 * <br>
	 * <br>
	 * 
	 * Only valid for the caller: The stack might still be empty if this method
	 * returns <code>false</code> when called by another thread immediately
	 * afterwards!
	 */
	public boolean isEmpty() {
		// Avoid lock aquisition if possible
		if (stack.isEmpty()) {
			return true;
		}

		synchronized (this) {
			// check again to prevent exception when last element has been removed
			if (stack.isEmpty()) {
				return true;
			}

			// Items without a payload are dropped from the top until one with a payload is found,
			// so the stack is only ever trimmed from the top.
			do {
				CacheItem item = stack.get(stack.size() - 1);
				if (item.getItemUnsynced() != null) {
					return false;
				}
				stack.remove(stack.size() - 1);
				globalLRU.removeAnonymousSynced(item);
			} while (!stack.isEmpty());
		}
		// only invalid items were found, all of them have been removed
		return true;
	}


	public void remove(CacheItem item) {
		// The check before the lock only saves locking; an item added right after it is not
		// removed.
		if (stack.isEmpty()) {
			return;
		}

		synchronized (this) {
			stack.remove(item);
		}
	}

}
