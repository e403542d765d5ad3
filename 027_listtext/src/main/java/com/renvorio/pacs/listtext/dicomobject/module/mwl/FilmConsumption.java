/*
 * Models one film-use record: a film count plus a medium type and a film size. The private
 * constructor reads these values from one sequence item and toDataset writes them back. The static
 * factories build instances from a dataset, from a nested sequence or from every item of a
 * sequence.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.MediumType;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class FilmConsumption extends AbstractDatasetSource {

	private Integer numberOfFilms;
	private FilmSizeID filmSizeID;
	private MediumType mediumType;

	public FilmConsumption() {
	}

	/**
	 * Medium type and film size arrive as strings and are mapped by MediumType.get and
	 * FilmSizeID.get. The film count is read as an Integer.
	 */
	private FilmConsumption(Attributes ds) {
		numberOfFilms = getInteger(ds, Tag.NumberOfFilms);
		mediumType = MediumType.get(getString(ds, Tag.MediumType));
		filmSizeID = FilmSizeID.get(getString(ds, Tag.FilmSizeID));
	}

	@Override
	public Attributes toDataset() {
		// All three attributes are written with Type.Mandatory, which is stricter than the
		// Optional sequence that holds these items in the module.
		Attributes ds = new Attributes();

		set(numberOfFilms, ds, Tag.NumberOfFilms, Type.Mandatory);
		set(mediumType, ds, Tag.MediumType, Type.Mandatory);
		set(filmSizeID, ds, Tag.FilmSizeID, Type.Mandatory);

		return ds;
	}

	public static FilmConsumption create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		return new FilmConsumption(ds);
	}

	/**
	 * Any exception, including a NullPointerException for a null ds, yields null. A caller
	 * therefore gets null both for a missing sequence and for a failed read.
	 */
	public static FilmConsumption create(Attributes ds, int tag) {
		try {
			return create(ds.getNestedDataset(tag));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike the overload above, a null ds throws here. Items map one to one in order, so a
	 * FilmConsumptionSequence of two items gives two entries.
	 */
	public static List<FilmConsumption> createList(Attributes ds, int tag) {
		List<FilmConsumption> l = new ArrayList<>();
		Sequence de = ds.getSequence(tag);
		if (de == null) {
			return l;
		}
		for (int i = 0; i < de.size(); i++) {
			FilmConsumption e = FilmConsumption.create(de.get(i));
			if (e != null) {
				l.add(e);
			}
		}
		return l;
	}

	public FilmSizeID getFilmSizeID() {
		return filmSizeID;
	}

	public void setFilmSizeID(FilmSizeID filmSizeID) {
		this.filmSizeID = filmSizeID;
	}

	public MediumType getMediumType() {
		return mediumType;
	}

	public void setMediumType(MediumType mediumType) {
		this.mediumType = mediumType;
	}

	public Integer getNumberOfFilms() {
		return numberOfFilms;
	}

	public void setNumberOfFilms(Integer numberOfFilms) {
		this.numberOfFilms = numberOfFilms;
	}
}
