/*
 * Maps the billing and material management attributes of a worklist dataset to three lists and
 * back. readFrom rebuilds each list from its sequence: procedure steps as Code items, film use as
 * FilmConsumption and supplies as BillingItem. writeTo puts each list back under the same tag as a
 * Type.Optional sequence. containsModule accepts any dataset, so this module is always treated as
 * present.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class BillingAndMaterialManagementCodeModule extends AbstractModule {

	private List<Code> billingProcedureSteps;
	/**
	 * FilmConsumption.createList always returns a list for a non-null dataset, so after readFrom
	 * this is empty rather than null when the sequence is absent. The supplies list below works
	 * the same way.
	 */
	private List<FilmConsumption> filmConsumption;
	private List<BillingItem> billingSuppliesAndDevices;

	public BillingAndMaterialManagementCodeModule() {
		super(null);
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		billingProcedureSteps = Code.createList(ds, Tag.BillingProcedureStepSequence);
		filmConsumption = FilmConsumption.createList(ds, Tag.FilmConsumptionSequence);
		billingSuppliesAndDevices = BillingItem.createList(ds, Tag.BillingSuppliesAndDevicesSequence);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(billingProcedureSteps, ds, Tag.BillingProcedureStepSequence, Type.Optional);
		set(filmConsumption, ds, Tag.FilmConsumptionSequence, Type.Optional);
		set(billingSuppliesAndDevices, ds, Tag.BillingSuppliesAndDevicesSequence, Type.Optional);
	}

	/**
	 * Returns the stored list itself, so items added through it are written by writeTo. Before
	 * readFrom it is null.
	 */
	public List<Code> billingProcedureSteps() {
		return billingProcedureSteps;
	}

	public List<FilmConsumption> filmConsumption() {
		return filmConsumption;
	}

	public List<BillingItem> billingSuppliesAndDevices() {
		return billingSuppliesAndDevices;
	}

}
