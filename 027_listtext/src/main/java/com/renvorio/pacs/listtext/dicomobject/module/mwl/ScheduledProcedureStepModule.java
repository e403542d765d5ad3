/*
 * Wraps the Scheduled Procedure Step Sequence. containsModule tests for that tag, readFrom builds
 * the step list with ScheduledProcedureStep.createList, and writeTo passes the list back under the
 * same tag flagged Mandatory.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import static com.renvorio.pacs.data.shared.data.DatasetAccessor.Type.Mandatory;

import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ScheduledProcedureStepModule extends AbstractModule {
    /**
     * Null until readFrom runs. Afterwards it holds createList's result, which is an empty list
     * rather than null when no items are read.
     */
    private List<ScheduledProcedureStep> scheduledProcedureSteps;

	public ScheduledProcedureStepModule() {
		super( null );
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#containsModule(org.dcm4che3.data.Attributes)
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		// Tag presence alone decides, even if the sequence holds no items.
		return ds.contains( Tag.ScheduledProcedureStepSequence );
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#isValid()
	 */
	@Override
	public boolean isValid() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#readFrom(org.dcm4che3.data.Attributes)
	 */
	@Override
	public void readFrom(Attributes ds) {
		this.scheduledProcedureSteps = ScheduledProcedureStep.createList( ds, Tag.ScheduledProcedureStepSequence );
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.AbstractModule#writeTo(org.dcm4che3.data.Attributes)
	 */
	@Override
	public void writeTo( Attributes ds) {
		set( scheduledProcedureSteps, ds, Tag.ScheduledProcedureStepSequence, Mandatory );
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ScheduledProcedureStep> scheduledProcedureSteps() {
		return this.scheduledProcedureSteps;
	}
}
