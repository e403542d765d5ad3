/*
 * Holds the references a film box keeps to its film session, image boxes, annotation boxes and
 * presentation LUT, and moves them between this object and a dcm4che Attributes dataset. readFrom
 * replaces every reference from a dataset, while updateFrom replaces only those whose sequence tag
 * is present. The three write methods copy different subsets back out: writeTo writes all four,
 * writeToNCreate the film session and LUT, and writeToNSet the LUT alone. isValid and
 * containsModule answer true for any input, so callers get no filtering from them.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class BasicFilmBoxRelationshipModule extends AbstractModule {

	private ReferencedSOP filmSession;
	/**
	 * Starts as an empty list so imageBoxes() has a list to return before any read; readFrom and
	 * updateFrom assign a new list object rather than refilling this one.
	 */
	private List<ReferencedSOP> imageBoxes = new ArrayList<ReferencedSOP>();
	private List<ReferencedSOP> annotationBoxes = new ArrayList<ReferencedSOP>();
	private ReferencedSOP presentationLUT;

	public BasicFilmBoxRelationshipModule() {
		super(null);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		filmSession = ReferencedSOP.create(ds
				.getNestedDataset(Tag.ReferencedFilmSessionSequence));
		imageBoxes = ReferencedSOP.createList(ds,
				Tag.ReferencedImageBoxSequence);
		annotationBoxes = ReferencedSOP.createList(ds,
				Tag.ReferencedBasicAnnotationBoxSequence);
		presentationLUT = ReferencedSOP.create(ds
				.getNestedDataset(Tag.ReferencedPresentationLUTSequence));
	}

	/**
	 * Unlike readFrom, a reference whose sequence tag is absent from ds keeps its current value,
	 * so a partial dataset can be layered onto existing state.
	 */
	public void updateFrom(Attributes ds) {
		if (ds.contains(Tag.ReferencedFilmSessionSequence))
			filmSession = ReferencedSOP.create(ds
					.getNestedDataset(Tag.ReferencedFilmSessionSequence));
		if (ds.contains(Tag.ReferencedImageBoxSequence))
			imageBoxes = ReferencedSOP.createList(ds,
					Tag.ReferencedImageBoxSequence);
		if (ds.contains(Tag.ReferencedBasicAnnotationBoxSequence))
			annotationBoxes = ReferencedSOP.createList(ds,
					Tag.ReferencedBasicAnnotationBoxSequence);
		if (ds.contains(Tag.ReferencedPresentationLUTSequence))
			presentationLUT = ReferencedSOP.create(ds
					.getNestedDataset(Tag.ReferencedPresentationLUTSequence));
	}

	@Override
	public void writeTo(Attributes ds) {
		set(filmSession, ds, Tag.ReferencedFilmSessionSequence,
				Type.Optional);
		set(imageBoxes, ds, Tag.ReferencedImageBoxSequence,
				Type.Optional);
		set(annotationBoxes, ds,
				Tag.ReferencedBasicAnnotationBoxSequence,
				Type.Optional);
		set(presentationLUT, ds, Tag.ReferencedPresentationLUTSequence,
				Type.Optional);
	}

	public void writeToNCreate(Attributes ds) {
		set(filmSession, ds, Tag.ReferencedFilmSessionSequence,
				Type.Optional);
		set(presentationLUT, ds, Tag.ReferencedPresentationLUTSequence,
				Type.Optional);
	}

	public void writeToNSet(Attributes ds) {
		set(presentationLUT, ds, Tag.ReferencedPresentationLUTSequence,
				Type.Optional);
	}

	public ReferencedSOP getFilmSession() {
		return filmSession;
	}

	public void setFilmSession(ReferencedSOP filmSession) {
		this.filmSession = filmSession;
	}

	public ReferencedSOP getPresentationLUT() {
		return presentationLUT;
	}

	public void setPresentationLUT(ReferencedSOP presentationLUT) {
		this.presentationLUT = presentationLUT;
	}

	/**
	 * Returns the field itself, so a caller's edits change what writeTo emits; a list fetched
	 * before a read that reassigns the field no longer belongs to the module afterwards.
	 */
	public List<ReferencedSOP> annotationBoxes() {
		return annotationBoxes;
	}

	public List<ReferencedSOP> imageBoxes() {
		return imageBoxes;
	}
}
