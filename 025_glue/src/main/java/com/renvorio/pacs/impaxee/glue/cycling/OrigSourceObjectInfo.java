/*
 * Represents an original source object whose key is its SOP Instance UID from the given
 * attributes. It reports the OrigObject type and opts out of caching. As a parser extender it
 * copies its own attributes into each dataset being parsed, while pixel data produce no cache ID.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.lw.datainfo.impl.ObjectInfo;
import com.renvorio.pacs.data.shared.hw.IDicomParserExtender;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;

public class OrigSourceObjectInfo extends ObjectInfo implements IDicomParserExtender {
	public OrigSourceObjectInfo(IDataInfo parent, Attributes data, IInstanceInfo iinfo) {
		// The key is read from the attributes before the instance info is attached.
		super(parent, data, data.getString(Tag.SOPInstanceUID));
		setInstanceInfo(iinfo);
	}

	@Override
	public ILoadableInfo.LoadableType getType() {
		return ILoadableInfo.LoadableType.OrigObject;
	}

	@Override
	public boolean canBeCached() {
		return false;
	}
	
	@Override
	public void handleDicomDataAvailable(String instanceUID, Attributes dataset, DicomInputStream dis, boolean listenForPixel) {
		// Merges this object's stored attributes into the parsed dataset; the stream and pixel
		// flag are not used.
		dataset.addAll(this.getAttributes());
	}

	@Override
	public CacheID handlePixelDataAvailable(String instanceUID, int frame, ByteArrayContainer bac, byte[] data,
			Attributes dataset) {
		// No cache ID is produced, matching the refusal to be cached.
		return null;
	}
}
