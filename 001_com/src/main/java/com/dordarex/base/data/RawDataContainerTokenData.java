/*
 * Holds a 64x64 thumbnail for one frame and produces it lazily. A paint request that carries a
 * listener, when neither icon nor previous token exists, registers the listener and queues this
 * object on the RawDataContainerTokenCreator thread. That thread's call to createIcon renders the
 * frame, notifies listeners and drops the previous token. Until then, size, painting and images
 * are delegated to oldToken when one exists.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.listtext.dicomobject.renderer.DicomObjectRendererUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class which manages token creation for a RawDataContainer.
 */
public class RawDataContainerTokenData implements TokenData {
	
	private static final ALogger log = ALogger.getLogger(RawDataContainerTokenData.class);

	private List<TokenListener> tokenListener;
	private BufferedImage icon;
	private int width;
	private int height;
	private RawDataContainer rawDataContainer;
	/**
	 * Previous token, shown and measured in place of this one until createIcon clears it.
	 */
	private TokenData oldToken;
	/**
	 * True while a render is still needed; ensureToken does nothing once createIcon has cleared
	 * it.
	 */
	private boolean makeNew;
	private IFrameObjectData frameObject;
	private boolean isFinalToken = false;

	public RawDataContainerTokenData(IFrameObjectData frameObject, RawDataContainer rdc, TokenData oldToken) {
		this.rawDataContainer = rdc;
		// Thumbnails are rendered at this size; getWidth and getHeight report it only while
		// oldToken is null.
		this.width = 64;
		this.height = 64;
		this.tokenListener = new LinkedList<TokenListener>();
		this.icon = null;
        this.oldToken = oldToken;
        this.makeNew = true;	
        this.frameObject = frameObject;
	}

	@Override
	public void addTokenListener(TokenListener tl) {
		this.tokenListener.add(tl);
	}

    /**
     * On a real change of container, a finished icon becomes the new oldToken so it stays visible
     * while a fresh render is pending; with no icon yet, oldToken and makeNew keep their values.
     */
    public void setRawDataContainer(RawDataContainer rawDataContainer_) {
        if (this.rawDataContainer == rawDataContainer_) {
            return;
        }
        this.rawDataContainer = rawDataContainer_;
        if (this.icon != null) {
            this.oldToken = new BufferedImageTokenData(this.icon);
            this.icon = null;
            this.makeNew = true;
        }
    }
	
	private void tokenChanged() {
	    // Listeners are notified from a copy, so a callback may add listeners without disturbing
	    // the iteration.
	    List<TokenListener> copy = new ArrayList<TokenListener>(tokenListener);
		for (TokenListener tl : copy) tl.tokenChanged(this);
	}

	@Override
	public int getWidth() {
	    if (oldToken != null) return this.oldToken.getWidth();
		return this.width;
	}

	@Override
	public int getHeight() {
	    if (oldToken != null) return this.oldToken.getHeight();
		return this.height;
	}

	@Override
	public boolean hasToken() {
		return this.icon != null;
	}

	@Override
	public void paintToken(Graphics g, int x, int y, int w, int h,
			TokenListener listener) {
		// ensureToken installs a blank placeholder icon, so from then until createIcon replaces it
		// this draws black.
		if (hasToken()) {
			g.drawImage(this.icon, x, y, w, h, null);
		} else if (this.oldToken != null){
		    this.oldToken.paintToken(g, x, y, w, h, listener);
		} else {
		    // Without a listener, nothing is painted and no render is queued.
		    if (listener != null) {
		        addTokenListener(listener);
		        ensureToken();
		    }
		}
	}

	@Override
	public BufferedImage getImage(TokenListener listener) {
	    // A previous token supplies the image outright; otherwise this paints into a fresh 64x64
	    // image, which stays black if nothing could be drawn.
	    if (oldToken != null) return oldToken.getImage(listener);
		BufferedImage bi = new BufferedImage(this.width, this.height,
				BufferedImage.TYPE_INT_RGB);
		try {
			paintToken(bi.getGraphics(), 0, 0, this.width, this.height,
					listener);
		} catch (Exception e) {
			log.warn("Could not draw token", e);
		}
		return bi;
	}

	@Override
	public BufferedImage getFinalImage() {
	    if (!hasToken()) return recreateImage();
	    return getImage(null);
	}

    private static class WaitingAdapter implements TokenListener {
        private CountDownLatch latch = new CountDownLatch(1);
        @Override
        public void tokenChanged(TokenData td) {
            latch.countDown();
        }
        
        /**
         * Waits at most five seconds; on timeout or interrupt it returns anyway, and the caller
         * paints whatever icon exists then.
         */
        public void waitForImage() {
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
            }
        }
    }
    
    /**
     * Clears oldToken and icon so getImage(waiter) queues a render with the waiter as listener. It
     * then waits for tokenChanged and paints the result; after a timeout the blank placeholder is
     * returned.
     */
    public BufferedImage recreateImage() {
        this.oldToken = null;
        this.icon = null;
        this.makeNew = true;
        WaitingAdapter waiter = new WaitingAdapter();
        getImage(waiter);
        waiter.waitForImage();
        return getImage(null);
    }

    /**
     * Returns early if the render is done or no container is set; addTokenData ignores an object
     * that is already queued.
     */
    private void ensureToken() {
        if (!makeNew) return;
        if (this.rawDataContainer == null) return;
        this.icon = new BufferedImage(this.width,
                                      this.height,
                                      BufferedImage.TYPE_INT_RGB);
        RawDataContainerTokenCreator.getInstance().addTokenData(this);
    }

	/**
	 * Runs on the creator thread. Listeners are notified before oldToken and makeNew are cleared,
	 * so a callback still sees the previous token's size.
	 */
	protected synchronized void createIcon() {
	    this.icon = DicomObjectRendererUtils.toBufferedImage(frameObject.getDicomObject(), null,
	                                                       true, rawDataContainer.getPixelDataFrame(), frameObject.getFrameNumber(),
	                                                       frameObject, this.width, this.height, BufferedImage.TYPE_INT_RGB);
        this.isFinalToken = true;
		tokenChanged();
        this.oldToken = null;
		this.makeNew = false;
	}


	@Override
	public synchronized boolean isFinalToken() {
        if (oldToken != null && oldToken.isFinalToken()) return true;
	    return isFinalToken;
	}
	
    /**
     * Unlike setRawDataContainer, this swaps frame and container without turning the icon into
     * oldToken or requesting a new render.
     */
    public synchronized void setData(IFrameObjectData frame, RawDataContainer rdc) {
        this.frameObject = frame;
        this.rawDataContainer = rdc;
    }

	/**
	 * Leaves oldToken set and makeNew unchanged; only the listeners and the icon are dropped.
	 */
	@Override
	public void cleanup() {
		if (oldToken != null) {
		    oldToken.cleanup();
		}
		tokenListener.clear();
		icon = null;
	}

}
