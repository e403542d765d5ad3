/*
 * Holds modality rescale values, either a rescale slope, intercept and type or a modality lookup
 * table, and serves them through IRescaleSlopeInterceptProvider. create reads them from a dataset
 * and prefers the rescale pair; toDataset writes the table when one is set and the three rescale
 * values otherwise. equals follows the same split, and the second constructor copies the rescale
 * values of any provider.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.lut.IRescaleSlopeInterceptProvider;
import com.renvorio.pacs.logging.ALogger;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ModalityLUT extends AbstractDatasetSource implements IRescaleSlopeInterceptProvider {

	private static final ALogger log = ALogger.getLogger(ModalityLUT.class);

	private ModalityLookupTable modalityLookupTable;
	private RescaleType rescaleType;
	private Double rescaleIntercept;
	private Double rescaleSlope;

	public ModalityLUT() {
	}

	/**
	 * Copies the three rescale values from the provider; no lookup table is taken over.
	 */
	public ModalityLUT(IRescaleSlopeInterceptProvider provider) {
		this.rescaleIntercept = provider.getRescaleIntercept();
		this.rescaleSlope = provider.getRescaleSlope();
		this.rescaleType = provider.getRescaleType();
	}

	public static ModalityLUT create(Attributes ds) {
		if(ds == null) {
			return null;
		}
		// Both tags 2625618 and 2625619 must have values; when they do, this branch wins and any
		// modality LUT sequence in the same dataset is not read.
		if(ds.containsValue(2625618) && ds.containsValue(2625619)) {
			ModalityLUT modalityLUT = new ModalityLUT();
			try {
				modalityLUT.rescaleIntercept = ds.getDouble(2625618, 0.0);
				modalityLUT.rescaleSlope = ds.getDouble(2625619, 1.0);
				modalityLUT.rescaleType = RescaleType.get(ds.getString(2625620));
				return modalityLUT;
			} catch(Exception e) {
				log.error("Could not parse Modality LUT", e);
				return null;
			}
		}
		if (ds.contains(Tag.ModalityLUTSequence)) {
			String sopClass = ds.getString(Tag.SOPClassUID);
			// the modality LUT sequence is ignored for these SOP classes
			if("1.2.840.10008.5.1.4.1.1.12.1".equals(sopClass)
					|| "1.2.840.10008.5.1.4.1.1.12.2".equals(sopClass)
					|| "1.2.840.10008.5.1.4.1.1.12.3".equals(sopClass)) {
				return null;
			}
			ModalityLUT modalityLUT = new ModalityLUT();
			try {
				// getNestedDataset takes the first sequence item; if ModalityLookupTable.create
				// gives null, the descriptor access below throws and the catch returns null.
				modalityLUT.modalityLookupTable = ModalityLookupTable.create(ds.getNestedDataset(Tag.ModalityLUTSequence));
				modalityLUT.rescaleType = RescaleType.get(ds.getString(Tag.RescaleType));
				int bitsStored = ds.getInt(Tag.BitsStored, 16);
				// Bits stored defaults to 16, and the first LUT descriptor value must not exceed
				// 2^bitsStored; with 12 bits stored the limit is 4096, so 4096 passes and 4097 is
				// rejected.
				if (modalityLUT.modalityLookupTable.lutDescriptor[0] <= (1 << bitsStored)) {
					return modalityLUT;
				} else {
					log.error("Incorrect modality LUT");
					return null;
				}
			} catch (Exception e) {
				log.error("Could not parse Modality LUT", e);
				return null;
			}
		}
		return null;
	}

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		// The table and the rescale values are never written together; with a table set, slope,
		// intercept and type are left out.
		if(modalityLookupTable != null) {
			set(modalityLookupTable, ds, Tag.ModalityLUTSequence, DatasetAccessor.Type.Mandatory);
		} else {
			set(rescaleIntercept, ds, Tag.RescaleIntercept, DatasetAccessor.Type.Mandatory);
			set(rescaleSlope, ds, Tag.RescaleSlope, DatasetAccessor.Type.Mandatory);
			set(rescaleType, ds, Tag.RescaleType, DatasetAccessor.Type.Mandatory);
		}
		return ds;
	}

	public ModalityLookupTable getModalityLookupTable() {
		return modalityLookupTable;
	}

	@Override
	public Double getRescaleIntercept() {
		return rescaleIntercept;
	}

	@Override
	public Double getRescaleSlope() {
		return rescaleSlope;
	}

	@Override
	public RescaleType getRescaleType() {
		return rescaleType;
	}

	public void setModalityLookupTable(ModalityLookupTable modalityLookupTable) {
		this.modalityLookupTable = modalityLookupTable;
	}

	@Override
	public void setRescaleIntercept(Double rescaleIntercept) {
		this.rescaleIntercept = rescaleIntercept;
	}

	@Override
	public void setRescaleSlope(Double rescaleSlope) {
		this.rescaleSlope = rescaleSlope;
	}

	@Override
	public void setRescaleType(RescaleType rescaleType) {
		this.rescaleType = rescaleType;
	}

	@Override
	public boolean hasSlopeIntercept() {
		// True only when both slope and intercept are set; the type does not count.
		return rescaleSlope != null && rescaleIntercept != null;
	}

	@Override
	public boolean equals(Object other) {
		if(other == null) {
			return false;
		}
		if(!(other instanceof ModalityLUT)) {
			return false;
		}
		ModalityLUT otherLUT = (ModalityLUT) other;

		// With a table on this object, only the tables are compared and the rescale values are
		// ignored; otherwise each rescale field must match, with null matching only null.
		if (modalityLookupTable != null) {
			return modalityLookupTable.equals(otherLUT.modalityLookupTable);
		} else {
			if(rescaleIntercept != null) {
				if(!rescaleIntercept.equals(otherLUT.rescaleIntercept)) {
					return false;
				}
			} else if(otherLUT.rescaleIntercept != null) {
				return false;
			}
			if(rescaleSlope != null) {
				if(!rescaleSlope.equals(otherLUT.rescaleSlope)) {
					return false;
				}
			} else if(otherLUT.rescaleSlope != null) {
				return false;
			}
			if(rescaleType != null) {
				if(!rescaleType.equals(otherLUT.rescaleType)) {
					return false;
				}
			} else if(otherLUT.rescaleType != null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

}
