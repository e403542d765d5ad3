/*
 * Represents viewing an image as stored, with no presentation state applied, through one shared
 * instance. It claims every provider, frame and series and returns no frame state and no
 * information objects. It reports no spatial transformation, inversion or unsaved annotations. Its
 * label is Original and its description is empty, while add and getDataset throw
 * UnsupportedOperationException.
 */
package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.interfaces.ICompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateProvider;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class ImagePresentationStateInfo implements IPresentationStateInfo {
	/**
	 * The container appends this instance to every frame lookup result, and the private
	 * constructor keeps it the only instance.
	 */
	public static final ImagePresentationStateInfo staticInstance = new ImagePresentationStateInfo();
	public static final String Description = "Original";
	
	private ImagePresentationStateInfo() {
		super();
	}
	
	@Override
	public void add(IFramePresentationStateProvider fpsp) {
		throw new UnsupportedOperationException("Not allowed");
	}

	@Override
	public List<ICompositeInformationObject> getDicomInformationObjects() {
		return Collections.emptyList();
	}

	@Override
	public boolean contains(String providerUID) {
		return true;
	}

	@Override
	public boolean containsFrame(String instanceUID, int frame) {
		return true;
	}
	
	@Override
	public boolean containsSeries(String seriesInstanceUID) {
		return true;
	}


	@Override
	public Date getCreationDateTime() {
		// With no creation date, the container's comparator would place this entry after every
		// dated entry.
		return null;
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getLabel() {
		return Description;
	}

	@Override
	public boolean isExternal() {
		return false;
	}

	@Override
	public IFramePresentationState getFramePresentationState(String instanceUID, Attributes dataset, int frameNumber,
			IPixelDataFrame<?> pixelDataFrame) {
		return null;
	}

	@Override
	public boolean hasFramePresentationState(String instanceUID, int frame) {
		return true;
	}

	@Override
	public boolean isTemporary() {
		return false;
	}
	
	@Override
	public String toString() {
		return getLabel();
	}

	@Override
	public String getFramePresentationStateUID(String instanceUID,
			int currentFrameNumber) {
		// No presentation-state UID exists here, so the image instance UID stands in as the
		// frame's state identifier.
		return instanceUID;
	}

	@Override
	public boolean hasSpatialTransformation(String instanceUID, int frame) {
		return false;
	}

	@Override
	public boolean hasImageInversion(String instanceUID, int frame) {
		return false;
	}

	@Override
	public boolean containsUnsavedGraphicAnnotations() {
		return false;
	}

	@Override
	public Attributes getDataset() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getUID() {
		return null;
	}

}
