package com.renvorio.pacs.impaxee.plugin;

import java.io.InputStream;

/**
 * The IPluginResourceProvider gives access to the resources bundled with the plugin itself. For example, to get resources like property
 * files, documents, text files, ...
 */
public interface IPluginResourceProvider {

	/**
	 * Gets a resource inside the plugin bundle with a bundle specific class loader and opens it as an input stream.
	 * 
	 * @param name
	 *            name of resource to obtain as input stream, constrained by its resource name
	 * @return input stream for given resource name, null if the resource could not be found
	 */
	public InputStream getResourceAsStream(String name);
}
