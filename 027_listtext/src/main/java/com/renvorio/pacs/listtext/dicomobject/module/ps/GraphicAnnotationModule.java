/*
 * Object-level module that reads the GraphicAnnotationSequence into a list of GraphicAnnotation
 * objects and writes that list back. containsModule checks only for the sequence tag, and
 * graphicAnnotations() exposes the same list that writeTo passes to the inherited set.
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
 * Holds the graphic annotations of a presentation state.
 */
public class GraphicAnnotationModule extends AbstractModule {

	public GraphicAnnotationModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(final Attributes ds) {
		return ds.contains(Tag.GraphicAnnotationSequence);
	}

	@Override
	public void readFrom(final Attributes ds) {
		// Replaces the list; createList skips items without a GraphicLayer value.
		graphicAnnotations = GraphicAnnotation.createList(ds, Tag.GraphicAnnotationSequence);
	}

	@Override
	public void writeTo(final Attributes ds) {
		set(graphicAnnotations, ds, Tag.GraphicAnnotationSequence, Type.Mandatory);
	}

	/**
	 * Starts empty, and createList always returns a list, so graphicAnnotations() never returns
	 * null.
	 */
	private List<GraphicAnnotation> graphicAnnotations = new ArrayList<>();

	public List<GraphicAnnotation> graphicAnnotations() {
		return graphicAnnotations;
	}
}
