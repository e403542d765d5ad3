package com.renvorio.pacs.listtext.dicomworklists.util;

/**
 * Utility interface that contains all DICOM tags that have to be requested if
 * working with a MWL worklist.
 */

public interface TagsMWL {

	/**
	 * Return keys of a MWL query. Entries with three values denote a tag
	 * inside a sequence: { sequence tag, item index, tag }.
	 */
	final public static int[][] Return = {
			{ 0x00400100, 0, 0x00400001 },
			{ 0x00400100, 0, 0x00400002 },
			{ 0x00400100, 0, 0x00400003 },
			{ 0x00400100, 0, 0x00080060 },
			{ 0x00400100, 0, 0x00400006 },
			{ 0x00400100, 0, 0x00400007 },
			{ 0x00400100, 0, 0x00400010 },
			{ 0x00400100, 0, 0x00400009 },
			{ 0x00400100, 0, 0x00321070 },
			{ 0x00400100, 0, 0x00400020 },
			{ 0x00401001 },
			{ 0x00321060 },

			{ 0x00081110, 0, 0x0020000D },
			{ 0x00081110, 0, 0x00081150 },
			{ 0x00081110, 0, 0x00081155 },

			{ 0x00080050 },
			{ 0x00321032 },
			{ 0x00080090 },
			{ 0x00100010 },
			{ 0x00080005 },
			{ 0x00100020 },
			{ 0x00100021 },
			{ 0x00401001 },
			{ 0x00321060 },
			{ 0x0020000D },
			{ 0x00081110 },
			{ 0x00401004 },
			{ 0x00380020 },
			{ 0x00380021 },
			{ 0x00080092 },
			{ 0x00080094 },
			{ 0x00380016 },
			{ 0x00380010 },
			{ 0x00080080 },
			{ 0x00380300 },
			{ 0x00100030 },
			{ 0x00100040 },
			{ 0x00101030 },
			{ 0x00403001 },
			{ 0x00380500 },
			{ 0x001021C0 },
			{ 0x00102000 },
			{ 0x00102110 },
			{ 0x00380050 }, };
}
