/*
 * Carries the radiation dose attributes of a DICOM dataset as typed fields. readFrom fills every
 * field from the dataset through the inherited getString, getInteger, getDouble and getIntegers
 * helpers and the Code and ExposureDose factories. writeTo sends the same fields back under the
 * same tags, each flagged Optional. Getters and setters sit between the two, so a caller can read
 * a dataset, change values and write them out again. A field added here needs a matching line in
 * both readFrom and writeTo with the same tag, or it will be read but never written, or the
 * reverse.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import static com.renvorio.pacs.data.shared.data.DatasetAccessor.Type.Optional;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class RadiationDoseModule extends AbstractModule {
	
    private Code anatomicStructureSpaceOrRegion;
    private Integer totalTimeOfFluoruscopy;
    private Integer totalNumberOfExposures;
    private Double distanceSourceToDetector;
    private Double distanceSourceToEntrance;
    /**
     * Two entrance dose values are kept apart: this Integer from Entrance Dose and the Double
     * below from Entrance Dose in mGy. Neither is derived from the other, and each is read and
     * written on its own.
     */
    private Integer entranceDose;
    private Double entranceDose_mGy;
    /**
     * Held as the int array that getIntegers returns. The setter and getter pass the array
     * reference itself, so changes a caller makes to it show up in what writeTo writes.
     */
    private int[] exposedArea;
    private Double imageAndFluoroscopyAreaDoseProduct;
    private String commentsOnRadiationDose;
    /**
     * Starts as an empty list so exposureDoses() works before readFrom, which replaces it with the
     * list built by ExposureDose.createList. Entries a caller adds to the returned list are what
     * writeTo writes.
     */
    private List<ExposureDose> exposureDose = new ArrayList<>();
	
	public RadiationDoseModule() {
		super( null );
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#containsModule(org.dcm4che3.data.Attributes)
	 */
	@Override
	public boolean containsModule( Attributes ds ) {
		// Returns true for any dataset, so this module is reported present even when none of its
		// tags occur.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#isValid()
	 */
	@Override
	public boolean isValid() {
		// No field is checked, so an instance whose values are all null still reports valid.
		return true;
	}

	
	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#readFrom(org.dcm4che3.data.Attributes)
	 */
	@Override
	public void readFrom( Attributes ds ) {
		// (0008,2229) Anatomic Structure, Space or Region Sequence
		this.anatomicStructureSpaceOrRegion = Code.create( ds, Tag.AnatomicStructureSpaceOrRegionSequence );
		this.totalTimeOfFluoruscopy = getInteger( ds, Tag.TotalTimeOfFluoroscopy );
		this.totalNumberOfExposures = getInteger( ds, Tag.TotalNumberOfExposures );
		this.distanceSourceToDetector = getDouble( ds, Tag.DistanceSourceToDetector );
		this.distanceSourceToEntrance = getDouble( ds, Tag.DistanceSourceToEntrance );
		this.entranceDose = getInteger( ds, Tag.EntranceDose );
		// (0040,8302) Entrance Dose in mGy
		this.entranceDose_mGy = getDouble( ds, Tag.EntranceDoseInmGy );
		this.exposedArea = getIntegers( ds, Tag.ExposedArea );
		this.imageAndFluoroscopyAreaDoseProduct = getDouble( ds, Tag.ImageAndFluoroscopyAreaDoseProduct );
		this.commentsOnRadiationDose = getString( ds, Tag.CommentsOnRadiationDose );
		// This replaces the list object, so a list obtained earlier from exposureDoses() no longer
		// belongs to this module.
		this.exposureDose = ExposureDose.createList( ds, Tag.ExposureDoseSequence );
	}

	
	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#writeTo(org.dcm4che3.data.Attributes)
	 */
	@Override
	public void writeTo( Attributes ds ) {
		set( this.anatomicStructureSpaceOrRegion, ds, Tag.AnatomicStructureSpaceOrRegionSequence, Optional );
		set( this.totalTimeOfFluoruscopy, ds, Tag.TotalTimeOfFluoroscopy, Optional );
		set( this.totalNumberOfExposures, ds, Tag.TotalNumberOfExposures, Optional );
		set( this.distanceSourceToDetector, ds, Tag.DistanceSourceToDetector, Optional );
		set( this.distanceSourceToEntrance, ds, Tag.DistanceSourceToEntrance, Optional );
		set( this.entranceDose, ds, Tag.EntranceDose, Optional );
		set( this.entranceDose_mGy, ds, Tag.EntranceDoseInmGy, Optional );
		set( this.exposedArea, ds, Tag.ExposedArea, Optional );
		set( this.imageAndFluoroscopyAreaDoseProduct, ds, Tag.ImageAndFluoroscopyAreaDoseProduct, Optional );
		set( this.commentsOnRadiationDose, ds, Tag.CommentsOnRadiationDose, Optional );
		set( this.exposureDose, ds, Tag.ExposureDoseSequence, Optional );
	}

	public Code getAnatomicStructureSpaceOrRegion() {
		return this.anatomicStructureSpaceOrRegion;
	}

	public void setAnatomicStructureSpaceOrRegion(Code anatomicStructureSpaceOrRegion) {
		this.anatomicStructureSpaceOrRegion = anatomicStructureSpaceOrRegion;
	}


	public String getCommentsOnRadiationDose() {
		return commentsOnRadiationDose;
	}

	public void setCommentsOnRadiationDose(String commentsOnRadiationDose) {
		this.commentsOnRadiationDose = commentsOnRadiationDose;
	}

	public Double getDistanceSourceToDetector() {
		return distanceSourceToDetector;
	}

	public void setDistanceSourceToDetector(Double distanceSourceToDetector) {
		this.distanceSourceToDetector = distanceSourceToDetector;
	}

	public Double getDistanceSourceToEntrance() {
		return distanceSourceToEntrance;
	}

	public void setDistanceSourceToEntrance(Double distanceSourceToEntrance) {
		this.distanceSourceToEntrance = distanceSourceToEntrance;
	}

	public Integer getEntranceDose() {
		return entranceDose;
	}

	public void setEntranceDose(Integer entranceDose) {
		this.entranceDose = entranceDose;
	}

	public Double getEntranceDose_mGy() {
		return entranceDose_mGy;
	}

	public void setEntranceDose_mGy(Double entranceDose_mGy) {
		this.entranceDose_mGy = entranceDose_mGy;
	}

	/**
	 * Returns the stored array, not a copy, so edits through it change this module.
	 */
	public int[] getExposedArea() {
		return exposedArea;
	}

	public void setExposedArea(int[] exposedArea) {
		this.exposedArea = exposedArea;
	}

	public List<ExposureDose> exposureDoses() {
		return this.exposureDose;
	}

	public Double getImageAndFluoroscopyAreaDoseProduct() {
		return imageAndFluoroscopyAreaDoseProduct;
	}

	public void setImageAndFluoroscopyAreaDoseProduct(
			Double imageAndFluoroscopyAreaDoseProduct) {
		this.imageAndFluoroscopyAreaDoseProduct = imageAndFluoroscopyAreaDoseProduct;
	}

	public Integer getTotalNumberOfExposures() {
		return totalNumberOfExposures;
	}

	public void setTotalNumberOfExposures(Integer totalNumberOfExposures) {
		this.totalNumberOfExposures = totalNumberOfExposures;
	}

	public Integer getTotalTimeOfFluoruscopy() {
		return totalTimeOfFluoruscopy;
	}

	public void setTotalTimeOfFluoruscopy(Integer totalTimeOfFluoruscopy) {
		this.totalTimeOfFluoruscopy = totalTimeOfFluoruscopy;
	}

}
