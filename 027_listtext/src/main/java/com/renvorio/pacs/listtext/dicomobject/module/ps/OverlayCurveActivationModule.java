package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.Map;
import java.util.TreeMap;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Overlay/Curve Activation Module: the graphic layer on which each overlay group (6000 to 601E)
 * is shown.
 */
public class OverlayCurveActivationModule extends AbstractModule {

	/**
	 * Even offsets 0 to 0x1E give the 16 groups 6000 to 601E.
	 */
	private static final int LAST_GROUP_OFFSET = 0x1E;

	/** Activation layer by overlay group number (0x6000, 0x6002, ...). */
	private Map<Integer, String> overlayActivationLayers = new TreeMap<Integer, String>();

	public OverlayCurveActivationModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		for (int g = 0; g <= LAST_GROUP_OFFSET; g += 2) {
			// The offset shifted into the group half of the tag: offset 2 turns
			// OverlayActivationLayer (6000,1001) into (6002,1001).
			if (ds.contains(Tag.OverlayActivationLayer + (g << 16)))
				return true;
		}
		return false;
	}

	@Override
	public void readFrom(Attributes ds) {
		// A new map, so activations from an earlier read do not survive.
		overlayActivationLayers = new TreeMap<Integer, String>();
		for (int g = 0; g <= LAST_GROUP_OFFSET; g += 2) {
			String layer = getString(ds, Tag.OverlayActivationLayer + (g << 16));
			if (layer != null)
				overlayActivationLayers.put(0x6000 + g, layer);
		}
	}

	@Override
	public void writeTo(Attributes ds) {
		// The key is used as given: key 0x6004 writes (6004,1001), with no range check.
		for (Map.Entry<Integer, String> e : overlayActivationLayers.entrySet()) {
			set(e.getValue(), ds, Tag.OverlayActivationLayer + ((e.getKey() - 0x6000) << 16), Type.ConditionalMandatory);
		}
	}

	/**
	 * The layer of the overlay group (e.g. 0x6000), or null when the group is not activated.
	 */
	public String getOverlayActivationLayer(int group) {
		return overlayActivationLayers.get(group);
	}

	public void setOverlayActivationLayer(int group, String layer) {
		// A null layer removes the group rather than storing null.
		if (layer == null)
			overlayActivationLayers.remove(group);
		else
			overlayActivationLayers.put(group, layer);
	}
}
