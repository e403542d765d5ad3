/*
 * Keeps a film session's film box references and proposed study, reading them from and writing
 * them to a dcm4che Attributes dataset. readFrom sets both, updateFrom sets each only when its
 * sequence tag is present, and writeTo emits both as optional.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class BasicFilmSessionRelationshipModule extends AbstractModule {

	private List<ReferencedSOP> filmBoxes = new ArrayList<ReferencedSOP>();
	private ProposedStudy proposedStudy;

	public BasicFilmSessionRelationshipModule() {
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
		filmBoxes = ReferencedSOP.createList(ds,
				Tag.ReferencedFilmBoxSequence);
		// ProposedStudy.create receives the whole dataset rather than a nested item; updateFrom
		// calls it only when ProposedStudySequence is present.
		proposedStudy = ProposedStudy.create(ds);
	}

	public void updateFrom(Attributes ds) {
		if (ds.contains(Tag.ReferencedFilmBoxSequence))
			filmBoxes = ReferencedSOP.createList(ds,
					Tag.ReferencedFilmBoxSequence);
		if (ds.contains(Tag.ProposedStudySequence))
			proposedStudy = ProposedStudy.create(ds);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(filmBoxes, ds, Tag.ReferencedFilmBoxSequence, Type.Optional);
		set(proposedStudy, ds, Tag.ProposedStudySequence, Type.Optional);
	}

	/**
	 * Returns the field itself, which readFrom replaces with a new list object.
	 */
	public List<ReferencedSOP> filmBoxes() {
		return filmBoxes;
	}

	public ProposedStudy getProposedStudy() {
		return proposedStudy;
	}

	public void setProposedStudy(ProposedStudy pstudy) {
		this.proposedStudy = pstudy;
	}
}
