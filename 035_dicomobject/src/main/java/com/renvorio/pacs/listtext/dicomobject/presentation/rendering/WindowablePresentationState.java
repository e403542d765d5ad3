/*
 * Wraps another frame presentation state and makes its VOI LUT replaceable at runtime. It always
 * forces LUT use, returns an empty label, and silently ignores every setter it overrides. Once
 * updateVOILUT is called, that LUT replaces the wrapped one, and it is also returned when a
 * histogram is offered.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.rendering;

import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.listtext.dicomobject.presentation.FramePresentationStateAdapter;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;

import org.dcm4che3.data.Attributes;

/**
 * Wrapper of an <code>IFramePresentationState</code> to modify the VOI LUT of
 * the presentation state.
 */

public class WindowablePresentationState extends FramePresentationStateAdapter
{
	/**
	 * Null until updateVOILUT runs; while null, the wrapped state's VOI LUT is used.
	 */
	private IVOILUT modifiedVOILUT;

	public WindowablePresentationState(IFramePresentationState fps) {
		super(fps);
	}

	@Override
	public boolean getForceLUT() {
		return true;
	}

	@Override
	public void setForceLUT(boolean force) {

	}

	/**
	 * Each call replaces the previous override with a LUT built from the given attributes.
	 */
	public void updateVOILUT(Attributes modifications) {
		modifiedVOILUT= VOILUT.create(modifications);
	}

	@Override
	public String getLabel() {
		return "";
	}
	
	@Override
	public void setModalityLUT(ModalityLUT modalityLUT) {

	}

	@Override
	public IVOILUT getVOILUT() {
		if (modifiedVOILUT != null) {
			return modifiedVOILUT;
		}

		return super.getVOILUT();
	}

	@Override
	public void setVOILUT(IVOILUT vLUT) {

	}

	@Override
	public IVOILUT getVOILUT(IHistogramProvider histogram) {
		// Ignores the histogram and returns the same LUT as getVOILUT().
		return getVOILUT();
	}
}
