package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.extensions.ExtensionFactory;
import com.renvorio.pacs.impaxee.hanging.IHangingSessionExtension;

import org.dcm4che3.data.Attributes;

/**
 * Defines an object that is responsible to parse additional extension data
 * related to a hanging session.
 *
 */
public interface IHangingSessionExtensionProvider {

	/**
	 * This {@link ExtensionFactory} is used to initialize/discover all 
	 * {@link IHangingSessionExtensionProvider}s via an extension point.
	 */
	public static final ExtensionFactory<IHangingSessionExtensionProvider> FACTORY =
			new ExtensionFactory<>( "com.renvorio.pacs.impaxee.HangingSessionExtensionProvider");

	/**
	 * Defines a method to parse/load (previously saved) extension data from a dataset
	 * that is a (previously saved) session definition.
	 * 
	 * @param dataset The dataset representing a previously saved hanging session.
	 * @return  the extension data object, which should be added to a loaded hanging {@link Session}.
	 * 		Should return null, if no additional information for this extension was found in the 
	 * 		(the provided) dataset.
	 */
	public IHangingSessionExtension readExtension(Attributes dataset);
	
	/**
	 * Defines a method to create an extension data.
	 * 
	 * @param session  The hanging session for which an extension data object should be created.
	 * @return  An implementation of {@link IHangingSessionExtension} which defines the additional
	 * 		extension data for the specified hanging <tt>session</tt>.
	 * 		Should return null if no extension should be create for the specified <tt>session</tt>.
	 */
	public IHangingSessionExtension createExtension(Session session);
	
}
