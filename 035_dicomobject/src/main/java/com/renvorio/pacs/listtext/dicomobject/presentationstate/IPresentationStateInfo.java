/*
 * Describes one selectable presentation-state entry: display texts, creation time, the providers
 * it groups, and membership tests by provider UID, frame and series. These sit on top of the
 * per-frame queries of IFramePresentationStateSource.
 */
package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.interfaces.ICompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateProvider;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;

import java.util.Date;
import java.util.List;

public interface IPresentationStateInfo extends IFramePresentationStateSource {
	public String getLabel();
	public String getDescription();
	public Date getCreationDateTime();
	public void add( IFramePresentationStateProvider fpsp);
	public List<ICompositeInformationObject> getDicomInformationObjects();
	public boolean contains(String providerUID);
	public boolean containsFrame(String instanceUID, int frame);
  public boolean containsSeries(String seriesInstanceUID);
  /**
   * Used by the container's ordering to break ties.
   */
  public String getUID();
}
