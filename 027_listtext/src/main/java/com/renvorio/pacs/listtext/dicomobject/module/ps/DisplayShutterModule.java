/*
 * Object-level module for geometric display shutters, where one or more shapes each bring their
 * own geometry attributes. isModuleAvailable detects the module from a non-empty shutter shape
 * value. readFrom reads every geometry field whatever the shape. writeTo writes the shape list and
 * then only the geometry groups for shapes present in that list, followed by the optional
 * presentation value and colour. The static check also backs containsModule, so both give the same
 * answer.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class DisplayShutterModule extends AbstractModule  {
    /**
     * May hold several shapes at once. writeTo tests each shape separately, so the geometry groups
     * can combine.
     */
    private List<ShutterShape> shutterShape = new ArrayList<ShutterShape>();
    private Integer shutterRightVerticalEdge;
    private Integer shutterLeftVerticalEdge;
    private Integer shutterUpperHorizontalEdge;
    private Integer shutterLowerHorizontalEdge;
    /**
     * Both the circle centre and the polygon vertices are kept as flat int arrays exactly as read
     * from the dataset.
     */
    private int[] centerOfCircularShutter;
    private Integer radiusOfCircularShutter;
    private int[] verticesOfPolygonalShutter;
    private Integer shutterPresentationValue;
    private int[] shutterPresentationColorCIELabValue;

    public DisplayShutterModule() {
        super(Level.Object);
    }
    @Override
    public boolean isValid() {
        return true;
    }
	@Override
	public boolean containsModule(Attributes ds) {
		return isModuleAvailable(ds);
	}
	
	public static boolean isModuleAvailable(Attributes ds) {
		// containsValue guards the getString call, and only the first string value is tested for
		// length. A tag that is present but empty gives false.
		if (ds.containsValue(0x00181600)) {
			String shape = ds.getString(0x00181600);
			return shape.length() > 0;
		}
		
		return false;
	}
	@Override
    public void readFrom(Attributes ds) {
        shutterShape = ShutterShape.getList(getStrings(ds, 0x00181600));
        // Each edge is read from the same tag that writeTo later uses for it, even though the
        // fields are declared in a different order.
        shutterLeftVerticalEdge = getInteger(ds, 0x00181602); 
        shutterRightVerticalEdge = getInteger(ds, 0x00181604);
        shutterUpperHorizontalEdge = getInteger(ds, 0x00181606); 
        shutterLowerHorizontalEdge = getInteger(ds, 0x00181608);
        centerOfCircularShutter = getIntegers(ds, 0x00181610);
        radiusOfCircularShutter = getInteger(ds, 0x00181612);
        verticesOfPolygonalShutter = getIntegers(ds, 0x00181620);
        shutterPresentationValue = getInteger(ds, 0x00181622);
        shutterPresentationColorCIELabValue = getIntegers(ds, 0x00181624);
        
    }
	@Override
	public void writeTo(Attributes ds) {
        set(shutterShape, ds, 0x00181600, Type.Mandatory);
        // Geometry is written only for shapes in the list. For example, [Rectangular, Circular]
        // writes the four edges, the centre and the radius but skips the vertices, and any values
        // set for absent shapes are dropped.
        if (shutterShape.contains(ShutterShape.Rectangular)) {
            set(shutterLeftVerticalEdge, ds, 0x00181602, Type.Mandatory);
            set(shutterRightVerticalEdge, ds, 0x00181604, Type.Mandatory);
            set(shutterUpperHorizontalEdge, ds, 0x00181606, Type.Mandatory);
            set(shutterLowerHorizontalEdge, ds, 0x00181608, Type.Mandatory);
        }
        if (shutterShape.contains(ShutterShape.Circular)) {
            set(centerOfCircularShutter, ds, 0x00181610, Type.Mandatory);
            set(radiusOfCircularShutter, ds, 0x00181612, Type.Mandatory);
        }
        if (shutterShape.contains(ShutterShape.Polygonal)) {
            set(verticesOfPolygonalShutter, ds, 0x00181620, Type.ConditionalMandatory);
        }
        set(shutterPresentationValue, ds, 0x00181622, Type.Optional);
        set(shutterPresentationColorCIELabValue, ds, 0x00181624, Type.Optional);
	}

	/**
	 * The getters return the stored arrays themselves, so changes a caller makes to them alter
	 * what writeTo later writes.
	 */
	public int[] getCenterOfCircularShutter() {
		return centerOfCircularShutter;
	}
	public Integer getRadiusOfCircularShutter() {
		return radiusOfCircularShutter;
	}
	public Integer getShutterLeftVerticalEdge() {
		return shutterLeftVerticalEdge;
	}
	public Integer getShutterLowerHorizontalEdge() {
		return shutterLowerHorizontalEdge;
	}
	public Integer getShutterPresentationValue() {
		return shutterPresentationValue;
	}
	public Integer getShutterRightVerticalEdge() {
		return shutterRightVerticalEdge;
	}
	/**
	 * There is no setter for the shapes. Changing this returned list is the only way to alter
	 * which geometry groups writeTo emits, apart from calling readFrom.
	 */
	public List<ShutterShape> shutterShapes() {
		return shutterShape;
	}
	public Integer getShutterUpperHorizontalEdge() {
		return shutterUpperHorizontalEdge;
	}
	public int[] getVerticesOfPolygonalShutter() {
		return verticesOfPolygonalShutter;
	}
	public int[] getShutterPresentationColorCIELabValue() {
		return shutterPresentationColorCIELabValue;
	}
    public void setCenterOfCircularShutter(int[] centerOfCircularShutter) {
        this.centerOfCircularShutter = centerOfCircularShutter;
    }
    public void setRadiusOfCircularShutter(Integer radiusOfCircularShutter) {
        this.radiusOfCircularShutter = radiusOfCircularShutter;
    }
    public void setShutterLeftVerticalEdge(Integer shutterLeftVerticalEdge) {
        this.shutterLeftVerticalEdge = shutterLeftVerticalEdge;
    }
    public void setShutterLowerHorizontalEdge(Integer shutterLowerHorizontalEdge) {
        this.shutterLowerHorizontalEdge = shutterLowerHorizontalEdge;
    }
    public void setShutterPresentationColorCIELabValue(
            int[] shutterPresentationColorCIELabValue) {
        this.shutterPresentationColorCIELabValue = shutterPresentationColorCIELabValue;
    }
    public void setShutterPresentationValue(Integer shutterPresentationValue) {
        this.shutterPresentationValue = shutterPresentationValue;
    }
    public void setShutterRightVerticalEdge(Integer shutterRightVerticalEdge) {
        this.shutterRightVerticalEdge = shutterRightVerticalEdge;
    }
    public void setShutterUpperHorizontalEdge(Integer shutterUpperHorizontalEdge) {
        this.shutterUpperHorizontalEdge = shutterUpperHorizontalEdge;
    }
    public void setVerticesOfPolygonalShutter(int[] verticesOfPolygonalShutter) {
        this.verticesOfPolygonalShutter = verticesOfPolygonalShutter;
    }
}
