/*
 * Describes one frame of pixel data by where it lies in a source file rather than by holding it.
 * readFromDisk reopens the URL, skips to the stored position and reads length bytes into a buffer
 * from the memory pool, swapping byte order when asked. getData always returns null while
 * isDataInCacheMemory reports true, so the bytes have to be fetched through readFromDisk. The
 * cache ID is stored only through setCacheID.
 */
package com.renvorio.pacs.impaxee.cdviewer.retriever;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.hw.manager.InputStreamDicomDataReader;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.util.SafeClose;
import org.dcm4che3.util.StreamUtils;

public class CDDiskPixelDataInfo implements IPixelDataInfo {

	private static final ALogger log = ALogger.getLogger(CDDiskPixelDataInfo.class);
	
	private String transferSyntaxUID;
	private Attributes description;
	private boolean swapEndian;
	private URL url;
	/**
	 * Offset of the first pixel byte, as counted by the DicomInputStream that parsed the file.
	 */
	private long position;
	private CacheID cacheID;
	private long length;
	
	public CDDiskPixelDataInfo(URL url, long position, long length, Attributes description, boolean swapEndian) {
		this.url = url;
		this.position = position;
		this.length = length;
		this.description = description;
		// Taken from the description, so it is null when that element is absent, and the deflated
		// branch is then not used.
		this.transferSyntaxUID = description.getString(Tag.TransferSyntaxUID);
		this.swapEndian = swapEndian;
	}

	public byte[] readFromDisk() {
		InputStream stream = null;
		try {
			stream = url.openStream();
			long skip = position;
			if (UID.DeflatedExplicitVRLittleEndian.equals(transferSyntaxUID)) {
				// The position counts the inflated bytes that follow the file meta information.
				DicomInputStream dis = new DicomInputStream(stream);
				dis.readFileMetaInformation();
				// Subtracts the meta-information bytes already consumed. For example, a position
				// of 1000 with 300 meta bytes leaves 700 bytes to skip in the inflated stream.
				skip -= dis.getPosition();
				stream = dis;
			}
			StreamUtils.skipFully(stream, skip);
			byte [] data = DataCacheProviderFactory.getMemoryPool().allocBytes(length);
			// Reads until the buffer is full or the stream ends; a truncated stream is only logged and
			// the partly filled buffer is still returned.
			int num = 0;
			int n;
			// Stops early when read returns 0 or -1, leaving num below data.length.
			while (num < data.length && (n = stream.read(data, num, data.length - num)) > 0) {
				num += n;
			}
			if (num != data.length) {
				log.warn("Not enough pixel data");
			}
			stream.close();
			// The swap runs on the whole buffer after the stream is closed, even when the buffer
			// was only partly filled.
			if(swapEndian) {
				InputStreamDicomDataReader.swapByteArray(data);
			}
			
			return data;
		} catch (IOException e) {
			// On an I/O failure the stream is closed, the error is logged and null is returned
			// instead of an exception.
			SafeClose.close(stream);
			log.error("Could not read from disk", e);
		}
		return null;
	}

	@Override
	public void setCacheID(CacheID cacheID) {
		this.cacheID = cacheID;
	}
	
	@Override
	public CacheID getCacheID() {
		return cacheID;
	}
	
	@Override
	public Object getData() {
		return null;
	}
	
	@Override
	public Class<?> getDataClass() {
		return ByteArrayContainer.class;
	}
	
	@Override
	public Attributes getDescription() {
		return description;
	}
	
	@Override
	public IInstanceInfo getInstanceInfo() {
		return null;
	}

	@Override
	public String getTransferSyntaxUID() {
		return transferSyntaxUID;
	}

	@Override
	public boolean isDataInCacheMemory() {
		return true;
	}

	@Override
	public boolean isLossless() {
		return true;
	}
}
