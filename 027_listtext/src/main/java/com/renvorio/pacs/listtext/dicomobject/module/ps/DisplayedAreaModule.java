/*
 * Object-level module that reads and writes the DisplayedArea items of a dataset's
 * DisplayedAreaSelectionSequence. readFrom replaces the list, writeTo hands it to the inherited
 * set, and displayedAreas() returns the live list for editing.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Holds the displayed area selections of a presentation state.
 */
public class DisplayedAreaModule extends AbstractModule {

	public DisplayedAreaModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(final Attributes ds) {
		return ds.contains(Tag.DisplayedAreaSelectionSequence);
	}

	@Override
	public void readFrom(final Attributes ds) {
		// Items lacking a corner are dropped by DisplayedArea.create, so the list can be shorter
		// than the sequence.
		displayedAreas = DisplayedArea.createList(ds, Tag.DisplayedAreaSelectionSequence);
	}

	@Override
	public void writeTo(final Attributes ds) {
		set(displayedAreas, ds, Tag.DisplayedAreaSelectionSequence, Type.Mandatory);
	}

	/**
	 * Stays null until readFrom runs or displayedAreas() creates an empty list.
	 */
	private List<DisplayedArea> displayedAreas;

	public List<DisplayedArea> displayedAreas() {
		if (displayedAreas == null)
			displayedAreas = new ArrayList<>();
		return displayedAreas;
	}

}
