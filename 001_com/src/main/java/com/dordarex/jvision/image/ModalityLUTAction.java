/*
 * Toggle action that switches the modality LUT of the grayscale transformation sequence on or off.
 * Its selected and enabled states are read from the current image's view. A toggle applies one new
 * state to every image in the current display.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.util.List;

public class ModalityLUTAction extends SelectablePAction {
	
	public final static String ID = "MODALITY_LUT_ENABLING"; //$NON-NLS-1$

	public ModalityLUTAction() { }

	@Override
	public boolean isSelected() {
		// Reports unselected when the current image has no sequence to inspect.
		GrayScaleTransformationSequence gsts = getGSTS();
		return (gsts == null) ? false : gsts.isModalityLUTEnabled();
	}
	
	@Override
	public String getCaption() {
		return Messages.getString("Action.ModalityLUT.Caption"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return Messages.getString("Action.ModalityLUT.Name"); //$NON-NLS-1$
	}
	
	@Override
	protected boolean isEnabledImpl() {
		GrayScaleTransformationSequence gsts = getGSTS();
		IImageInformation ii = getImageInformation();
		if (gsts == null || ii == null) return false;
			
		// enabled if :
		//  - the modality LUT is already enabled, or
		//  - ModalityLUT DICOM attributes are defined 
		ModalityLUT lut = ii.getModalityLUT();
		return gsts.hasModalityLUTEnabled() || (lut != null && lut.getModalityLookupTable () != null);
		
	}
	
	/**
	 * Returns null with no current image, for views other than ImgView2 or without a transfer
	 * function; any other transfer function type fails the cast.
	 */
	private GrayScaleTransformationSequence getGSTS() {		
		VisData vis = AbstractPDataAction.getCurrentImage();
		View v = vis == null ? null : vis.getView();
		if (!(v instanceof ImgView2)) return null;
		ImgView2 iv2 = (ImgView2)v;
		TransferFunction tf = iv2.getTransferFunction();
		if (tf == null) return null;
		return ((WindowTransferFunction)tf).getGSTS();
	}
	
	/**
	 * Unlike getGSTS, this accepts any View type, because image information is read from View
	 * itself.
	 */
	private IImageInformation getImageInformation() {		
		VisData vis = AbstractPDataAction.getCurrentImage();
		View v = vis == null ? null : vis.getView();
		if (v == null) return null;
		return v.getImageInformation();
	}

	@Override
	public boolean isUpdatingListeners() {
		// Returns false, so the menu state is not pushed to listeners.
		return false;
	}
	
	@Override
	public String getGroupName() {
		return WINDOW_LEVEL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		// No tooltip is provided.
		return null;
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed ();
		
		// get list of VisData instances
		List<VisData> visData = AbstractPDataAction.getVisDatas(PDataScope.CurrentDisplay);	
		// With an empty display, the user gets an info message and nothing changes.
		if (visData.size() == 0) {
			Message.info(Messages.getString("VISPOPUP_NO_SELECTED_IMAGES")); //$NON-NLS-1$
			return false;
		}
		else  {
			// set next mode
			boolean nextState = !isSelected();
			for (VisData vd : visData) {				
				// Views without a transfer function are skipped. Any non-null one is cast to
				// WindowTransferFunction.
				WindowTransferFunction wtf = (WindowTransferFunction)vd.getView().getTransferFunction();
				if (wtf != null) {
					GrayScaleTransformationSequence gsts = wtf.getGSTS();
					// Passing the view's image information turns the LUT on from that image's
					// attributes. Passing null turns it off.
					if (nextState)	gsts.useModalityLUT(vd.getView().getImageInformation());
					else			gsts.useModalityLUT(null);
				
					View v = vd.getView();
					// Each changed view is invalidated and repainted so the new grayscale settings
					// appear.
					v.invalidate();
					v.repaint();
				}
			}													
		}
		return true;
	}
}
