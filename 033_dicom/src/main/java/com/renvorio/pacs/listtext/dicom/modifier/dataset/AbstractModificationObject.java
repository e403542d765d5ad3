/*
 * Builds the dataset that a modification object sends via C-STORE. The constructor fixes a new SOP
 * Instance UID, implicit VR little endian and the modifying-system text. Callers record values per
 * tag with putModification. toDataset writes the fixed header fields, then every recorded value,
 * each through putValue, which takes the VR from the dictionary and picks a setter by the value's
 * Java type. Subclasses call super.toDataset() and then add the UID of the modified study, series
 * or instance.
 */
package com.renvorio.pacs.listtext.dicom.modifier.dataset;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.SpecificCharacterSet;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.Value;
import org.dcm4che3.util.UIDUtils;

/**
 * Base class of a modification object for instance, series or study level.
 */
public abstract class AbstractModificationObject implements IModificationObject {

	/**
	 * Shared by every instance of every subclass, so all modification objects report the same SOP
	 * class.
	 */
	private final static String cuid = "1.2.40.0.13.1.3.1.2.3.1.1";
	
	private final String iuid;
	private final String tsuid;
	private final SpecificCharacterSet specCharset;
	private final QueryRetrieveLevel qrLevel;
	private final ReasonForModification reasonForModification;
	private final String modifyingSystem;
	/**
	 * Created lazily on the first putModification; while null, getModification returns null and
	 * toDataset writes only the header fields.
	 */
	private HashMap<Integer,Object> modificationValues;

	protected AbstractModificationObject(SpecificCharacterSet specCharset, QueryRetrieveLevel qrLevel, ReasonForModification reasonForModification) {
		this.specCharset = specCharset;
		this.qrLevel = qrLevel;
		this.reasonForModification = reasonForModification;
		// A fresh UID per object, so each stored modification object is a separate instance.
		this.iuid = UIDUtils.createUID();
		this.tsuid = UID.ImplicitVRLittleEndian;
		// Read once here from product name and version, so later product changes do not affect an
		// existing object.
		this.modifyingSystem = getModifyingSystemImpl();
	}
	
	@Override
	public String getSOPClassUID() {
		return cuid;
	}

	@Override
	public String getSOPInstanceUID() {
		return iuid;
	}

	@Override
	public String getTransferSyntaxUID() {
		return tsuid;
	}

	@Override
	public SpecificCharacterSet getSpecificCharacterSet() {
		return specCharset;
	}

	@Override
	public QueryRetrieveLevel getQueryRetrieveLevel() {
		return qrLevel;
	}

	@Override
	public String getModifyingSystem() {
		return modifyingSystem;
	}

	@Override
	public ReasonForModification getReasonForModification() {
		return reasonForModification;
	}

	@Override
	public void putModification(int tag, Object value) {
		if (modificationValues == null)
			modificationValues = new HashMap<Integer,Object>();
		// Null becomes Value.NULL so toDataset writes the tag as an empty element instead of
		// removing it.
		if (value == null)
			value = Value.NULL;
		modificationValues.put(tag, value);
	}
	
	@Override
	public Object getModification(int tag) {
		if (modificationValues != null)
			return modificationValues.get(tag);
		return null;
	}

	@Override
	public Attributes toDataset() {
		Attributes dataset = new Attributes();
		putValue(tsuid, Tag.TransferSyntaxUID, dataset);
		putValue(specCharset, Tag.SpecificCharacterSet, dataset);
		putValue(qrLevel.dicom(),Tag.QueryRetrieveLevel,dataset);
		putValue(reasonForModification.name(),Tag.ReasonForTheAttributeModification,dataset);
		putValue(modifyingSystem,Tag.ModifyingSystem,dataset);
		if (modificationValues != null) {
			// Recorded values are written after the header fields, so a modification on one of
			// those tags replaces the header value.
			for (Map.Entry<Integer, Object> entry : modificationValues.entrySet()) {
				putValue(entry.getValue(),entry.getKey().intValue(),dataset);
			}
		}
		return dataset;
	}
	
	private String getModifyingSystemImpl() {
		return ""+Product.getProductName()+" "+Product.getVersionString();
	}
	
    protected static void putValue(Object value, int tag, Attributes dataset) {
        // With Tag.SeriesNumber and Integer 5, the dictionary VR IS is looked up and setInt stores
        // 5 under it.
        VR vr = ElementDictionary.vrOf(tag, null);
        if (value == null)
            dataset.remove(tag);
        else if (value == Value.NULL)
        	dataset.setNull(tag,vr);
        else if (value instanceof String)
        	dataset.setString(tag, vr, (String)value);
        else if (value instanceof Date)
        	dataset.setDate(tag, vr, (Date)value);
        else if (value instanceof Integer)
        	dataset.setInt(tag, vr, (Integer)value);
        else if (value instanceof Float)
        	dataset.setFloat(tag, vr, (Float)value);
        else if (value instanceof Double)
        	dataset.setDouble(tag, vr, (Double)value);
        else if (value instanceof PersonName)
        	dataset.setString(tag, vr, ((PersonName)value).toString());
    }
	
}
