/*
 * Maps a single series-level string attribute, stored under tag 0x00120060, between a dcm4che
 * Attributes dataset and one field. readFrom copies the value in, writeTo copies it back out under
 * the same tag, and the getter exposes it between those calls.
 */
package com.renvorio.pacs.listtext.dicomobject.module.series;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;

public class ClinicalTrialSeriesModule extends AbstractModule {

    private String clinicalTrialCoordinatingCenterName;

    public ClinicalTrialSeriesModule() {
        super( Level.Series );
    }

    @Override
    public boolean isValid() {
	return true;
    }

    @Override
    public boolean containsModule(Attributes ds) {
        // The module counts as present when this one tag is in the dataset; no other attribute is
        // looked at.
        return ds.contains( 0x00120060 );
    }

    @Override
    public void readFrom(Attributes ds) {
        this.clinicalTrialCoordinatingCenterName = getString( ds, 0x00120060 );
    }

    @Override
    public void writeTo(Attributes ds) {
        set( this.clinicalTrialCoordinatingCenterName, ds, 0x00120060, Type.MandatoryOrEmpty );
    }

    public String getClinicalTrialCoordinatingCenterName() {
        return clinicalTrialCoordinatingCenterName;
    }
}
