package com.renvorio.pacs.listtext.lta.base.mimeview;

import com.renvorio.pacs.core.FactorySelector;

/**
 * This is a lazily created singleton whose concrete class is chosen by FactorySelector.
 */
public abstract class MimeViewProviderFactory {
	private static MimeViewProviderFactory implementation;

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized MimeViewProviderFactory getInstance() {
		if (implementation == null) {
			try {
				// The class needs an accessible no-argument constructor. On failure the field
				// stays null, so the next call tries again.
				implementation = (MimeViewProviderFactory) Class.forName(
						FactorySelector.createFactory(MimeViewProviderFactory.class.getName())).newInstance();
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				throw new RuntimeException("failed to create factory " + MimeViewProviderFactory.class.getName(), e); //$NON-NLS-1$
			}
		}
		return implementation;
	}

	/**
	 * Returns the provider registered for the specified MIME type.
	 * 
	 * @param mimeType
	 *            the MIME type, e.g. "application/pdf"
	 * @return the first provider registered for the MIME type, or null if there is none
	 */
	public abstract IMimeViewProvider getMimeViewProvider(String mimeType);
}
