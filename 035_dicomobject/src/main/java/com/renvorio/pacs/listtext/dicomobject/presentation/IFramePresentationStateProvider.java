package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.listtext.dicomobject.interfaces.ICompositeInformationObject;

import java.util.Date;
import java.util.Set;

/**
 * Common interface of a provider for presentation states.<br>
 * It gives access to the label, description and creation date of a presentation
 * state.
 * 
 */
public interface IFramePresentationStateProvider extends IFramePresentationStateSource {

	public String getProviderUID ();

	public ICompositeInformationObject getDicomInformationObject ();

	public String getLabel ();

	public String getDescription ();

	/**
	 * Creation date and time of the presentation state.
	 */
	public Date getCreationDateTime ();

	/**
	 * Returned as a set, so each referenced instance appears at most once.
	 */
	public Set<String> getReferencedInstances ();

}
