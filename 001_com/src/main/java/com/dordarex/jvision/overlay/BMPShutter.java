package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.ByteGrayscaleBufferedImageHolder;

import java.awt.Dimension;

/**
 * A shutter stencil object that contains a bitmap as mask to choose visible and shuttered pixels.
 * The mask is painted into an offscreen byte buffer and then copied.
 */
public class BMPShutter extends Shutter {

    private byte[] msk;

    public BMPShutter(int shv) {
        setShutterValue(shv);
    }

    private BMPShutter() {
    }

    /**
     * Update: regenerate shutter bitmap
     */
    @Override
    public void update(PresentationObject presObject) {
        Dimension size = presObject.getSize();
        // An empty presentation object leaves the previous mask as it is.
        if ((size.height == 0) || (size.width == 0)) {
            return;
        }

        ByteGrayscaleBufferedImageHolder mski = new ByteGrayscaleBufferedImageHolder(
                size.width, size.height);
        byte[] data = mski.data;
        mski.clear();

        boolean isShutter = presObject.isShutter();
        // Shutter mode is switched off while painting so the shape is drawn as a plain filled
        // mask, then restored to its previous state.
        presObject.setShutterMode(false);
        if (presObject instanceof IShutterObject) {
            ((IShutterObject) presObject).paintSolidShape(mski);
        } else {
            presObject.paintShape(mski);
        }
        presObject.setShutterMode(isShutter);
       msk=new byte[data.length];
       // The mask is copied out before the buffer is released, so the holder can be reused.
       System.arraycopy(data, 0, msk, 0, data.length);
       mski.release();
    }

    /** Pixels outside the painted shape get the shutter value; only int buffers are supported. */
    @Override
    public void applyShutter(Object dataO, int wi, int hi) {
        if ((dataO instanceof int[])) {

            int[] data = (int[]) dataO;
            for (int i = 0; i < data.length; i++) {
                // The mask is indexed like the image buffer, so it must have been built at the
                // same width and height as the data.
                if (msk[i] == 0) {
                    data[i] = shutterValue;
                }
            }

        }
    }

	@Override
	public Shutter clone() 
	{
		BMPShutter myClone = new BMPShutter();
		
		myClone.getFieldsFrom(this);
		
		return myClone;
	}
	
	protected void getFieldsFrom(BMPShutter shutter)
	{
		shutterValue = shutter.shutterValue;
		msk = (shutter.msk == null) ? null : shutter.msk.clone();
	}

}
