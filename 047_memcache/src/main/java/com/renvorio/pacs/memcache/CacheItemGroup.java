/*
 * Adapts a named group to the DataCache through ICacheItemGroup, addressing the group itself by an
 * id built from the group name, an empty item name and 1. getItemIDs turns each member name
 * reported by that group into a CacheID, while deleteAllItems detaches the group, removes each
 * member from the cache and disposes the group.
 */
package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.ICacheItemGroup;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheItemGroup implements ICacheItemGroup
{
    private static final ALogger LOGGER = ALogger.getLogger( CacheItemGroup.class );

    private final String groupName;

    private final DataCache dc;

    /**
     * Serves as an adapter between a group of objects and the DataCache.
     * 
     * @param groupName
     *            The name of the group
     */
    public CacheItemGroup( String groupName, DataCache dc )
    {
        this.groupName = groupName;
        this.dc = dc;
    }

    @Override
    public String getGroupName()
    {
        return groupName;
    }

    @Override
    public List<CacheID> getItemIDs( Class<?> classType )
    {
        // The group is looked up by the requested class using the group-level id.
        ICachedObjectGroup og = dc.getGroupFor( classType, dc.createID( groupName, "", 1), 0L );

        String[] IDs = og.getItemMembers();
        if( IDs != null )
        {
            ArrayList<CacheID> al = new ArrayList<CacheID>( IDs.length );

            for( int i = 0; i < IDs.length; i++ )
                al.add( dc.createID( groupName, IDs[ i ], 1) );

            return al;
        }
        else
        {
            // A group with no member list yields an empty list.
            return Collections.emptyList();
        }
    }

    @Override
    public long lastAccessed()
    {
        // Always reports 0.
        return 0;
    }

    @Override
    public String[] deleteAllItems()
    {
        ICachedObjectGroup og;

        try
        {
            og = dc.removeGroup( ByteArrayContainer.class, dc.createID( groupName, "", 1) );
        }
        catch( RuntimeException e )
        {
            LOGGER.debug( "State exception", e );
            return new String[ 0 ];
        }

        String[] items = og.getItemMembers();
        if( items == null )
            items = new String[ 0 ];

        // Each member is removed by its id; the returned names are those passed to remove.
        for( String el : items )
            dc.remove( dc.createID( groupName, el, 1) );

        og.dispose();

        return items;
    }

}
