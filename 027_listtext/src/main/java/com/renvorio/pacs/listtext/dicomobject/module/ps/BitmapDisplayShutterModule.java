/*
 * Object-level module for a bitmap display shutter, covering the shutter shape list, overlay
 * group, presentation value and CIELab colour. It reports itself as a specialization of
 * DisplayShutterModule and is detected only when both the shape tag and the overlay group tag are
 * present. readFrom fills the fields from a dataset. writeTo writes the shape, overlay group and
 * presentation value as Mandatory and the colour as Optional.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class BitmapDisplayShutterModule extends AbstractModule  {
    /**
     * Starts as an empty list, so shutterShapes() does not return null before readFrom runs.
     */
    private List<ShutterShape> shutterShape = new ArrayList<ShutterShape>();
    private Integer shutterOverlayGroup;
    private Integer shutterPresentationValue;
    private int[] shutterPresentationColorCIELabValue;

    public BitmapDisplayShutterModule() {
        super(Level.Object);
    }
	@Override
	public Class<? extends IModule>[] specializationOf() {
		// Java cannot create a generic array directly, so a raw array is created and the unchecked
		// warning is suppressed.
		@SuppressWarnings("unchecked")
		Class<? extends IModule>[] result = new Class[1];
		result[0] = DisplayShutterModule.class;
		return result;
	}
    @Override
    public boolean isValid() {
        // No field is checked, so a module with a null overlay group still counts as valid.
        return true;
    }
	@Override
	public boolean containsModule(Attributes ds) {
        // Uses contains, which tests only that the tags are present, unlike DisplayShutterModule,
        // which needs a non-empty shape value. The static isModuleAvailable repeats this test for
        // callers without an instance.
        return ds.contains(0x00181600) && ds.contains(0x00181623);
	}
    public static boolean isModuleAvailable(Attributes ds) {
        return ds.contains(0x00181600) && ds.contains(0x00181623);
    }
	@Override
    public void readFrom(Attributes ds) {
      
        // Every field is reassigned here, so values set earlier through the setters are replaced
        // by whatever the dataset holds.
        shutterShape = ShutterShape.getList(getStrings(ds, 0x00181600));
    
        shutterOverlayGroup = getInteger(ds, 0x00181623); 
        
        shutterPresentationValue = getInteger(ds, 0x00181622);  
       
        shutterPresentationColorCIELabValue = getIntegers(ds, 0x00181624); 
        
    }
    
	@Override
	public void writeTo(Attributes ds) {
        set(shutterShape, ds, 0x00181600, Type.Mandatory); 
        set(shutterOverlayGroup, ds, 0x00181623, Type.Mandatory);
        set(shutterPresentationValue, ds, 0x00181622, Type.Mandatory);
        set(shutterPresentationColorCIELabValue, ds, 0x00181624, Type.Optional);
	}

	public Integer getShutterPresentationValue() {
		return shutterPresentationValue;
	}
	public List<ShutterShape> shutterShapes() {
		return shutterShape;
	}
    public Integer getShutterOverlayGroup() {
        return shutterOverlayGroup;
    }
    public int[] getShutterPresentationColorCIELabValue() {
        return shutterPresentationColorCIELabValue;
    }
    public void setShutterOverlayGroup(Integer shutterOverlayGroup) {
        this.shutterOverlayGroup = shutterOverlayGroup;
    }
    public void setShutterPresentationColorCIELabValue(
            int[] shutterPresentationColorCIELabValue) {
        this.shutterPresentationColorCIELabValue = shutterPresentationColorCIELabValue;
    }
    public void setShutterPresentationValue(Integer shutterPresentationValue) {
        this.shutterPresentationValue = shutterPresentationValue;
    }
}
