package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.descriptors.DescriptorsImportExport;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to handle to an import / export of hanging protocols in XML
 * format.<br>
 * This class holds hanging protocol objects.
 * 
 */
public class HangingImportExport extends DescriptorsImportExport {

	private List<HangingProtocol> hangingProtocols = new ArrayList<>();

	/**
	 * Add a hanging protocol to the import / export list
	 * 
	 * @param hangingProtocol
	 */
	public void addHangingProtocol(HangingProtocol hangingProtocol) {
		// Adds to a list created at construction, so add is never dropped here.
		if (hangingProtocols != null) {
			hangingProtocols.add(hangingProtocol);
		}
	}

	/**
	 * Returns a hanging protocol at the given position in the list,
	 * 
	 * @return null, if the given position is less than 0 or not less than the
	 *         number of items and therefore no hanging protocol exists at this
	 *         position in the list
	 */
	public HangingProtocol getHangingProtocol(int index) {
		// Out-of-range indices, including negatives, give null rather than throwing.
		if (index >= 0 && index < hangingProtocols.size()) {
			return hangingProtocols.get(index);
		}
		return null;
	}

	/**
	 * @return list of hanging protocols
	 */
	public List<HangingProtocol> hangingProtocolsAsList() {
		// Returns the live list; changes to it change this object.
		return hangingProtocols;
	}

	/**
	 * Exports the given list of hangings and adds them to the list of hanging
	 * protocols.
	 * 
	 * @param hangings
	 */
	public void exportHangingProtocols(List<HangingProtocol> hangings) {
		// Descriptors are exported before the protocols are recorded here.
		exportDescriptors(hangings);
		hangingProtocols.addAll(hangings);
	}

}
