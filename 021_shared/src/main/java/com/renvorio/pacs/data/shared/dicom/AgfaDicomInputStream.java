/*
 * DicomInputStream variant that stores one particular tag with the VR read from its element
 * header, and reads other non-sequence values of defined length itself.
 */
package com.renvorio.pacs.data.shared.dicom;

import java.io.IOException;
import java.io.InputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.util.TagUtils;

public class AgfaDicomInputStream extends DicomInputStream{

	/**
	 * Captured by readHeader after each header; getVR consults it only for that one tag.
	 */
	private VR origVR = null;
	
	public AgfaDicomInputStream(InputStream in) throws IOException {
		super(in);
	}

	public AgfaDicomInputStream(InputStream in, String tsuid) throws IOException {
		super(in, tsuid);
	}

	// for tag 0x00240024 the VR as read from the element header is used
	private VR getVR(){
		VR vr=vr();
		if (tag()==2359332)
			return origVR;
		return vr;
	}
	
	@Override
	public void readValue(DicomInputStream dis, Attributes attrs)
			throws IOException {
		int length = length();
		VR vr=getVR();
		// Sequences and undefined lengths (-1) go to the base reader. Other values are read as raw
		// bytes and byte-swapped when the stream's endianness differs from the target's. Group
		// length elements are dropped, except the file meta group length.
		if (vr != VR.SQ && length > -1) {
			int tag = tag();
			byte[] b= readValue();
	        if (!TagUtils.isGroupLength(tag)) {
	            boolean bigEndian = bigEndian();
	            if (bigEndian != attrs.bigEndian())
	            	vr.toggleEndian(b, false);
	            attrs.setBytes(tag, vr, b);
	        } else if (tag == Tag.FileMetaInformationGroupLength)
	            setFileMetaInformationGroupLength(b);
		} else
			super.readValue(dis, attrs);
	}
	
	@Override
	public void readHeader() throws IOException {
		super.readHeader();
		origVR=vr();
	}

}
