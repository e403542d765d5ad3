/*
 * Wraps an icon's image with two sizes: its natural pixel size, and a largest display size, which
 * is the natural size for PIcon sources and the size passed through GUI.getScaledDiagnosticInt for
 * TIcon sources. If either measured side is below 1, the image is dropped and the natural size is
 * zero. calculateImageDimension shrinks the largest size to fit given bounds while keeping the
 * natural aspect ratio.
 */
package com.dordarex.gui.controls.hotregion;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.dordarex.gui.util.TIcon;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * see HotRegion
 */
public class HotRegionImage {

	private Image image;
	/**
	 * Image size in original resolution
	 */
	private final Dimension actualImageSize = new Dimension();

	/**
	 * Maximum Image Size in the available Hotregion Area
	 */
	private final Dimension maximumImageSize = new Dimension();

	public HotRegionImage( TIcon icon ) {
		this( icon.getImage(), false );
	}

	public HotRegionImage( PIcon icon ) {
		this( icon.getImage(), true );
	}

	@SuppressWarnings( "deprecation" )
	HotRegionImage( Image image, boolean isScaledDiagnostic ) {
		this.image = image;
		updateImageSize( isScaledDiagnostic );
	}

	private void updateImageSize( boolean isScaledDiagnostic ) {
		int iw = image.getWidth( null );
		int ih = image.getHeight( null );

		// AWT's getWidth and getHeight return -1 while the size is not yet known, so such images
		// are dropped too.
		if( iw < 1 || ih < 1 ) {
			image = null;
			actualImageSize.width = 0;
			actualImageSize.height = 0;
		} else {
			actualImageSize.width = iw;
			actualImageSize.height = ih;

			if( isScaledDiagnostic ) {
				setImageMaxSize( iw, ih );
			} else {
				setImageMaxSize( GUI.getScaledDiagnosticInt( iw ), GUI.getScaledDiagnosticInt( ih ) );
			}
		}
	}

	private void setImageMaxSize( int w, int h ) {
		maximumImageSize.width = w;
		maximumImageSize.height = h;
	}

	Image getImage() {
		return image;
	}

	int getImageMaxWidth() {
		return maximumImageSize.width;
	}

	int getImageMaxHeight() {
		return maximumImageSize.height;
	}

	/**
	 * Calculates the image dimension fitting into the given bounds, keeping the aspect ratio.
	 */
	Dimension calculateImageDimension( Rectangle bounds ) {
		int w = bounds.width;
		int h = bounds.height;
		int curImgW = maximumImageSize.width;
		int curImgH = maximumImageSize.height;

		float aspect = (float) actualImageSize.width / actualImageSize.height;

		// Resize if necessary
		if( curImgW > w ) {
			// For example, a 64x32 maximum in 40x40 bounds becomes 40 wide and round(40 / 2) = 20
			// high.
			curImgW = w;
			curImgH = Math.round( curImgW / aspect );
		}

		// Checked after the width step, so a result that is still too tall is cut down as well.
		if( curImgH > h ) {
			curImgH = h;
			curImgW = Math.round( curImgH * aspect );
		}

		return new Dimension( curImgW, curImgH );
	}
}
