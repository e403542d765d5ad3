package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;

import org.dcm4che3.data.Attributes;

/**
 * A source for presentation states.
 * <p>
 * This interface provides access to presentation states for a frame.
 * 
 */
public interface IFramePresentationStateSource {

	/**
	 * Returns <code>true</code> if this source depends on external
	 * information.
	 */
	public abstract boolean isExternal ();

	/**
	 * Returns <code>true</code> if this source provides temporarily
	 * generated presentation states.<br>
	 * It indicates that the presentation states is not returned by the next
	 * call of the providers
	 * {@link #getFramePresentationState(String, Attributes, int, IPixelDataFrame)}
	 * method.
	 */
	public abstract boolean isTemporary ();

	/**
	 * Returns whether a presentation state exists for the frame of the given SOP instance UID.
	 */
	public abstract boolean hasFramePresentationState ( String sop, int frame );

	/** Returns the UID of the applied basic presentation state if any for a specified frame. */
    public String getFramePresentationStateUID(String sop, int frame);

	/**
	 * Builds the presentation state for one frame. It receives the image dataset and pixel data
	 * frame alongside the SOP instance UID and frame number.
	 */
	public abstract IFramePresentationState getFramePresentationState ( String sop, Attributes dataset, int frame, IPixelDataFrame<?> pdf );

	/**
	 * Returns <code>true</code> if the source contains a spatial
	 * transformation for the specified frame.
	 * 
	 * @param sop
	 *            The SOP instance UID of the frame.
	 * @param frame
	 *            The frame number.
	 */
	public abstract boolean hasSpatialTransformation ( String sop, int frame );

	/**
	 * Returns <code>true</code> if the source contains an image inversion
	 * information for the specified frame.
	 * 
	 * @param sop
	 *            The SOP instance UID of the frame.
	 * @param frame
	 *            The frame number.
	 */
	public abstract boolean hasImageInversion ( String sop, int frame );

	/**
	 * Returns <code>true</code> if the source contains graphic annotations
	 * that are not yet persisted.
	 */
	public abstract boolean containsUnsavedGraphicAnnotations ();

	/**
	 * Returns the dataset, where the information stored in this object is
	 * derived from.
	 * 
	 * @return <code>null</code> if the object does not store a dataset
	 */
	public abstract Attributes getDataset ();

}
