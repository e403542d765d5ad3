/*
 * Shutters image pixels using a binary mask taken from an overlay frame and unpacked into one byte
 * per mask pixel. The constructor renders the frame and, when an outline is wanted, marks the
 * mask's border pixels with 127. update only captures the presentation object's image state, which
 * applyShutter needs, so update must come first. applyShutter walks the output raster while
 * stepping through the mask in fixed point along the image state's vectors; getOverlayFrame packs
 * the mask back into a frame at the same origin.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.IOverlayData;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.IOverlayDataWriter;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.PaddedOverlayDataFactory;
import com.dordarex.jvision.info.IImageState;

import javax.vecmath.Vector2d;

/**
 * A shutter stencil object that contains a bitmap as mask to choose visible and shuttered pixels. The mask is
 * taken from an overlay frame; only the image state of the presentation object is used for the coordinate mapping.
 */
public class BinBMPShutter extends Shutter {

    /**
     * One byte per mask pixel, row-major with mwidth bytes per row; 0 stays visible, and 127 marks
     * outline pixels.
     */
    private byte[] fullMask;

    /**
     * Mask size and the overlay origin from the frame, used to place the mask on the image.
     */
    private int mwidth, mheight, xo, yo;

    private IImageState ist;
    
    private boolean displayOutline;

    private BinBMPShutter() {
        // no op
    }

    BinBMPShutter(int shutterValue, OverlayFrame overlayFrame) {
        this(shutterValue, overlayFrame, true);
    }
    
    BinBMPShutter(int shutterValue, OverlayFrame overlayFrame, boolean displayOutline) {
        super(shutterValue);
        this.displayOutline = displayOutline;
        setCompressedMask(overlayFrame);
        if (this.displayOutline) {
            markBorder();
        }
    }

    // marks set mask pixels next to unset ones with 127 as outline
    private void markBorder() {
        // Only interior pixels are tested: i starts at row 1, the step before the x loop skips
        // column 0 and the step after it skips the last column, so the outer rows and columns are
        // never marked. Marking in place works because 127 is nonzero and so never makes a
        // neighbour look like an edge.
        int i = mwidth;
        for (int y = 1; y < mheight - 1; y++) {
            i++;
            for (int x = 1; x < mwidth - 1; x++) {
                try {
                    if (fullMask[i] != 0) {
                        if ((fullMask[i - 1] == 0) || (fullMask[i + 1] == 0) || (fullMask[i - mwidth] == 0)
                                || (fullMask[i + mwidth] == 0)) {
                            fullMask[i] = 127;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    fullMask[i] = 127;
                }
                i++;
            }
            i++;
        }

    }

    /*
     * Sets the mask from an existing OverlayFrame
     */
    public void setCompressedMask(OverlayFrame of) {
        int w = of.getWidth();
        int h = of.getHeight();
        fullMask = new byte[w * h];

        of.getOverlayData().renderTo(0, 0, fullMask, w, 1);

        mwidth = w;
        mheight = h;

        // save coordinate mapping from image to mask
        xo = of.getOrigX();
        yo = of.getOrigY();
    }

    @Override
    public void update(PresentationObject presObject) {
        // all we need is the IImageState for a coordinate mapping
        ist = presObject.getImageState();
    }

    @Override
    public void applyShutter(Object dataO, int wi, int hi) {
        // mask positions are tracked in fixed point with 8 fractional bits

        Vector2d nc = ist.getNormalizedColumnVector();
        Vector2d nr = ist.getNormalizedRowVector();

        // Mask position of the first output pixel, times 256: the visible origin moved back by the
        // overlay origin along the normalized vectors, where an origin of 1 gives no shift.
        int tlcx = (int) ((ist.getVisOriginX() - nc.x * (xo - 1) - nr.x * (yo - 1)) * 256.0);
        int tlcy = (int) ((ist.getVisOriginY() - nc.y * (xo - 1) - nr.y * (yo - 1)) * 256.0);

        // Steps through the mask per output row and per output column, also times 256; a column
        // vector of (0.5, 0) gives cx = 128, so two output pixels fall on each mask pixel.
        int rx = (int) (ist.getRowVectorX() * 256.0);
        int ry = (int) (ist.getRowVectorY() * 256.0);

        int cx = (int) (ist.getColumVectorX() * 256.0);
        int cy = (int) (ist.getColumVectorY() * 256.0);

        // Any position outside 0..mw or 0..mh lies beyond the mask and is shuttered; the >> 8
        // shifts drop the fraction to index the mask.
        int mw = mwidth * 256; // later on used as boundary condition
        int mh = mheight * 256;

        // i runs on across rows, so data must hold hi rows of wi pixels in row-major order;
        // buffers that are neither int[] nor byte[] are left untouched.
        int i = 0;
        if (this.displayOutline) {
            if (dataO instanceof int[]) {
                int borderCol = OUTLINE_COLOR.getRGB();
                int[] data = (int[]) dataO;

                for (int y = 0; y < hi; y++) {
                    int mpx = tlcx + (rx * y);
                    int mpy = tlcy + (ry * y);
                    for (int x = 0; x < wi; x++) {
                        if ((mpx < 0) || (mpy < 0) || (mpx >= mw) || (mpy >= mh)) {
                            data[i] = shutterValue;
                        } else {
                            // Value 127 paints the outline colour and 1 paints the shutter value;
                            // 0 leaves the image pixel as it is.
                            byte v = fullMask[(mpx >> 8) + ((mpy >> 8) * mwidth)];
                            if (v == 127) {
                                data[i] = borderCol;
                            } else if (v == 1 /* 0x01 */) {
                                data[i] = shutterValue;
                            }
                        }
                        i++;
                        mpx += cx;
                        mpy += cy;
                    }
                }
            } else if (dataO instanceof byte[]) {
                // The byte path uses fixed levels, 127 for the outline and 255 for the shutter,
                // instead of shutterValue.
                byte borderCol = (byte) (255 / 2);
                byte[] data = (byte[]) dataO;
                byte shutterValueb = (byte) (255);

                for (int y = 0; y < hi; y++) {
                    int mpx = tlcx + (rx * y);
                    int mpy = tlcy + (ry * y);
                    for (int x = 0; x < wi; x++) {
                        if ((mpx < 0) || (mpy < 0) || (mpx >= mw) || (mpy >= mh)) {
                            data[i] = shutterValueb;
                        } else {
                            byte v = fullMask[(mpx >> 8) + ((mpy >> 8) * mwidth)];
                            if (v == 127) {
                                data[i] = borderCol;
                            } else if (v == 1 /* 0x01 */) {
                                data[i] = shutterValueb;
                            }
                        }
                        i++;
                        mpx += cx;
                        mpy += cy;
                    }
                }
            }

        } else {
            //-- plain shutter --
            if (dataO instanceof int[]) {
                // Without the outline, every nonzero mask byte is shuttered, including 127.
                int[] data = (int[]) dataO;
                for (int y = 0; y < hi; y++) {
                    int mpx = tlcx + (rx * y);
                    int mpy = tlcy + (ry * y);
                    for (int x = 0; x < wi; x++) {
                        if ((mpx < 0) || (mpy < 0) || (mpx >= mw) || (mpy >= mh)) {
                            data[i] = shutterValue;
                        } else {
                            if (fullMask[(mpx >> 8) + ((mpy >> 8) * mwidth)] != 0) {
                                data[i] = shutterValue;
                            }
                        }
                        i++;
                        mpx += cx;
                        mpy += cy;
                    }
                }

            } else if (dataO instanceof byte[]) {
                byte[] data = (byte[]) dataO;
                // For byte buffers only the low 8 bits of the shutter value are kept.
                byte shutterValueb = (byte) (shutterValue);
                for (int y = 0; y < hi; y++) {
                    int mpx = tlcx + (rx * y);
                    int mpy = tlcy + (ry * y);
                    for (int x = 0; x < wi; x++) {
                        if ((mpx < 0) || (mpy < 0) || (mpx >= mw) || (mpy >= mh)) {
                            data[i] = shutterValueb;
                        } else {
                            if (fullMask[(mpx >> 8) + ((mpy >> 8) * mwidth)] != 0) {
                                data[i] = shutterValueb;
                            }
                        }
                        i++;
                        mpx += cx;
                        mpy += cy;
                    }
                }
            }
        }
    }

    public OverlayFrame getOverlayFrame() {
        PaddedOverlayDataFactory odf = new PaddedOverlayDataFactory();
        IOverlayDataWriter odw;
        IOverlayData od = null;

        int size = mwidth * mheight;
        // When the mask has exactly one byte per pixel it is packed to its lowest bit, line by
        // line; outline pixels stay set because 127 & 1 is 1.
        if (fullMask.length == size) {
            // pack the mask into one bit per pixel
            odw = odf.createOverlayDataWriter();

            odw.start();
            int i = 0;
            for (int h = 0; h < mheight; h++) {
                for (int w = 0; w < mwidth; w++) {
                    odw.setBit(fullMask[i] & 0x01);
                    i++;
                }
                odw.nextLine();
            }

            odw.end();
            od = odw.getOverlayData(mwidth, mheight);

        } else {
            // Otherwise the raw bytes go into the persistent cache under a new temporary ID, and
            // the overlay data is built from that entry.
            CacheID id = DataCacheProviderFactory.getPersistentCache().createNewTemporaryCacheID();
            DataCacheProviderFactory.getPersistentCache().addPersistentBytes(fullMask, id);
            od = odf.createOverlayData(id, mwidth, mheight, 0);

        }

        // The stored origin is given to the new frame so the mask maps to the same image position.
        OverlayFrame ovf = new OverlayFrame(null, -1);
        ovf.setOverlayData(xo, yo, mwidth, mheight, od);

        return ovf;
    }

	@Override
	public Shutter clone() 
	{
		// The private constructor skips rendering and border marking; getFieldsFrom copies the
		// finished state instead.
		BinBMPShutter myClone = new BinBMPShutter();
		
		myClone.getFieldsFrom(this);
		
		return myClone;
	}

	
	protected void getFieldsFrom(BinBMPShutter shutter)
	{
		shutterValue = shutter.shutterValue;
		displayOutline = shutter.displayOutline;
		// The mask array is copied so clone and original can change their masks independently,
		// while the image state reference is shared.
		fullMask = shutter.fullMask.clone();
		ist = shutter.ist;
		
		mwidth = shutter.mwidth;
		mheight = shutter.mheight;
		xo = shutter.xo;
		yo = shutter.yo;
	}
}
