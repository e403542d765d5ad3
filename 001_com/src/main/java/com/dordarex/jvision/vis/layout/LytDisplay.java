/*
 * Counts and lists the Vis2 children of a container and compares them with the realCols by
 * realRows slot total to tell whether another visual fits. Full-display switching hooks are no-ops
 * here for subclasses to override.
 */
package com.dordarex.jvision.vis.layout;

import com.dordarex.jvision.vis.Vis2;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public abstract class LytDisplay extends Lyt<StateLytDisplay>{



	public int getVisCount( final Container parent ){
		Component[] c = parent.getComponents();
		int sum=0;
		for( int i=0; i<c.length; i++ )
			if( c[i] instanceof Vis2 )
				sum++;
		return sum;
	}

	/**
	 * Keeps only Vis2 children, in container order, which is the order the layouts fill cells in.
	 */
	public Vis2[] getVis( final Container parent ){
		Component[] c = parent.getComponents();
		List< Vis2> list = new ArrayList< Vis2>( c.length );
		for( int i=0; i<c.length; i++ )
			if( c[i] instanceof Vis2 )
				list.add( (Vis2)c[i]);
		return list.toArray( new Vis2[ list.size() ] );
	}


	public boolean allowsOneMoreVis( final Container parent ){
		if( parent == null )
			return false;

		return getMissingVisCount(parent) > 0;
	}

	public int getTotalVisCount(final Container parent) {
		if (parent == null) return 0;
		return realCols * realRows;
	}


	/**
	 * Total slots minus current visuals; negative when there are more visuals than slots, zero for
	 * a null parent.
	 */
	public int getMissingVisCount(final Container parent) {
		if (parent == null) return 0;
		return getTotalVisCount(parent) - getVisCount(parent);
	}

	public boolean allVisSameSize() {
		return true;
	}

	public boolean handleFullDisplaySwitch() {
		return false;
	}

	public void switchToFullDisplay(int visIndex) {
	}

	public void unswitchFromFullDisplay() {
	}

}
