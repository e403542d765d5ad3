package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlane;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.StringOverlayDataFactory;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for an overlay.
 * 
 */
public class OverlayContainer {

	private static final ALogger log = ALogger.getLogger( OverlayContainer.class );

	private static final StringOverlayDataFactory odFact = new StringOverlayDataFactory();
	private final List<OverlayFrame> overlayFrames;
	private final String layer;
	private final int numFrames;
	private final int firstFrame;
	private final String label;
	private final String description;
	private final String subtype;
	private final String type;
	private final OverlayPlane overlayPlane;

	public OverlayContainer ( OverlayPlane op, String layer ) {
		this.layer = layer;
		numFrames = op.getNumberOfFramesInOverlay();
		firstFrame = op.getImageFrameOrigin().intValue() - 1;
		label = op.getOverlayLabel();
		description = op.getOverlayDescription();
		subtype = op.getOverlaySubtype();
		type = op.getOverlayType();
		overlayPlane = op;
		overlayFrames = new ArrayList<OverlayFrame>();

		for ( int f = 0; f < numFrames; f++ ) {
			OverlayFrame of = new OverlayFrame( this, firstFrame + f );
			overlayFrames.add( of );
		}
	}

	/**
	 * Returns the requested overlay frame or <code>null</code> if the overlay
	 * does not apply to the current frame.
	 * 
	 * @param sopUID
	 *            The SOP instance UID of the displayed frame.
	 * @param frame
	 *            The currently displayed frame.
	 */
	public OverlayFrame getOverlayFrame ( String studyUID, String sopUID, int frame, IPixelDataFrame<?> pdf ) {
		if ( frame - firstFrame < 0 ) return null;
		if ( frame - firstFrame >= numFrames ) return null;
		return getFrame( studyUID, sopUID, frame - firstFrame, pdf );
	}

	private OverlayFrame getFrame ( String studyUID, String sopUID, int frame, IPixelDataFrame<?> pdf ) {
		OverlayFrame of = this.overlayFrames.get( frame );
		if ( of.getOverlayData() == null ) {
			if ( overlayPlane.getOverlayOrigin() == null || overlayPlane.getOverlayOrigin().length != 2 ) {
				log.error( "Origin on the overlay plane incorrect or not specified." );
				return null;
			}
			int origX = overlayPlane.getOverlayOrigin()[1] - 1;
			int origY = overlayPlane.getOverlayOrigin()[0] - 1;
			int width = overlayPlane.getOverlayColumns();
			int height = overlayPlane.getOverlayRows();
			int bitPos = overlayPlane.getOverlayBitPosition();
			if ( bitPos == 0 ) {
				CacheID id = overlayPlane.getOverlayDataCacheID();
				if ( id != null ) {
					try {
						of.setOverlayData( origX, origY, width, height, odFact.createOverlayData( id, width, height, frame ) );
					} catch ( Exception e ) {
						log.error( "Error while creating overlay data... Ommiting overlay...", e );
						of = null;
					}
				} else {
					log.error( "Expected bitmap overlay data not found. Omitting overlay." );
					of = null;
				}
			} else {
				// embedded bit
				if ( pdf.getWidth() != width || pdf.getHeight() != height ) {
					log.warn( "Correcting embedded overlay bitmap inconsistency - image:" + pdf.getWidth() + "x" + pdf.getHeight() + " bitmap:" + width + "x" + height );
					width = pdf.getWidth();
					height = pdf.getHeight();
				}
				of.setOverlayData( origX, origY, width, height,
						odFact.createOverlayData( OverlayUtils.getOverlayCacheID( studyUID, sopUID, bitPos ), pdf, bitPos ) );
			}
		}
		return of;
	}

	public String getLabel () {
		return label;
	}

	public String getDescription () {
		return description;
	}

	public String getSubtype () {
		return subtype;
	}

	public String getType () {
		return type;
	}

	public String getLayer () {
		return layer;
	}

	public String getProviderUID () {
		return overlayPlane.getProviderUID();
	}

	public int getGroupTag () {
		return overlayPlane.getGroupTag();
	}

}
