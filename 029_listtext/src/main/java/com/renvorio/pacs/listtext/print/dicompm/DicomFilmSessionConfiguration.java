/*
 * Mutable holder for film-session print settings, read through the IMapperFilmSessionConfiguration
 * getters. A few fields have defaults: one copy, gray print color, and both boolean flags false,
 * while priority, medium, destination, label, owner and memory allocation start as null. Setters
 * store values as given, so a null passed in replaces a default.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.listtext.dicomobject.type.print.FilmDestination;
import com.renvorio.pacs.listtext.dicomobject.type.print.MediumType;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrintPriority;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.mapper.IMapperFilmSessionConfiguration;

public class DicomFilmSessionConfiguration implements IMapperFilmSessionConfiguration {

	/**
	 * Defaults to one copy; being an Integer it can still be set to null.
	 */
	private Integer numberOfCopies = 1;
	/**
	 * Null until set, meaning no priority has been chosen.
	 */
	private PrintPriority printPriority = null;
	private MediumType mediumType;
	private FilmDestination filmDestination;
	private String filmSessionLabel;
	private String ownerID;
	private Integer memoryAllocation;
	/**
	 * Gray unless setPrintColor replaces it.
	 */
	private PrintColor printColor = PrintColor.Gray;
	private boolean useProposedStudySequence=false;
	/**
	 * Defaults to false as an unset Java boolean field.
	 */
	private boolean createPresentationLUT;

	public FilmDestination getFilmDestination() {
		return this.filmDestination;
	}

	public void setFilmDestination(FilmDestination filmDestination) {
		this.filmDestination = filmDestination;
	}

	public String getFilmSessionLabel() {
		return this.filmSessionLabel;
	}

	public void setFilmSessionLabel(String filmSessionLabel) {
		this.filmSessionLabel = filmSessionLabel;
	}

	public MediumType getMediumType() {
		return this.mediumType;
	}

	public boolean isCreatePresentationLUT() {
		return createPresentationLUT;
	}

	/**
	 * The parameter name differs from the field, but the value is stored directly in
	 * createPresentationLUT.
	 */
	public void setCreatePresentationLUT(boolean addImageBoxPresentationLUT) {
		this.createPresentationLUT = addImageBoxPresentationLUT;
	}

	public void setMediumType(MediumType mediumType) {
		this.mediumType = mediumType;
	}

	public Integer getMemoryAllocation() {
		return this.memoryAllocation;
	}

	public void setMemoryAllocation(Integer memoryAllocation) {
		this.memoryAllocation = memoryAllocation;
	}

	public Integer getNumberOfCopies() {
		return this.numberOfCopies;
	}

	public void setNumberOfCopies(Integer numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	public String getOwnerID() {
		return this.ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public void setUseProposedStudySequence(boolean use) {
		this.useProposedStudySequence = use;
	}

	public PrintPriority getPrintPriority() {
		return printPriority;
	}

	public void setPrintPriority(PrintPriority printPriority) {
		this.printPriority = printPriority;
	}

	public void setPrintColor(PrintColor pc) {
		this.printColor = pc;
	}

	public PrintColor getPrintColor() {
		return printColor;
	}

	/**
	 * Reads the flag written by setUseProposedStudySequence; unlike isCreatePresentationLUT it
	 * uses a get prefix.
	 */
	public boolean getUseProposedStudySequence() {
		return this.useProposedStudySequence;
	}
}
