/*
 * Carries the film session presentation values (copy count, print priority, medium type, film
 * destination, session label, memory allocation and owner ID) and converts them to and from a
 * dcm4che Attributes dataset. The three enumerated values are parsed from their string attributes
 * through each type's get lookup on read, and are passed as objects to set on write. readFrom
 * overwrites all seven fields, updateFrom only those whose tag ds contains, and writeTo writes all
 * seven as optional attributes. isValid and containsModule return true for any input.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmDestination;
import com.renvorio.pacs.listtext.dicomobject.type.print.MediumType;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrintPriority;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class BasicFilmSessionPresentationModule extends AbstractModule {

	private Integer numberOfCopies;
	private PrintPriority printPriority;
	private MediumType mediumType;
	private FilmDestination filmDestination;
	private String filmSessionLabel;
	private String ownerID;
	private Integer memoryAllocation;

	public BasicFilmSessionPresentationModule() {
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
		// Every field is assigned without a tag check, so a tag missing from ds replaces any
		// earlier value with whatever getInteger, getString or the lookup yields for an absent
		// attribute.
		numberOfCopies = getInteger(ds, Tag.NumberOfCopies);
		printPriority = PrintPriority.get(getString(ds, Tag.PrintPriority));
		mediumType = MediumType.get(getString(ds, Tag.MediumType));
		filmDestination = FilmDestination.get(getString(ds, Tag.FilmDestination));
		filmSessionLabel = getString(ds, Tag.FilmSessionLabel);
		memoryAllocation = getInteger(ds, Tag.MemoryAllocation);
		ownerID = getString(ds, Tag.OwnerID);
	}

	/**
	 * Merges a partial dataset: each field changes only when ds contains its tag. For example, a
	 * dataset holding just NumberOfCopies alters numberOfCopies and leaves the other six fields as
	 * they were.
	 */
	public void updateFrom(Attributes ds) {
		if (ds.contains(Tag.NumberOfCopies))
			numberOfCopies = getInteger(ds, Tag.NumberOfCopies);
		if (ds.contains(Tag.PrintPriority))
			printPriority = PrintPriority.get(getString(ds, Tag.PrintPriority));
		if (ds.contains(Tag.MediumType))
			mediumType = MediumType.get(getString(ds, Tag.MediumType));
		if (ds.contains(Tag.FilmDestination))
			filmDestination = FilmDestination.get(getString(ds, Tag.FilmDestination));
		if (ds.contains(Tag.FilmSessionLabel))
			filmSessionLabel = getString(ds, Tag.FilmSessionLabel);
		if (ds.contains(Tag.MemoryAllocation))
			memoryAllocation = getInteger(ds, Tag.MemoryAllocation);
		if (ds.contains(Tag.OwnerID))
			ownerID = getString(ds, Tag.OwnerID);
	}

	/**
	 * Each field goes out under the same tag readFrom takes it from, all as optional.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(numberOfCopies, ds, Tag.NumberOfCopies, Type.Optional);
		set(printPriority, ds, Tag.PrintPriority, Type.Optional);
		set(mediumType, ds, Tag.MediumType, Type.Optional);
		set(filmDestination, ds, Tag.FilmDestination, Type.Optional);
		set(filmSessionLabel, ds, Tag.FilmSessionLabel, Type.Optional);
		set(memoryAllocation, ds, Tag.MemoryAllocation, Type.Optional);
		set(ownerID, ds, Tag.OwnerID, Type.Optional);
	}

	public FilmDestination getFilmDestination() {
		return filmDestination;
	}

	public void setFilmDestination(FilmDestination filmDestination) {
		this.filmDestination = filmDestination;
	}

	public String getFilmSessionLabel() {
		return filmSessionLabel;
	}

	public void setFilmSessionLabel(String filmSessionLabel) {
		this.filmSessionLabel = filmSessionLabel;
	}

	public MediumType getMediumType() {
		return mediumType;
	}

	public void setMediumType(MediumType mediumType) {
		this.mediumType = mediumType;
	}

	public Integer getMemoryAllocation() {
		return memoryAllocation;
	}

	public void setMemoryAllocation(Integer memoryAllocation) {
		this.memoryAllocation = memoryAllocation;
	}

	public Integer getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setNumberOfCopies(Integer numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public PrintPriority getPrintPriority() {
		return printPriority;
	}

	public void setPrintPriority(PrintPriority printPriority) {
		this.printPriority = printPriority;
	}

}
