/*
 * Groups softcopy presentation-state providers under one selectable entry. Frame queries go to the
 * first provider, in insertion order, that holds a state for the requested instance and frame.
 * Label, creation time, dataset and UID come from the provider passed to the latest add call. The
 * temporary flag and display set ID are fixed at construction, and the container uses them to drop
 * temporary entries per display set.
 */
package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.interfaces.ICompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class ExternalPresentationStateInfo extends AbstractPresentationStateInfo {
	
	/**
	 * Despite its name, this is overwritten on every add call. That includes calls whose provider
	 * UID was already present and was therefore not stored in the list.
	 */
	private IFramePresentationStateProvider firstProvider = null;
	private final boolean temporaryExternal;
	private final int displaySetID;
	
	public ExternalPresentationStateInfo(boolean temporary, int displaySetID) {
		this.temporaryExternal = temporary;
		this.displaySetID = displaySetID;
	}

	@Override
	public String getDescription() {
		// An empty provider list means no add call has happened yet, so firstProvider is still
		// null at this point.
		if( this.providers.isEmpty() )
			return null;
		return this.firstProvider.getDescription();
	}
	
	@Override
	public void add(IFramePresentationStateProvider fpsp) {
		super.add(fpsp);
		firstProvider = fpsp;
	}

	@Override
	public List<ICompositeInformationObject> getDicomInformationObjects() {
		// Providers without an information object are skipped, so the result can be shorter than
		// the provider count.
		List<ICompositeInformationObject> result = new ArrayList<ICompositeInformationObject>(this.providers.size());
		for (IFramePresentationStateProvider provider : providers) {
			ICompositeInformationObject dio = provider.getDicomInformationObject();
			if( dio != null ) {
			  result.add(dio);
			}
		}
		return result;
	}

	@Override
	public String getLabel() {
		if( this.firstProvider == null ) {
			return null;
		}
		return this.firstProvider.getLabel();
	}

	@Override
	public Date getCreationDateTime() {
		if( this.firstProvider == null ) {
			return null;
		}
		return this.firstProvider.getCreationDateTime();
	}

	@Override
	public boolean hasFramePresentationState(String instanceUID, int frame) {
		for (IFramePresentationStateProvider fpsp : providers) {
			if( fpsp.hasFramePresentationState(instanceUID, frame) ){
			 return true;
			}
		}
		return false;
	}

	@Override
	public IFramePresentationState getFramePresentationState(String instanceUID, 
			Attributes dataset, int frame, IPixelDataFrame<?> pixelDataFrame) {
		for (IFramePresentationStateProvider fpsp : providers) {
			if( fpsp.hasFramePresentationState(instanceUID, frame) ){
				return fpsp.getFramePresentationState(instanceUID, dataset, frame, pixelDataFrame);
			}
		}
		return null;
	}

	@Override
	public boolean isExternal() {
		return true;
	}

	public int getDisplaySetID()
	{
		return displaySetID;
	}
	
	@Override
	public boolean isTemporary() {
		return this.temporaryExternal;
	}
	
	private String maskNull( String text ) {
		if( text == null )
			return "";
		return text;
	}
	
	@Override
	public String toString() {
		// Temporary entries show the raw description, which may be null. Other entries fall back
		// to the label and turn null into an empty string.
		if( (this.temporaryExternal )) {
			return getDescription();
		}
		
		if( getDescription() == null ) {
			return maskNull(getLabel());
		} else {
		  return maskNull(getDescription());
		}
	}

	@Override
	public String getFramePresentationStateUID(String instanceUID,
			int currentFrameNumber) {
	  for (IFramePresentationStateProvider fpsp : providers) {
	      if( fpsp.hasFramePresentationState(instanceUID, currentFrameNumber) ){
	         return fpsp.getProviderUID();
	      }
	    }
	    // When no provider holds the frame, the UID of the most recently added provider is
	    // returned instead.
	    return this.firstProvider.getProviderUID();
	}

	@Override
	public Attributes getDataset() {
		return this.firstProvider.getDataset();
	}

	@Override
	public String getUID() {
		return this.firstProvider.getProviderUID();
	}
}
