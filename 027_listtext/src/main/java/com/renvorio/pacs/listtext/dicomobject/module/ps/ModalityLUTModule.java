/*
 * Adapts a single ModalityLUT to the object-level module interface and to
 * IRescaleSlopeInterceptProvider. readFrom replaces the held LUT with the result of
 * ModalityLUT.create, writeTo passes it to the inherited set, and every rescale getter and setter
 * delegates to it.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.lut.IRescaleSlopeInterceptProvider;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;

public class ModalityLUTModule extends AbstractModule implements IRescaleSlopeInterceptProvider {

	private ModalityLUT modalityLUT;

	public ModalityLUTModule() {
		super(Level.Object);
	}

	public ModalityLUTModule(ModalityLUT modalityLUT) {
		super(Level.Object);
		this.modalityLUT = modalityLUT;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// && binds tighter than ||, so the test is tag 2633728 alone, or both tags 2625618 and
		// 2625619.
		return ds.contains(2633728) || ds.contains(2625618) && ds.contains(2625619);
	}

	@Override
	public void readFrom(Attributes ds) {
		// Can leave the field null even when containsModule was true, since create needs values
		// and not just tags, and it rejects unreadable or oversized tables.
		modalityLUT = ModalityLUT.create(ds);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(modalityLUT, ds);
	}

	public ModalityLUT getModalityLUT() {
		return modalityLUT;
	}

	public void setModalityLUT(ModalityLUT modalityLUT) {
		this.modalityLUT = modalityLUT;
	}

	@Override
	public Double getRescaleIntercept() {
		// Without a held LUT, the getters return null.
		if(modalityLUT == null) {
			return null;
		}
		return modalityLUT.getRescaleIntercept();
	}

	@Override
	public Double getRescaleSlope() {
		if(modalityLUT == null) {
			return null;
		}
		return modalityLUT.getRescaleSlope();
	}

	@Override
	public RescaleType getRescaleType() {
		if(modalityLUT == null) {
			return null;
		}
		return modalityLUT.getRescaleType();
	}

	@Override
	public void setRescaleIntercept(Double rescaleIntercept) {
		// Setters create an empty ModalityLUT on first use, so setting one value on a fresh module
		// leaves the other two null.
		if(modalityLUT == null) {
			modalityLUT = new ModalityLUT();
		}
		modalityLUT.setRescaleIntercept(rescaleIntercept);
	}

	@Override
	public void setRescaleSlope(Double rescaleSlope) {
		if(modalityLUT == null) {
			modalityLUT = new ModalityLUT();
		}
		modalityLUT.setRescaleSlope(rescaleSlope);
	}

	@Override
	public void setRescaleType(RescaleType rescaleType) {
		if(modalityLUT == null) {
			modalityLUT = new ModalityLUT();
		}
		modalityLUT.setRescaleType(rescaleType);
	}

	@Override
	public boolean hasSlopeIntercept() {
		if(modalityLUT == null) {
			return false;
		}
		return modalityLUT.hasSlopeIntercept();
	}

}
