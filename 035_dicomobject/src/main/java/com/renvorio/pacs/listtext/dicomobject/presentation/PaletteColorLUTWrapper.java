package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;

/**
 * Combines two LUT containers for one frame: the palette color LUT always comes from the image,
 * and every other LUT, the force flag and both setters go to the presentation state.
 */
public class PaletteColorLUTWrapper implements ILUTContainer {

	/**
	 * Read only for its palette color LUT.
	 */
	private ILUTContainer image;
	/**
	 * Holds the VOI, modality and presentation LUTs and the force flag; both setters write here.
	 */
	private ILUTContainer presentationState;

	public PaletteColorLUTWrapper ( ILUTContainer image, ILUTContainer pr ) {
		this.image = image;
		this.presentationState = pr;
	}

	@Override
	public boolean getForceLUT () {
		return presentationState.getForceLUT();
	}

	@Override
	public ModalityLUT getModalityLUT () {
		return presentationState.getModalityLUT();
	}

	@Override
	public IColorLookupTableSource getPaletteColorLUT () {
		// Taken from the image even if the presentation state has a palette of its own.
		return image.getPaletteColorLUT();
	}

	@Override
	public PresentationLUT getPresentationLUT () {
		return presentationState.getPresentationLUT();
	}

	@Override
	public IVOILUT getVOILUT () {
		return presentationState.getVOILUT();
	}

	@Override
	public void setForceLUT ( boolean force ) {
		presentationState.setForceLUT( force );
	}

	@Override
	public void setVOILUT ( IVOILUT vLUT ) {
		presentationState.setVOILUT( vLUT );
	}

	@Override
	public IVOILUT getVOILUT ( IHistogramProvider histogram ) {
		return presentationState.getVOILUT();
	}
}
