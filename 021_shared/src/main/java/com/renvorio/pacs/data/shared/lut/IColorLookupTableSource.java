package com.renvorio.pacs.data.shared.lut;

/**
 * Supplies one lookup table per colour channel; Alpha is kept as its own channel even though DICOM
 * combines it with RGB.
 */
public interface IColorLookupTableSource {

	boolean hasLookupTable();

	ILookupTable getLookupTable(Channel channel);

	void setTo(Channel channel, ILookupTable lookupTable);

	enum Channel {
		/** red channel */
		Red,

		/** green channel */
		Green,

		/** blue channel */
		Blue,

		/**
		 * Alpha channel - Note that in DICOM the alpha channel is combined to
		 * red, green and blue. Separation is internal.
		 */
		Alpha
	}

}
