/*
 * Object-level module holding the GraphicLayer entries of the GraphicLayerSequence. readFrom
 * replaces the list with the result of GraphicLayer.createList, writeTo passes it to the inherited
 * set, and graphicLayers() returns the live list.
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
 * This module defines one or more graphic layers for annotations.
 */
public class GraphicLayerModule extends AbstractModule {

	public GraphicLayerModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(final Attributes ds) {
		return ds.contains(Tag.GraphicLayerSequence);
	}

	@Override
	public void readFrom(final Attributes ds) {
		graphicLayers = GraphicLayer.createList(ds, Tag.GraphicLayerSequence);
	}

	@Override
	public void writeTo(final Attributes ds) {
		set(graphicLayers, ds, Tag.GraphicLayerSequence, Type.Mandatory);
	}

	/**
	 * Starts empty so callers can add layers before any read; since createList always returns a
	 * list, this field never becomes null.
	 */
	private List<GraphicLayer> graphicLayers = new ArrayList<>();

	public List<GraphicLayer> graphicLayers() {
		return graphicLayers;
	}
}
