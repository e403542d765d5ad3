package com.dordarex.gui.controls.hotregion;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A group of hotregions now also handles the activation and deactivation of the hotregion members; in a way that there can only
 * be one hotregion selected at a time.
 * 
 */
public class HotRegionGroup implements HotRegionListener {

	/**
	 * Each member is also registered with this group as a listener; add and remove keep both sides
	 * in step.
	 */
	protected Vector<HotRegion> hotRegions;

	public HotRegionGroup() {
		hotRegions = new Vector<HotRegion>();
	}

	public void add( final HotRegion hr ) {
		hotRegions.addElement( hr );
		hr.addListener( this ); // Listen for pressed to set ON and OFF
	}

	public void remove( final HotRegion hr ) {
		hotRegions.removeElement( hr );
		hr.removeListener( this );
	}

	/**
	 * Listeners are detached before the vector is cleared, while the members can still be reached
	 * by index.
	 */
	public void removeAll() {
		for( int i = 0; i < getHotRegionCount(); i++ )
			getHotRegion( i ).removeListener( this );
		hotRegions.removeAllElements();
	}

	public boolean contains( final HotRegion hr ) {
		return hotRegions.contains( hr );
	}

	/** Activate specific hotregion set to ON all others OFF. null to set all to OFF. */
	public void setActive( final HotRegion hr ) {
		if( hr != null ) {
			// A region outside the group is ignored and leaves every member's state unchanged.
			if( !hotRegions.contains( hr ) )
				return;
			hr.setOn( true );
		}
		for( int i = 0; i < getHotRegionCount(); i++ ) {
			final HotRegion checkHR = getHotRegion( i );
			if( checkHR != hr ) {
				// Setting each region on and then off, rather than only off, makes every other
				// member go through a real on-to-off change.
				checkHR.setOn( true );
				checkHR.setOn( false );
			}
		}
	}

	/** Updates the active hotregion which needs to be deactivated. */
	public void updateActive() {
		for( int i = 0; i < getHotRegionCount(); i++ ) {
			final HotRegion hr = getHotRegion( i );
			// Regions that are not on are put back into the mouse-out mode, e.g. after the popup
			// is hidden.
			if( !hr.isOn() )
				hr.setModeOut();
		}
	}

	/** Number of contained hotregions. */
	public int getHotRegionCount() {
		return hotRegions.size();
	}

	/** Get specific hotregion by index. */
	public HotRegion getHotRegion( final int index ) {
		return hotRegions.elementAt( index );
	}

	@Override
	public void hotRegionPressed( final HotRegion hr, final MouseEvent e ) {
		// Presses from regions outside the group are ignored. The pressed region keeps its state
		// and all others are switched off as in setActive.
		if( !hotRegions.contains( hr ) )
			return;
		for( int i = 0; i < getHotRegionCount(); i++ ) {
			final HotRegion checkHR = getHotRegion( i );
			if( checkHR != hr ) {
				checkHR.setOn( true );
				checkHR.setOn( false );
			}
		}
	}

	@Override
	public void hotRegionReleased( final HotRegion hr, final MouseEvent e ) {
		// no actions, only pressed is of interest for selection handling
	}

	@Override
	public void hotRegionDragged( final HotRegion hr, final MouseEvent e, final int dxAbs, final int dyAbs, final int dxRel, final int dyRel ) {
	}

}
