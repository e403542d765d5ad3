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
import java.util.Map;
import java.util.TreeMap;

/**
 * Container for an overlay.
 * 
 */
public class OverlayContainer {

	private static final ALogger log = ALogger.getLogger( OverlayContainer.class );

	/**
	 * Shared by all containers for creating frame overlay data.
	 */
	private static final StringOverlayDataFactory odFact = new StringOverlayDataFactory();
	/**
	 * One entry per overlay frame, indexed from firstFrame, so index 0 is image frame firstFrame.
	 */
	private final List<OverlayFrame> overlayFrames;
	private final String layer;
	private final int numFrames;
	private final int firstFrame;
	private final String label;
	private final String description;
	private final String subtype;
	private final String type;
	private final OverlayPlane overlayPlane;
	/** Frames collected by setOverlayFrame, by 0-based image frame, for toOverlayPlane. */
	private final Map<Integer, OverlayFrame> collectedFrames = new TreeMap<Integer, OverlayFrame>();

	/**
	 * An empty container that collects overlay frames (setOverlayFrame) and merges them into a new
	 * overlay plane (toOverlayPlane).
	 */
	public OverlayContainer () {
		// With numFrames 0, getOverlayFrame returns null for every frame.
		this.layer = null;
		numFrames = 0;
		firstFrame = 0;
		label = null;
		description = null;
		subtype = null;
		type = null;
		overlayPlane = null;
		overlayFrames = new ArrayList<OverlayFrame>();
	}

	public OverlayContainer ( OverlayPlane op, String layer ) {
		this.layer = layer;
		numFrames = op.getNumberOfFramesInOverlay();
		// Image frame origin is 1-based. For example, origin 3 gives firstFrame 2.
		firstFrame = op.getImageFrameOrigin().intValue() - 1;
		label = op.getOverlayLabel();
		description = op.getOverlayDescription();
		subtype = op.getOverlaySubtype();
		type = op.getOverlayType();
		overlayPlane = op;
		overlayFrames = new ArrayList<OverlayFrame>();

		// Frames start without data, which getFrame loads on first use.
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
		// Only image frames firstFrame to firstFrame + numFrames - 1 apply. For example,
		// firstFrame 2 with 3 frames covers frames 2, 3 and 4.
		if ( frame - firstFrame < 0 ) return null;
		if ( frame - firstFrame >= numFrames ) return null;
		return getFrame( studyUID, sopUID, frame - firstFrame, pdf );
	}

	private OverlayFrame getFrame ( String studyUID, String sopUID, int frame, IPixelDataFrame<?> pdf ) {
		OverlayFrame of = this.overlayFrames.get( frame );
		// Data is loaded once and reused afterwards. On failure the stored frame stays without
		// data, so the next call tries again.
		if ( of.getOverlayData() == null ) {
			if ( overlayPlane.getOverlayOrigin() == null || overlayPlane.getOverlayOrigin().length != 2 ) {
				log.error( "Origin on the overlay plane incorrect or not specified." );
				return null;
			}
			// Origin is stored as a 1-based row, column pair, converted here to 0-based x and y.
			int origX = overlayPlane.getOverlayOrigin()[1] - 1;
			int origY = overlayPlane.getOverlayOrigin()[0] - 1;
			int width = overlayPlane.getOverlayColumns();
			int height = overlayPlane.getOverlayRows();
			int bitPos = overlayPlane.getOverlayBitPosition();
			// Bit position 0 means separate overlay data. Any other value names the bit embedded
			// in the pixel data.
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

	/**
	 * Adds the overlay frame shown on the given 0-based image frame; a later frame for the same
	 * image frame replaces the earlier one.
	 */
	public void setOverlayFrame ( OverlayFrame frame, Integer imageFrame ) {
		collectedFrames.put( imageFrame, frame );
	}

	/**
	 * Merges the collected frames into one overlay plane: image frame origin and number of frames
	 * cover the first to the last collected frame (frames in between stay empty), size, origin and
	 * descriptions come from the first frame, and the bitmaps are packed into the plane's overlay
	 * data (one bit per pixel, the first pixel in the lowest bit, frames following each other
	 * without padding). Returns null when no frame was collected.
	 */
	public OverlayPlane toOverlayPlane () {
		if ( collectedFrames.isEmpty() ) return null;
		// The cast holds because the field is created as a TreeMap. Its keys are sorted, so first
		// and last are the lowest and highest image frames.
		int first = ( (TreeMap<Integer, OverlayFrame>) collectedFrames ).firstKey();
		int last = ( (TreeMap<Integer, OverlayFrame>) collectedFrames ).lastKey();
		OverlayFrame firstFrame = collectedFrames.get( first );
		int width = firstFrame.getWidth();
		int height = firstFrame.getHeight();
		int frames = last - first + 1;
		int frameBits = width * height;
		// Computed in long so the bit count cannot overflow. For example, 512x512 with 3 frames is
		// 786432 bits, which is 98304 bytes.
		byte[] packed = new byte[(int) ( ( (long) frameBits * frames + 7 ) / 8 )];
		byte[] pixels = new byte[frameBits];
		for ( Map.Entry<Integer, OverlayFrame> e : collectedFrames.entrySet() ) {
			// The pixel buffer is reused, so it is cleared for each frame. A frame without data
			// stays all zero.
			java.util.Arrays.fill( pixels, (byte) 0 );
			if ( e.getValue().getOverlayData() != null )
				e.getValue().getOverlayData().renderTo( 0, 0, pixels, width, 1 );
			long bitBase = (long) ( e.getKey() - first ) * frameBits;
			for ( int i = 0; i < frameBits; i++ ) {
				if ( pixels[i] != 0 ) {
					long bit = bitBase + i;
					// The lowest bit comes first. For example, bit 10 sets mask 1 << 2 in byte 1.
					packed[(int) ( bit >> 3 )] |= (byte) ( 1 << ( bit & 7 ) );
				}
			}
		}
		OverlayPlane op = new OverlayPlane( (CacheID) null );
		op.setOverlayRows( height );
		op.setOverlayColumns( width );
		// Back to a 1-based row, column pair.
		op.setOverlayOrigin( new int[] { firstFrame.getOrigY() + 1, firstFrame.getOrigX() + 1 } );
		op.setOverlayBitsAllocated( 1 );
		op.setOverlayBitPosition( 0 );
		op.setNumberOfFramesInOverlay( frames );
		op.setImageFrameOrigin( first + 1 );
		OverlayContainer source = firstFrame.getOverlay();
		if ( source != null ) {
			op.setOverlayType( source.getType() );
			op.setOverlayLabel( source.getLabel() );
			op.setOverlayDescription( source.getDescription() );
			op.setOverlaySubtype( source.getSubtype() );
		}
		// Falls back to "G" when no source container exists or it has no type.
		if ( op.getOverlayType() == null ) op.setOverlayType( "G" );
		op.setOverlayData( packed );
		return op;
	}

}
