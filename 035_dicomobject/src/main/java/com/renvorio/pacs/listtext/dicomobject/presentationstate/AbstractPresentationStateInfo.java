/*
 * Collects frame presentation-state providers and answers per-frame and per-series questions by
 * scanning them in insertion order. Each provider UID appears at most once. Subclasses share the
 * providers list and the UID set. The set mirrors the list, and add and contains consult it.
 * Series lookups that succeed are remembered in a private set, so later calls for the same series
 * skip the scan.
 */
package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateProvider;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;
import com.renvorio.pacs.listtext.dicomobject.presentation.SoftcopyPresentationStateProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractPresentationStateInfo implements IPresentationStateInfo {
	protected List<IFramePresentationStateProvider> providers;
	protected Set<String> providerUIDs;
	/**
	 * Only positive results are cached here. A series that no provider references is scanned again
	 * on every call.
	 */
	private HashSet<String> referencedSeries = new HashSet<String>();
	
	public AbstractPresentationStateInfo() {
		this.providers = new ArrayList<IFramePresentationStateProvider>();
		this.providerUIDs = new HashSet<String>();
	}
	
	@Override
	public void add(IFramePresentationStateProvider fpsp) {
		// A provider whose UID is already present is ignored, so the earliest provider added for a
		// UID is the one kept.
		if( !contains(fpsp.getProviderUID())) {
		  this.providers.add(fpsp);
		  this.providerUIDs.add(fpsp.getProviderUID());
		}
	}
	
	@Override
	public boolean contains(String providerUID) {
		return this.providerUIDs.contains(providerUID);
	}	

	@Override
	public boolean containsFrame(String instanceUID, int frame) {
		for (IFramePresentationStateProvider el : providers) {
			if( el.hasFramePresentationState(instanceUID, frame)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean hasSpatialTransformation(String instanceUID, int frame) {
		return isMatching( instanceUID, frame, IFramePresentationStateSource::hasSpatialTransformation );
	}

	@Override
	public boolean hasImageInversion(String instanceUID, int frame) {
		return isMatching( instanceUID, frame, IFramePresentationStateSource::hasImageInversion);
	}
	
	/**
	 * The first provider that has a state for the frame decides the answer, even when its property
	 * is false, and later providers are not asked. Example: provider A holds the frame without
	 * inversion and provider B holds it with inversion; hasImageInversion returns false because A
	 * is reached first.
	 */
	private boolean isMatching(String instanceUID, int frame, IPropertyExtractor propertyExtractor ) {
		for (IFramePresentationStateProvider el : providers) {
			if( el.hasFramePresentationState(instanceUID, frame)) {
			   return propertyExtractor.hasProperty(el, instanceUID, frame);
			}
		}
		return false;
	}


	@Override
	public boolean containsSeries(String seriesInstanceUID) {
		if( this.referencedSeries.contains(seriesInstanceUID )) {
			return true;
		}
		
		for (IFramePresentationStateProvider el : providers) {
			if( !(el instanceof SoftcopyPresentationStateProvider) ) {
				continue;
			}
			SoftcopyPresentationStateProvider ps = (SoftcopyPresentationStateProvider)el;
			if( ps.referencesSeries(seriesInstanceUID)) {
				referencedSeries.add(seriesInstanceUID);
				return true;
			}
		}
		return false;		
	}
	
	@Override
	public boolean containsUnsavedGraphicAnnotations() {
		for( IFramePresentationStateProvider provider : providers ) {
			if( provider.containsUnsavedGraphicAnnotations()) {
				return true;
			}
		}
		return false;
	}
	
	@FunctionalInterface
	private interface IPropertyExtractor {
		boolean hasProperty(IFramePresentationStateProvider provider, String instanceUID, int frame);
	}
}
