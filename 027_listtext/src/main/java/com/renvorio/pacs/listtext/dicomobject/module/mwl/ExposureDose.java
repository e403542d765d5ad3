/*
 * Holds the exposure and dose values of one exposure record: radiation mode, kVp, tube current,
 * exposure time, filter type and material, and a dose comment. The private constructor reads them
 * from one dataset and toDataset writes each back as an optional attribute. createList builds one
 * instance per sequence item. Boxed number types let each numeric field be null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ExposureDose extends AbstractDatasetSource {

	/**
	 * Double because the kVp attribute is a decimal string and can carry a fraction, for example
	 * 120.5.
	 */
	private Double kvp;
	private RadiationMode radiationMode;
	/**
	 * Current in microamperes, matching the XRayTubeCurrentInuA tag it is read from and written
	 * to.
	 */
	private Integer xRayTubeCurrent_uA;
	private Integer exposureTime;

	private String filterType;
	private String filterMaterial;
	private String commentsOnRadiationDose;

	public ExposureDose() {
	}

	private ExposureDose(Attributes ds) {
		// The mode arrives as a string, and RadiationMode.get maps it to a RadiationMode value.
		// The other fields are stored as read.
		radiationMode = RadiationMode.get(getString(ds, Tag.RadiationMode));
		kvp = getDouble(ds, Tag.KVP);
		xRayTubeCurrent_uA = getInteger(ds, Tag.XRayTubeCurrentInuA);
		exposureTime = getInteger(ds, Tag.ExposureTime);
		filterType = getString(ds, Tag.FilterType);
		filterMaterial = getString(ds, Tag.FilterMaterial);
		commentsOnRadiationDose = getString(ds, Tag.CommentsOnRadiationDose);
	}

	@Override
	public Attributes toDataset() {
		// Each value goes back to the tag it was read from, so the write order, which differs from
		// the field order, does not change which attribute holds what.
		Attributes ds = new Attributes();

		set(radiationMode, ds, Tag.RadiationMode, Type.Optional);
		set(kvp, ds, Tag.KVP, Type.Optional);
		set(xRayTubeCurrent_uA, ds, Tag.XRayTubeCurrentInuA, Type.Optional);
		set(exposureTime, ds, Tag.ExposureTime, Type.Optional);
		set(filterType, ds, Tag.FilterType, Type.Optional);
		set(filterMaterial, ds, Tag.FilterMaterial, Type.Optional);
		set(commentsOnRadiationDose, ds, Tag.CommentsOnRadiationDose, Type.Optional);
		return ds;
	}

	public static ExposureDose create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		return new ExposureDose(ds);
	}
	
	/**
	 * A null ds throws here. Each sequence item becomes one ExposureDose, and create returns null
	 * only for a null item, which is then skipped. So a sequence of two items gives a list of two.
	 */
	public static List<ExposureDose> createList(Attributes ds, int tag) {
		List<ExposureDose> l = new ArrayList<>();
		Sequence de = ds.getSequence(tag);
		if (de == null) {
			return l;
		}
		for (int i = 0; i < de.size(); i++) {
			ExposureDose e = ExposureDose.create(de.get(i));
			if (e != null) {
				l.add(e);
			}
		}
		return l;

	}

	public String getCommentsOnRadiationDose() {
		return commentsOnRadiationDose;
	}

	public void setCommentsOnRadiationDose(String commentsOnRadiationDose) {
		this.commentsOnRadiationDose = commentsOnRadiationDose;
	}

	public Integer getExposureTime() {
		return exposureTime;
	}

	public void setExposureTime(Integer exposureTime) {
		this.exposureTime = exposureTime;
	}

	public String getFilterMaterial() {
		return filterMaterial;
	}

	public void setFilterMaterial(String filterMaterial) {
		this.filterMaterial = filterMaterial;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public Double getKvp() {
		return kvp;
	}

	public void setKvp(Double kvp) {
		this.kvp = kvp;
	}

	public RadiationMode getRadiationMode() {
		return radiationMode;
	}

	public void setRadiationMode(RadiationMode radiationMode) {
		this.radiationMode = radiationMode;
	}

	public Integer getXRayTubeCurrent_uA() {
		return xRayTubeCurrent_uA;
	}

	/**
	 * The parameter name drops the leading x, but it sets the same microampere field that the
	 * getter returns.
	 */
	public void setXRayTubeCurrent_uA(Integer rayTubeCurrent_uA) {
		xRayTubeCurrent_uA = rayTubeCurrent_uA;
	}

}
