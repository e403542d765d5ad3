/*
 * Supplies a fixed 64x64 thumbnail token for a data object, drawing the icon from the object's
 * icon provider or a default icon when no icon is known. When no icon is known yet, painting draws
 * the default icon, registers the given listener and asks the provider for the icon
 * asynchronously. The provider later calls iconAvailable, which stores the icon and image under
 * this object's lock and tells every registered listener the token changed. getFinalImage instead
 * loads the icon synchronously before rendering. The image is released after each paint, so the
 * next paint requests it again.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.icon.DefaultIconFactory;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Tag;

/**
 * Converts from {@link IIconInfo}
 * 
 */
public class ImpaxEETokenData implements TokenData, IIconProviderListener {

	private static final int TOKEN_WIDTH = 64;
	private static final int TOKEN_HEIGHT = 64;
	private static final ALogger log = ALogger.getLogger(ImpaxEETokenData.class);
	
	/**
	 * A copy-on-write list lets tokenChanged iterate while paint calls add listeners from other
	 * threads, without a ConcurrentModificationException.
	 */
	private List<TokenListener> tokenListener;
	/**
	 * Stays null until iconAvailable runs; hasToken and isFinalToken depend on it.
	 */
	private IIconInfo iconInfo;
	private IObjectInfo dataInfo;
	/**
	 * Passed to the icon provider; 0 unless the two-argument constructor is used.
	 */
	private int frameNumber = 0;
	/**
	 * Set by iconAvailable or getImageAsync and cleared after each paint.
	 */
	private BufferedImage image;
	
	public ImpaxEETokenData(IObjectInfo di) {
		this.dataInfo = di;
		tokenListener = new CopyOnWriteArrayList<TokenListener>();
	}
	
	public ImpaxEETokenData(IObjectInfo di, int frameNumber) {
		this(di);
		this.frameNumber = frameNumber;
	}

	public void addTokenListener(TokenListener tl) {
		tokenListener.add(tl);
	}

	private void tokenChanged() {
		for (TokenListener tl : tokenListener) {
			tl.tokenChanged(this);
		}
	}
	
	public int getWidth() {
		return TOKEN_WIDTH;
	}

	public int getHeight() {
		return TOKEN_HEIGHT;
	}

	public boolean hasToken() {
		return iconInfo != null;
	}
	
	/**
	 * The listener is registered only when no icon is known yet, so it hears about the
	 * asynchronously loaded icon.
	 */
	public void paintToken(Graphics g, int x, int y, int w, int h, TokenListener listener) {
		if (hasToken()) {
		    try{
				if(image == null)
					image = iconInfo.getImageAsync(this);
				if(image != null){
					int width = image.getWidth();
					int height = image.getHeight();
					
					// Non-square images keep their aspect ratio and are centred; e.g. a 128x64
					// image in a 64x64 cell becomes 64x32 drawn at y+16.
					if(width != height){
						Dimension dim = computeScaledDimension(w, h, image.getWidth(), image.getHeight());
						
						int xc = dim.width < w ? ((w - dim.width)/2) + x : x;
						int yc = dim.height < h ? ((h - dim.height)/2) + y : y;
							
						g.drawImage(image, xc, yc, dim.width, dim.height, null);
					}else
						g.drawImage(image, x, y, w, h, null);
				}else
					drawDefaultIcon(g, x, y, w, h);
				// release the image after painting; it is requested again on the next paint
				if (image != null) {  
					// Hands the image back to the icon info and clears it, so the next paint asks
					// for it again.
					iconInfo.release(image);
					image = null;
				}
		    } catch (IconException ie) {
				log.error("Error drawing token.", ie);
				drawDefaultIcon(g, x, y, w, h);
			}
			
		} else {
			drawDefaultIcon(g, x, y, w, h);

			if (listener != null)
				addTokenListener(listener);

			// Asynchronous request; the result arrives through iconAvailable.
			ensureToken(false);
		}
	}

	private void drawDefaultIcon(Graphics g, int x, int y, int w, int h) {
		try {
			// Prefers the source provider's default icon for this object, else the shared
			// factory's default icon for its SOP class UID.
			IIconProvider ip = dataInfo.getSource() != null ? dataInfo.getSource().getIconProvider() : null;
			if (ip != null)
				g.drawImage(ip.getDefaultIcon(dataInfo).getImage() , x, y, w, h, null);
			else
				g.drawImage(DefaultIconFactory.getInstance().getDefaultIcon(dataInfo.getSOPClassUID()).getImage() , x, y, w, h, null);
		} catch (IconException ied) {
			log.error("Error rendering default icon", ied);
		}
	}

	public void paintToken(Graphics g, int x, int y, int w, int h) {
		paintToken(g, x, y, w, h, null);
	}
	
	@Override
	public BufferedImage getFinalImage() {
		// Rechecked under the lock so concurrent callers don't each start a synchronous load.
		if (!hasToken()) {
			synchronized (this) {
				if (iconInfo == null)
					ensureToken(true);
			}
		}
		return getImage(null);
	}

	/**
	 * Renders into a fresh 64x64 RGB image.
	 */
	public BufferedImage getImage(TokenListener listener) {
		BufferedImage bi = new BufferedImage(TOKEN_WIDTH, TOKEN_HEIGHT, BufferedImage.TYPE_INT_RGB);
		paintToken(bi.getGraphics(), 0, 0, TOKEN_WIDTH, TOKEN_HEIGHT, listener);
		
		return bi;
	}

	/**
	 * Returns quietly when an icon exists or there is no source or provider, leaving the token
	 * absent.
	 */
	private void ensureToken(boolean isSynchronous) {
		if (hasToken())
			return;

		if (dataInfo.getSource() == null) {
			return;
		}

		IIconProvider ip = dataInfo.getSource().getIconProvider();
		if (ip == null)
			return;
		
		if (isSynchronous) {
			IIconInfo ii = ip.getIcon(dataInfo, frameNumber);
			if (ii == null)
				return;
			try {
				// A failure is only logged at debug level, so the token stays absent and the
				// default icon is painted.
				iconAvailable(dataInfo, ii, ii.getImage());
			} catch (IconException e) {
				log.debug("Loading token icon failed.", e);
			}
		} else
			ip.getIcon(dataInfo, this, frameNumber);
	}

	// falls back to a default icon for missing icons, auto tests and video data
	public void iconAvailable(IObjectInfo objectInfo, IIconInfo icon, BufferedImage img) {
		if( objectInfo != null ) {
			// With a null objectInfo the icon is stored as given, even null.
			if( icon == null || Product.isRunningAutoTests() || DicomUtils.isVideoData(objectInfo.getSOPClassUID())) {
				icon = DefaultIconFactory.getInstance().getDefaultIcon(objectInfo.getString(Tag.SOPInstanceUID));
			}
		}
		
		// notifyAll wakes threads waiting on this object; listeners are told after the lock is
		// released.
		synchronized (this) {
			iconInfo = icon;
			image = img;
			notifyAll();
		}
		tokenChanged();
	}

	@Override
	public boolean isFinalToken() {
		// Final only once an icon is set and it is not a default icon.
		if(iconInfo != null)
			return !iconInfo.isDefaultIcon();
		else
			return false;
	}

	private Dimension computeScaledDimension(int availWidth, int availHeight,
			int imgWidth, int imgHeight) {
		// The larger image-to-cell ratio is the divisor, so both sides fit; e.g. 100x50 into 64x64
		// gives ratios 1.5625 and 0.78125, so 64x32.
		float widthScale = (float)imgWidth / availWidth;
		float heightScale = (float)imgHeight / availHeight;
		float scale = widthScale > heightScale ? widthScale : heightScale;
		return new Dimension((int)(imgWidth/scale), (int)(imgHeight/scale));
	}

	@Override
	public void cleanup() {
		image = null;
		iconInfo = null;
		tokenListener.clear();
	}
}
