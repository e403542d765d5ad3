package com.renvorio.pacs.listtext.swingx.icon;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An Icon whose image is loaded from a {@link PIconSource}.
 */
public interface PIcon extends Icon
{

	/**
	 * Sets the image for this icon.
	 * 
	 * @param loaded
	 *            The new icon source.
	 */
	public void load(PIconSource loaded);

	/**
	 * Adds a listener, that will be notified on icon load.
	 * 
	 * @param loadListener
	 *            A listener.
	 */
	public void addLoadListener(PIconListener loadListener);

	/**
	 * Gets the image of this icon.
	 * 
	 * @return The image.
	 */
	public Image getImage();

	/**
	 * Returns a plain ImageIcon rather than a PIcon, so the result has no load listeners and no
	 * variants.
	 */
	public ImageIcon darkenIcon(float f);

	/**
	 * Like darkenIcon, this returns a plain ImageIcon that is separate from this icon's later
	 * loads.
	 */
	public ImageIcon scaleToHeight(int targetHeight);

	/**
	 * Returns a derived icon variant based on this icon. May return the same
	 * icon if no variants are supported.
	 * 
	 * @param variantIndex
	 *            The variant index.
	 * @return A derived icon.
	 */
	public PIcon derive(int variantIndex);

	/**
	 * Sets a description of this icon.
	 * 
	 * @param text
	 *            A description.
	 */
	public void setDescription(String text);

	/**
	 * This method may be called to pull the icon into memory immediately.
	 */
	public void ensureIconLoaded();
}
