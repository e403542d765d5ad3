/*
 * Wraps one printer media entry: item number, medium type, film size and minimum and maximum
 * density. It is built either by hand, with a display name, or from a dataset item through create,
 * or through createList for a whole sequence. toDataset writes the five attributes back to a new
 * dataset, and toString gives a label for display. The display name lives only in the object and
 * is never read from or written to a dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.MediumType;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class Media extends AbstractDatasetSource{
	
	private Integer itemNumber;
	private MediumType mediumType;
	private FilmSizeID filmSizeID;
	private Integer minDensity;
	private Integer maxDensity;
	
	//utility field
	private String name;
	
	/**
	 * Only this constructor sets the display name, so only media built here show a custom label in
	 * toString.
	 */
	public Media(int item, MediumType medium, FilmSizeID filmSize, Integer minDensity, Integer maxDensity, String name) {
		this.itemNumber = item;
		this.mediumType = medium;
		this.filmSizeID = filmSize;
		this.minDensity = minDensity;
		this.maxDensity = maxDensity;
		this.name = name;
	}
	
	/**
	 * Reads the five attributes from one sequence item; the display name stays null, so toString
	 * falls back to film size and medium type.
	 */
	protected Media(Attributes ds) {
		itemNumber 		= getInteger(ds, Tag.ItemNumber);
		mediumType 		= MediumType.get(getString(ds, Tag.MediumType));
		filmSizeID 		= FilmSizeID.get(getString(ds, Tag.FilmSizeID));
		minDensity 		= getInteger(ds, Tag.MinDensity);
		maxDensity 		= getInteger(ds, Tag.MaxDensity);
	}
	
	/**
	 * A null item gives null rather than an object, which lets createList skip it.
	 */
	public static Media create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		return new Media(ds);
	}
	
	/**
	 * If the sequence is absent, the result is an empty list, never null; items that create turns
	 * into null are left out, so the list can be shorter than the sequence.
	 */
	public static List<Media> createList(Attributes ds, int tag) {
		List<Media> list = new ArrayList<Media>();
		Sequence sequence = ds.getSequence(tag);
		if (sequence == null) {
			return list;
		}
		for (int i = 0; i < sequence.size(); ++i) {
			Media item = create(sequence.get(i));
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Only the item number is written as optional; the other four are marked mandatory. The
	 * display name is not written, so a round trip through toDataset and create drops it.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(itemNumber	, ds, Tag.ItemNumber					, Type.Optional);
		set(mediumType	, ds, Tag.MediumType					, Type.Mandatory);
		set(filmSizeID	, ds, Tag.FilmSizeID					, Type.Mandatory);
		set(minDensity	, ds, Tag.MinDensity					, Type.Mandatory);
		set(maxDensity	, ds, Tag.MaxDensity					, Type.Mandatory);
		return ds;
	}
	
	public FilmSizeID getFilmSizeID() {
		return filmSizeID;
	}

	public void setFilmSizeID(FilmSizeID filmSizeID) {
		this.filmSizeID = filmSizeID;
	}

	public Integer getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(Integer itemNumber) {
		this.itemNumber = itemNumber;
	}

	public Integer getMaxDensity() {
		return maxDensity;
	}

	public void setMaxDensity(Integer maxDensity) {
		this.maxDensity = maxDensity;
	}

	public MediumType getMediumType() {
		return mediumType;
	}

	public void setMediumType(MediumType mediumType) {
		this.mediumType = mediumType;
	}

	public Integer getMinDensity() {
		return minDensity;
	}

	public void setMinDensity(Integer minDensity) {
		this.minDensity = minDensity;
	}
	
	/**
	 * Prefers the display name; otherwise it joins the DICOM forms of film size and medium type
	 * with a hyphen.
	 */
	@Override
	public String toString() {
		if (name != null) {
			return name;
		}
		else {return filmSizeID.dicom() + "-" + mediumType.dicom();}
	}
}
