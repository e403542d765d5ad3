package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;

/**
 * Provides a common interface to LUTs.
 * 
 */
public interface ILUTContainer {

	/**
	 * Plain VOI LUT. The overload below also receives a histogram provider.
	 */
	public abstract IVOILUT getVOILUT ();

	public abstract IVOILUT getVOILUT ( IHistogramProvider histogram );

	public abstract void setVOILUT ( IVOILUT vLUT );

	/**
	 * Returns the flag that forces the VOI LUT to be applied.
	 * 
	 * @see #setForceLUT(boolean)
	 */
	public abstract boolean getForceLUT ();

	/**
	 * Sets the flag that forces the VOI LUT to be applied.
	 * 
	 * @see #getForceLUT()
	 */
	public abstract void setForceLUT ( boolean force );

	/**
	 * Modality, presentation and palette color LUTs are read-only here. Only the VOI LUT and force
	 * flag have setters.
	 */
	public abstract ModalityLUT getModalityLUT ();

	public abstract PresentationLUT getPresentationLUT ();

	public abstract IColorLookupTableSource getPaletteColorLUT ();

}
