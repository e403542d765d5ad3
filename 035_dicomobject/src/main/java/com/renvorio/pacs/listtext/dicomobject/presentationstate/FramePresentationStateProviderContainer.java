/*
 * Keeps the presentation-state entries known for the loaded objects, ordered newest first, and
 * hands them out by frame, series or display set. Adding a softcopy presentation state wraps it in
 * a provider. The container then either joins the entry already holding that provider UID or
 * creates a new external entry. Mutating and querying methods synchronize on the container.
 */
package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateProvider;
import com.renvorio.pacs.listtext.dicomobject.presentation.SoftcopyPresentationStateProvider;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class FramePresentationStateProviderContainer {
	/**
	 * Orders entries by creation time, newest first, puts entries without a date after all dated
	 * ones, and breaks ties by UID. The TreeSet treats a comparison of zero as a duplicate, so two
	 * entries with equal dates and equal UIDs cannot both be stored.
	 */
	private static class PresentationStateInfoSorter implements Comparator<IPresentationStateInfo> {
		@Override
		public int compare(IPresentationStateInfo o1, IPresentationStateInfo o2) {
			Date d1 = o1.getCreationDateTime();
			Date d2 = o2.getCreationDateTime();
			if( d1 == null && d2 == null) {
				// without dates, the UID keeps distinct states apart in the set
				return CompareUtils.compareAdvanced(o1.getUID(), o2.getUID());
			}
			if( d1 == null) {
				return 1;
			}
			if( d2 == null ) {
				return -1;
			}
			int result = d2.compareTo(d1);
			if( result == 0) {
				result = CompareUtils.compareAdvanced(o1.getUID(), o2.getUID());
			}
			return result;
		}
		
	}
	
	private Collection<IPresentationStateInfo> psInfos;
	
	public FramePresentationStateProviderContainer() {
		super();
		this.psInfos = new TreeSet<>(new PresentationStateInfoSorter());
	}

	public synchronized IPresentationStateInfo add(SoftcopyPresentationStateInformationObject spsio, boolean temporary) {
		// Uses -1 as the display set ID. removeTemporaryPresentationStates never matches that
		// value because it returns early for values of zero or less.
		return add( spsio, temporary, -1);
	}
	
	public synchronized IPresentationStateInfo add(SoftcopyPresentationStateInformationObject spsio, boolean temporary, int displaySetID) {
		SoftcopyPresentationStateProvider fpsp = new SoftcopyPresentationStateProvider(spsio);
		ExternalPresentationStateInfo psi = (ExternalPresentationStateInfo)getPresentationStateInfo(fpsp);
		
		if( psi == null ) {
			psi = new ExternalPresentationStateInfo(temporary, displaySetID);
			// The provider is added before the entry goes into the set, so the comparator already
			// sees its creation time and UID.
			psi.add(fpsp);
			psInfos.add(psi);
		} else {
			psi.add(fpsp);
		}
		
		return psi;
	}
	

	public synchronized void removeTemporaryPresentationStates(int displaySetID) {
		// Zero and negative IDs select nothing, so entries added through the two-argument add are
		// never removed here.
		if( displaySetID <= 0 ) {
			return;
		}
		
		Iterator<IPresentationStateInfo> iterator = this.psInfos.iterator();
		while( iterator.hasNext()) {
			IPresentationStateInfo el = iterator.next();
			if( el instanceof ExternalPresentationStateInfo)
			{
				ExternalPresentationStateInfo epsi = (ExternalPresentationStateInfo)el;
				
				if( displaySetID == epsi.getDisplaySetID() && epsi.isTemporary()) {
					iterator.remove();
				}
			}
		}
	}

	public synchronized boolean remove(IPresentationStateInfo ps) {
		return psInfos.remove(ps);
	}
	
	public boolean isEmpty() {
		return psInfos.isEmpty();
	}
	
	private IPresentationStateInfo getPresentationStateInfo(IFramePresentationStateProvider fpsp) {
		for (IPresentationStateInfo psi : psInfos) {
			if( psi.contains(fpsp.getProviderUID()) ) {
				return psi;
			}
		}
		return null;
	}
	
	public synchronized boolean isSeriesReferencedByExtPresState(String seriesInstanceUID) {
		for (IPresentationStateInfo psi : psInfos) {
			// Temporary external entries are skipped, so only non-temporary entries count.
			if( psi.isExternal() && psi.isTemporary() ) {
				continue;
			}
			
			if( psi.containsSeries(seriesInstanceUID) ) {
				return true;
			}
		}
		return false;
	}
	
	public synchronized List<IPresentationStateInfo> getPresentationStateInfo(String instanceUID, int frameNumber) { 
		List<IPresentationStateInfo> l = new ArrayList<IPresentationStateInfo>();
		for (IPresentationStateInfo psi : psInfos) {
			if( psi.hasFramePresentationState(instanceUID, frameNumber)) {
				l.add(psi);
			}
		}
		
		// The image-only entry is appended last unconditionally, so the list is never empty and
		// that entry follows any matching presentation states.
		l.add(ImagePresentationStateInfo.staticInstance);
		return l;
	}
	
	public synchronized List<IPresentationStateInfo> getAllPresentationStateInfos() {
		return new ArrayList<IPresentationStateInfo>(psInfos);
	}
	
	public boolean merge( FramePresentationStateProviderContainer other ) {
		// The other container's snapshot is taken under its own lock before this one is locked, so
		// the two locks are never held at the same time.
		List<IPresentationStateInfo> otherInfos = other.getAllPresentationStateInfos();
		synchronized (this) {
			return psInfos.addAll(otherInfos);
		}
	}
}
