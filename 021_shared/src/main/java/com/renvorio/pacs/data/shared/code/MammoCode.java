package com.renvorio.pacs.data.shared.code;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * A mammography view (View Code Sequence, DICOM CID 4014) with its short view code, e.g. "MLO"
 * for the medio-lateral oblique view.
 */
public class MammoCode extends Code {

	/**
	 * Filled only by the static block and only read afterwards.
	 */
	private static final Map<String, String> VIEW_CODES = new HashMap<>();

	static {
		// SNOMED-RT ("SRT") and SNOMED CT ("SCT") codes of the mammography views
		addView("R-10224", "399260004", "ML"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-10226", "399368009", "MLO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-10228", "399352003", "LM"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-10230", "399099002", "LMO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-10242", "399162004", "CC"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-10244", "399196006", "FB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-102D0", "399188001", "SIO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-40AAA", "441555000", "ISO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-1024A", "399192008", "XCCL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-1024B", "399101009", "XCCM"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addView("R-102CF", "399265009", "XCC"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void addView(String srtCode, String sctCode, String viewCode) {
		VIEW_CODES.put(srtCode, viewCode);
		// Both codes map to the same view code, so a dataset coded with either scheme gets the
		// same result.
		VIEW_CODES.put(sctCode, viewCode);
	}

	private final String viewCode;

	private MammoCode(Code code, String viewCode) {
		super(code);
		this.viewCode = viewCode;
	}

	/**
	 * @return the short view code: ML, MLO, LM, LMO, CC, FB, SIO, ISO, XCCL, XCCM or XCC
	 */
	public String getViewCode() {
		return viewCode;
	}

	/**
	 * @return the view of the first item of the View Code Sequence, or null if the dataset has no
	 *         view code or one that is no mammography view
	 */
	public static MammoCode getMammoCode(Attributes dataset) {
		Code code = Code.create(dataset, Tag.ViewCodeSequence);
		// An item without a Code Value cannot be looked up, so it counts as no view.
		if (code == null || code.getCodeValue() == null) {
			return null;
		}
		// Only the code value is matched; the coding scheme designator is not checked.
		String viewCode = VIEW_CODES.get(code.getCodeValue());
		return viewCode != null ? new MammoCode(code, viewCode) : null;
	}
}
