package com.renvorio.pacs.listtext.lta.base.mimeview;

/**
 * Creates views for the MIME type it is registered for.
 */
public interface IMimeViewProvider {

	/**
	 * This is the Eclipse extension point id that MimeViewProviderFactoryEclipseImpl reads
	 * providers from; each element names the provider's class and its MIME type.
	 */
	public final static String EXT_PT = "com.renvorio.pacs.listtext.lta.base.MimeViewProvider"; //$NON-NLS-1$

	/**
	 * Creates a new view.
	 * 
	 * @return the new view
	 * @throws Exception
	 *             if the view cannot be created
	 */
	public IMimeView createView() throws Exception;
}
