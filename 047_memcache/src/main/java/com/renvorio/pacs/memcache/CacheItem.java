/*
 * Holds one cached payload and changes how strongly it is held as its ItemState changes: a plain
 * field for PERSISTENT data, a SoftReference for PERSONALIZED and a WeakReference for ANONYMOUS.
 * Each wrapper is registered on the shared collectedItems queue and points back to its CacheItem,
 * so whoever drains that queue calls referenceDisposed, which routes to payloadClaimed to drop the
 * item from its group or from the global LRU. A reference count guards claiming and removal:
 * getItemReferenceSynced raises it, the release methods lower it, and a DELETED item is removed
 * globally once it falls to zero. Methods suffixed Synced lock on the item; those suffixed
 * Unsynced take no lock themselves.
 */
package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.internal.GlobalLRU;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class CacheItem
{
    private static final ALogger    LOGGER          = ALogger.getLogger( CacheItem.class );

    /**
     * A soft reference to null with no queue and no back pointer, so its get() returns null and it
     * is never enqueued; the five-argument constructor stores it so that item is a Reference
     * rather than null for a payload-less item.
     */
    private static Reference        DUMMY_REFERENCE = new SoftReferencedItem(null);

    /**
     * Every wrapper created with a queue posts itself here once the collector clears it; passing
     * each polled entry to referenceDisposed is how collected payloads are noticed.
     */
    public static final ReferenceQueue<Object> collectedItems = new ReferenceQueue<Object>();

    private ItemState               state;
    /**
     * Either the payload itself or one of the wrapper references, so readers test instanceof
     * Reference before deciding whether to call get().
     */
    protected Object                item;
    /**
     * Counts holders handed out by getItemReferenceSynced or addReferenceUnsynced; while above
     * zero the item cannot be claimed and removeUnsynced skips removeGlobally.
     */
    protected int                   referenceCount;
    private ICachedObjectGroup                 mgmtGroup;
    /**
     * Same object as mgmtGroup unless set through the five-argument constructor.
     */
    private ICachedObjectGroup                 persistGroup;
    private CacheID                 id;
    private int                     priority;

    private static class WeakReferencedItem extends WeakReference<Object>
    {
        /**
         * Back pointer used by referenceDisposed; setItemReference nulls it when this wrapper is
         * replaced, so a later queue event for the stale wrapper is ignored.
         */
        private CacheItem item;

        WeakReferencedItem( Object payload, ReferenceQueue<Object> queue, CacheItem item )
        {
            super( payload, queue );
            this.item = item;
        }

        CacheItem getCacheItem()
        {
            return item;
        }

        void clearReference()
        {
            item = null;
        }
    }

    private static class SoftReferencedItem extends SoftReference<Object>
    {
        private CacheItem item;

        public SoftReferencedItem( Object payload, ReferenceQueue<Object> queue, CacheItem item )
        {
            super( payload, queue );
            this.item = item;
        }

        /**
         * No queue is given, so this reference is never enqueued; DUMMY_REFERENCE uses it.
         */
        public SoftReferencedItem( Object object )
        {
            super( object );
            item = null;
        }

        public CacheItem getCacheItem()
        {
            return item;
        }

        void clearReference()
        {
            item = null;
        }
    }

    /**
     * Anonymous items have no id and are weakly held, so their payload can go once nobody else
     * holds it; payloadClaimed then takes the null-id path to removeAnonymousItem.
     */
    public CacheItem( Object object, ICachedObjectGroup group )
    {
        state = ItemState.ANONYMOUS;
        item = new WeakReferencedItem( object, collectedItems, this );
        mgmtGroup = group;
        persistGroup = group;
        priority = 15;
    }

    /**
     * Only PERSISTENT (held directly) and PERSONALIZED (soft-held) are accepted; any other state
     * throws IllegalArgumentException.
     */
    public CacheItem( Object object, CacheID id, ItemState state, ICachedObjectGroup group, int priority )
    {
        this.state = state;
        if( state == ItemState.PERSISTENT )
            item = object;
        else if( state == ItemState.PERSONALIZED )
        {
            item = new SoftReferencedItem( object, collectedItems, this );
        }
        else
            throw new IllegalArgumentException();
        this.id = id;
        mgmtGroup = group;
        persistGroup = group;
        this.priority = priority;
    }

    public CacheItem( Object object, CacheID id, ICachedObjectGroup group, int priority )
    {
        this.id = id;
        this.item = object;
        this.priority = priority;
        // The state follows from the payload: null gives PERSONALIZED with item still null,
        // non-null gives PERSISTENT with a direct field.
        state = item == null ? ItemState.PERSONALIZED : ItemState.PERSISTENT;
        mgmtGroup = group;
        persistGroup = group;
    }

    /**
     * Delegates with the management group, then replaces a null item with DUMMY_REFERENCE and
     * overrides the persistence group.
     */
    public CacheItem( Object payload, CacheID id, ICachedObjectGroup persistenceGroup, ICachedObjectGroup mgmtGroup, int priority )
    {
        this( payload, id, mgmtGroup, priority );
        if( payload == null )
        {
            this.state = ItemState.PERSONALIZED;
            this.item = DUMMY_REFERENCE;
        }
        this.persistGroup = persistenceGroup;
    }

    public Object getItemUnsynced()
    {
        if( item == null )
            return null;

        if( item instanceof WeakReferencedItem )
        {
                return ( (Reference)item ).get();
        }
        else if( item instanceof SoftReferencedItem )
        {
                return ( (Reference)item ).get();
        }
        else
            return item;
    }

    public boolean dataAvailableUnsynced()
    {
        if( item == null )
            return false;

        if( item instanceof Reference )
        {
            return ( (Reference)item ).get() != null;
        }

        return true;
    }

    /**
     * ANONYMOUS payloads are always handed over; PERSONALIZED only when referenceCount is 0; other
     * states return null and keep their data. setItemReference(null) detaches the wrapper and
     * clears its back pointer so the collector's later event does not reach payloadClaimed.
     */
    public synchronized Object claimItemSynced()
    {
        if( item == null )
            return null;

        if( state == ItemState.ANONYMOUS )
        {
            Object ret = ( (Reference)item ).get();
            setItemReference( null );
            return ret;
        }
        else if( state == ItemState.PERSONALIZED )
        {
            if( referenceCount > 0 )
                return null;
            else
            {
                if( !( item instanceof Reference ) )
                    LOGGER.warn( "oops... this is a message from mem cache CacheItem" );
                Object ret = ( (Reference)item ).get();
                setItemReference( null );
                return ret;
            }
        }
        else
        {
            return null;
        }
    }

    public synchronized Object releaseReferenceAndClaimItemSynced()
    {
        // Decrements before anything else and, unlike releaseReferenceSynced, does not check for
        // underrun. Example: PERSONALIZED with count 1 drops to 0 and the payload is claimed; with
        // count 2 it drops to 1 and null is returned.
        referenceCount--;

        if( item == null )
            return null;

        if( state == ItemState.ANONYMOUS )
        {
            Object ret = ( (Reference)item ).get();
            setItemReference( null );
            return ret;
        }
        else if( state == ItemState.PERSONALIZED )
        {
            if( referenceCount > 0 )
                return null;
            else
            {
                Object ret = ( (Reference)item ).get();
                setItemReference( null );
                return ret;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Weakly held anonymous items cannot be referenced and throw. For a soft-held payload the
     * count is raised only when get() is non-null, so a null return leaves the count unchanged; a
     * directly held payload is always counted.
     */
    public synchronized Object getItemReferenceSynced()
    {
        if( item == null )
            return null;

        if( item instanceof WeakReferencedItem )
        {
            throw new IllegalStateException();
        }
        else if( item instanceof SoftReferencedItem )
        {
            Object ret = ( (Reference)item ).get();

            if( ret != null )
                referenceCount++;
            return ret;
        }
        else
        {
            Object ret = item;
            referenceCount++;
            return ret;
        }
    }

    /**
     * Prerequisite: item synchronized
     */
    public boolean isClaimableUnsynced()
    {
        return referenceCount == 0 && state.isClaimable();
    }

    public boolean isClaimableAndHasDataUnsynced()
    {
        if( referenceCount == 0 && state.isClaimable() )
        {
            // Reads item once into a local so the instanceof test and get() act on the same object
            // even if item is replaced without the lock.
            Object local = item;
            if( local instanceof Reference )
                return ( (Reference)local ).get() != null;
            return local != null;
        }
        else
            return false;
    }

    public synchronized void releaseReferenceSynced()
    {
        referenceCount--;
        if( referenceCount < 0 )
        {
            // The count is reset to 0 before throwing so later calls start from a non-negative
            // value.
            referenceCount = 0;
            throw new IllegalStateException( "reference count underrun for " + id );
        }

        // Completes a deletion that removeUnsynced deferred because references were still
        // outstanding.
        if( referenceCount == 0 && state == ItemState.DELETED )
        {
            removeUnsynced(false);
        }
    }

    /**
     * not synchronized
     */
    public ItemState getUnsyncedState()
    {
        return state;
    }

    public ICachedObjectGroup getManagementGroup()
    {
            return mgmtGroup;
    }

    public ICachedObjectGroup getPersistenceGroup()
    {
        return persistGroup;
    }

    public void writePersistent()
    {
        // A destroyed persistence group is skipped silently.
        if( persistGroup.isDestroyed() )
        {
            return;
        }

        persistGroup.writePersistent( this );
    }

    public synchronized void setStateSynced( ItemState state )
    {
        // WRITING needs a directly held payload; an Error is thrown when item is null or still
        // wrapped.
        if( state == ItemState.WRITING )
        {
            if( item == null )
                throw new Error( "trying to write null item:" + toString() );
            if( item instanceof Reference )
                throw new Error( "trying to write null item:" + toString() );
        }

        // DELETED is kept here; only resurrect leaves it.
        if( this.state == ItemState.DELETED )
            return;

        this.state = state;

        // Rewraps the current payload; if it was already collected, getItemUnsynced yields null
        // and the new wrapper holds null.
        if( state == ItemState.PERSONALIZED && !( item instanceof SoftReferencedItem ) )
            setItemReference( new SoftReferencedItem( getItemUnsynced(), collectedItems, this ) );

        if( state == ItemState.ANONYMOUS && !( item instanceof WeakReferencedItem ) )
            setItemReference( new WeakReferencedItem( getItemUnsynced(), collectedItems, this ) );
    }

    public void resurrect( Object data )
    {
        // Takes no lock; the new data becomes a direct field in PERSISTENT state.
        if( state != ItemState.DELETED )
            throw new IllegalStateException();

        state = ItemState.PERSISTENT;
        setItemReference( data );
    }

    public void setStateUnsynced( ItemState state )
    {
        if( state == ItemState.WRITING )
        {
            if( item == null )
                throw new Error( "trying to write null item:" + toString() );
            if( item instanceof Reference )
                throw new Error( "trying to write null item:" + toString() );
        }
        if( this.state == ItemState.DELETED )
            return;

        this.state = state;

        if( state == ItemState.PERSONALIZED && !( item instanceof SoftReferencedItem ) )
        {
            setItemReference( new SoftReferencedItem( getItemUnsynced(), collectedItems, this ) );
        }
        else if( state == ItemState.ANONYMOUS && !( item instanceof WeakReferencedItem ) )
        {
            setItemReference( new WeakReferencedItem( getItemUnsynced(), collectedItems, this ) );
        }
    }

    /**
     * @return the id
     */
    public CacheID getID()
    {
        return id;
    }

    public void setDataUnsynced( Object item )
    {
        assert( state == ItemState.READING );
        // The assertion is checked only with assertions enabled; the loaded data is soft-held.
        setItemReference( new SoftReferencedItem( item, collectedItems, this ) );
    }

    public boolean isReferencedUnsynced()
    {
        return referenceCount > 0;
    }

    @Override
    public String toString()
    {
        if( state == ItemState.ANONYMOUS )
            return "ANONYMOUS   :" + ( item == null ? null : ( (Reference)item ).get() );
        else if( state == ItemState.PERSONALIZED )
            return "PERSONALIZED:" + id + " Refs:" + referenceCount + ":(R)" + ( item == null ? null : ( (Reference)item ).get() );
        else if( state == ItemState.PERSISTENT )
            return "PERSISTENT:" + id + " Refs:" + referenceCount + ":" + item;
        return state + ":" + id + " Refs:" + referenceCount + ":" + item;
    }

    public void removeUnsynced(boolean force)
    {
        boolean mayRemove;
        synchronized( this )
        {
            mayRemove = referenceCount == 0;

            // ensure that we are the last reference before removing from parent group
            if( mayRemove )
                referenceCount++;

            // dispose weak reference itself so that this CacheItem does not get the
            // poll event from garbage collector and "re-releases" the object to
            // the LRU list

            setItemReference( null );
            state = ItemState.DELETED;
            // Runs under the lock, so no other synced call sees the item between being marked
            // DELETED and its removal from disk.
            persistGroup.removeFromDisk(this, force);
        }
        // removeGlobally runs outside the lock; the count increment above is never undone here, so
        // a repeated call sees mayRemove false and does not remove globally twice.
        if( mayRemove )
            mgmtGroup.removeGlobally( this );
    }

    public void removeFromGroupUnsynced()
    {
        mgmtGroup.removeItem( this );
    }

    /**
     * Ends a modification: DELETED items are cleaned up if this was the last reference and then
     * throw; WRITING becomes MODIFIED; any other state unwraps the payload into a direct field and
     * becomes PERSISTENT.
     */
    public synchronized void updateAndReleaseReferenceSynced()
    {
        referenceCount--;
        if( referenceCount < 0 )
            throw new IllegalStateException( "reference count underrun for " + id );

        if( state == ItemState.DELETED )
        {
            if( referenceCount == 0 )
                removeUnsynced(false);
            throw new IllegalStateException( "modified deleted object of " + id );
        }

        if( state == ItemState.WRITING )
        {
            state = ItemState.MODIFIED;
        }
        else
        {
            // If a soft-held payload was already collected, getItemUnsynced returns null and item
            // becomes null.
            setItemReference( getItemUnsynced() );
            state = ItemState.PERSISTENT;
        }
    }

    public void touch()
    {
        mgmtGroup.touch( this, id );
    }

    public void addReferenceUnsynced()
    {
        referenceCount++;
    }

    public void checkSanity()
    {
        // A directly held payload with no referrers is reported unless it is being written.
        if( item != null && !( item instanceof Reference ) && referenceCount == 0 && state != ItemState.WRITING )
        {
            LOGGER.warn( this.state + " hard ref without referrers:" + id );
        }
    }

    public void setPriority( int priority )
    {
        boolean change = this.priority != priority;
        // The management group is told only when the value actually changes.
        if( change )
        {
            this.priority = priority;
            mgmtGroup.priorityChanged( this );
        }
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * Every replacement of item goes through here so the old wrapper's back pointer is cleared;
     * setting the same object again is a no-op that keeps the current wrapper's pointer.
     */
    private void setItemReference( Object newRef )
    {
        if( item == newRef )
            return;

        if( item instanceof WeakReferencedItem )
            ( (WeakReferencedItem)item ).clearReference();
        else if( item instanceof SoftReferencedItem )
            ( (SoftReferencedItem)item ).clearReference();

        item = newRef;
    }

    /**
     * Wrappers whose back pointer was cleared and any other Reference types give null and are
     * ignored.
     */
    public static void referenceDisposed( Reference<? extends Object> ref, GlobalLRU globalLRU )
    {
        CacheItem itemToDispose;
        if( ref instanceof WeakReferencedItem )
            itemToDispose = ( (WeakReferencedItem)ref ).getCacheItem();
        else if( ref instanceof SoftReferencedItem )
            itemToDispose = ( (SoftReferencedItem)ref ).getCacheItem();
        else
            itemToDispose = null;

        if( itemToDispose != null )
            itemToDispose.payloadClaimed( globalLRU );
    }

    /**
     * Anonymous items (null id) leave their management group; keyed items leave the global LRU
     * unless referenceCount shows they were referenced again meanwhile. The lock is held only for
     * reading the count.
     */
    private void payloadClaimed( GlobalLRU globalLRU )
    {
        if( id == null )
        {
            mgmtGroup.removeAnonymousItem( this );
        }
        else
        {
            boolean reloadedInTheMeantime;
            synchronized( this )
            {
                reloadedInTheMeantime = referenceCount > 0;
            }
            if( !reloadedInTheMeantime )
            {
                globalLRU.remove( this );
            }
        }
    }
}
