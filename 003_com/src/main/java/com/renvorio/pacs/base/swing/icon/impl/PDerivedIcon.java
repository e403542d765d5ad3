/*
 * Wraps another PIcon and fixes its own default image at a chosen height when it is built.
 * Loading, listeners and other heights all go to the wrapped icon. Because scaleToHeight on a
 * loadable icon waits for its loading, building this object may block until the wrapped icon has
 * loaded.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconListener;
import com.renvorio.pacs.base.swing.icon.PIconSource;
import com.renvorio.pacs.logging.ALogger;

import javax.swing.ImageIcon;

class PDerivedIcon extends AbstractPIcon {

	private static final ALogger LOGGER = ALogger.getLogger( PDerivedIcon.class );
	
	private final PIcon delegate;
	private final ImageIcon defaultIcon;

	PDerivedIcon( PIcon delegate, String description, int defaultIconHeight ) {
		super( description );
		this.delegate = delegate;
		this.defaultIcon = createDefaultIcon(delegate, defaultIconHeight);
	}

	/**
	 * The requested height is tried twice. If both attempts fail, a third uses the wrapped icon's
	 * own height, and an exception from that call reaches the constructor.
	 */
	private static ImageIcon createDefaultIcon( PIcon delegate, int defaultIconHeight ) {
		try {
			return delegate.scaleToHeight( defaultIconHeight );
		} catch ( Exception e ) {
			LOGGER.error( "Rescaling icon failed, retrying...", e );
			try {
				return delegate.scaleToHeight( defaultIconHeight );
			} catch ( Exception e2 ) {
				LOGGER.error( "Rescaling icon failed again, aborting...", e2 );
				return delegate.scaleToHeight(delegate.getIconHeight());
			}
		}
	}

	@Override
	public void load( PIconSource source ) {
		delegate.load( source );
	}

	@Override
	public void addLoadListener( PIconListener listener ) {
		delegate.addLoadListener( listener );
	}

	@Override
	public ImageIcon scaleToHeight( int height ) {
		return delegate.scaleToHeight( height );
	}

	@Override
	public void ensureIconLoaded() {
		delegate.ensureIconLoaded();
	}

	@Override
	ImageIcon getDefaultIcon() {
		return defaultIcon;
	}
}
