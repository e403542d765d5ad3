/*
 * Wraps a frame and the view that shows it for script code. The frame supplies the DICOM
 * attributes and the pixels, copied into new full-size 8- or 16-bit arrays. The view supplies the
 * selected ROI and, when it implements IVolumeProvider, the volume data and its release.
 */
package com.renvorio.pacs.impaxee.glue.script;

import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IVolumeProvider;
import com.dordarex.jvision.image.View;

import org.dcm4che3.data.Attributes;

/**
 * Represents a Frame in the Scripting Engine. A Frame is the image object
 * itself of a Series-Instance.
 */
public class ScriptImage {

	private IFrameObjectData frame;
	private View view;

	public ScriptImage(IFrameObjectData currentFrame, View view) {
		this.frame = currentFrame;
		this.view = view;
	}

	/**
	 * Returns null when nothing is selected in the view.
	 */
	public ScriptROI getSelectedROI() {
		if (view.getSelectedPO() != null)
			return new ScriptROI(view.getSelectedPO());
		else
			return null;
	}

	public byte[] get8bitRawData() {
		IImageInformation ii = frame.getImageInformation();
		// One entry per pixel, columns times rows, so a 512x512 frame gives 262144 bytes.
		byte[] result = new byte[ii.getColumns() * ii.getRows()];
		// The extents are passed shifted left by 8, so 512 columns become 131072, together with
		// the identity matrix and zero offsets.
		frame.getRawDataContainer().extract8bitFull(result, ii.getColumns(), ii.getRows(), 0, ii.getColumns(), 0, 0,
				ii.getColumns() << 8, ii.getRows() << 8, Matrix2d.identity, 0);
		return result;
	}

	public short[] get16BitRawData() {
		IImageInformation ii = frame.getImageInformation();
		short[] result = new short[ii.getColumns() * ii.getRows()];
		frame.getRawDataContainer().extract16bitFull(result, ii.getColumns(), ii.getRows(), 0, ii.getColumns(), 0, 0,
				ii.getColumns() << 8, ii.getRows() << 8, Matrix2d.identity, 0);
		return result;
	}

	/**
	 * Returns null when the view does not implement IVolumeProvider.
	 */
	public short[] getRawVolume() {
		if (view instanceof IVolumeProvider)
			return ((IVolumeProvider) view).getVolumeData();
		else
			return null;
	}

	/**
	 * Does nothing for views that are not IVolumeProviders; the counterpart of getRawVolume once a
	 * script no longer needs the volume.
	 */
	public void releaseVolumeData() {
		if (view instanceof IVolumeProvider)
			((IVolumeProvider) view).releaseVolumeData();
	}

	public Attributes getDicom() {
		return frame.getDicomObject();
	}

}
