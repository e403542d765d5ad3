package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Overlay Plane Module: up to 16 overlay planes in the groups 6000 to 601E. Planes are written in
 * list order to the groups 6000, 6002, ...
 */
public class OverlayPlaneModule extends AbstractModule {

	private static final int LAST_GROUP_OFFSET = 0x1E;

	private List<OverlayPlane> overlayPlanes = new ArrayList<OverlayPlane>();

	public OverlayPlaneModule() {
		super(Level.Object);
	}

	/**
	 * Whether any overlay group holds Overlay Rows.
	 */
	public static boolean hasOverlays(Attributes ds) {
		for (int g = 0; g <= LAST_GROUP_OFFSET; g += 2) {
			if (ds.contains(Tag.OverlayRows + (g << 16)))
				return true;
		}
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return hasOverlays(ds);
	}

	@Override
	public void readFrom(Attributes ds) {
		overlayPlanes = new ArrayList<OverlayPlane>();
		for (int g = 0; g <= LAST_GROUP_OFFSET; g += 2) {
			// Only groups that are present are added, so planes read from 6000 and 6004 are
			// written back as 6000 and 6002.
			OverlayPlane op = OverlayPlane.create(ds, g << 16);
			if (op != null)
				overlayPlanes.add(op);
		}
	}

	@Override
	public void writeTo(Attributes ds) {
		int g = 0;
		for (OverlayPlane op : overlayPlanes) {
			// Planes after the sixteenth are dropped without notice.
			if (g > LAST_GROUP_OFFSET)
				break;
			// writeToGroup also moves the plane to this group.
			ds.addAll(op.writeToGroup(g << 16));
			g += 2;
		}
	}

	/**
	 * Returns the live list.
	 */
	public List<OverlayPlane> overlayPlanes() {
		return overlayPlanes;
	}
}
