package com.renvorio.pacs.impaxee.plugin;

/**
 * This enum describes the two export modes.
 */
public enum ExportForExternalAppMode {
	// export displaysets that belong to the selected studies
	EXPORT_DISPLAYSETS_OF_STUDIES,
	// export selected displaysets
	EXPORT_DISPLAYSETS;
}
