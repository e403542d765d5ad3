/*
 * Data provider that holds no data: it reports the type it was built with, empty lists of data and
 * displays, and no screen. getAction still builds actions through the registry with this provider
 * as their context, while hasAction answers false for every id.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.Collections;
import java.util.List;

/**
 * A dummy implementation of {@link PDataProvider}, which is needed to create "fixed" actions outside the data action context.
 */
public class DummyPDataProvider implements PDataProvider {
	
	private PDataProvider.ProviderType type;
	
	public DummyPDataProvider(PDataProvider.ProviderType type) {
		this.type = type;
	}
	

	public PAction getAction(String id) {
		// A fresh action is created by the registry on every call; nothing is cached here.
		return PActionRegistry.createDataAction(id, this);
	}


	public PDataProvider.ProviderType getType() {
		return type;
	}


	public List<VisData> getVisDatas() {
		return Collections.emptyList();
	}


	public List<VisDisplay2> getVisDisplays() {
		return Collections.emptyList();
	}


	public VisScreen2 getVisScreen() {
		return null;
	}


	public boolean hasAction(String id) {
		return false;
	}
}
