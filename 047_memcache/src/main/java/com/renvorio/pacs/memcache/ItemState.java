package com.renvorio.pacs.memcache;

/**
 * The state of a cache item. Each state tells whether an item in it can be
 * claimed and whether callers have to wait while it is being written.
 */
public enum ItemState
{
	/**
	 * An anonymous item.
	 */
	  ANONYMOUS
	  {
		  // An anonymous item may always be reclaimed.
		  public boolean isClaimable () { return true; }
	  },
	/**
	 * An item under personalization.
	 */
	PERSONALIZED
	{
	  public boolean isClaimable () { return true; }
	},
	/**
	 * The item is being written to disk.
	 */
	WRITING {
		  public boolean isClaimable () { return true; }
		  public boolean waitWhileWriting() { return true; }
	  },
	/**
	 * The item is being read from disk.
	 */
	READING
	{
		  // Not claimable. Callers wait while the item is being read.
		  public boolean waitWhileWriting() { return true; }
	},
	/**
	 * The item has been modified.
	 */
	MODIFIED
	{
		public boolean isClaimable() {
			return true;
		}
		public boolean waitWhileWriting() { return true; }
	},
	/**
	 * The item exists on disk.
	 */
	PERSISTENT
	{
		public boolean isClaimable() {
			return true;
		}
	},
	/**
	 * Dead reference, no action to perform.
	 */
	DELETED
	{
			// A deleted item is never claimable, but callers still wait on it.
			public boolean waitWhileWriting() { return true; }
	};
	
	/**
	 * Default: an item cannot be claimed unless its state overrides this.
	 */
	public boolean isClaimable() {return false;}

	/**
	 * Default: no waiting unless the state overrides this.
	 */
	public boolean waitWhileWriting() { return false;}
}
