/*
 * Parses a DICOM stream without keeping pixel bytes in memory. Each frame becomes a
 * CDDiskPixelDataInfo holding the source URL, stream position and length; the bytes are then
 * skipped, and the descriptor is registered in the shared non-persistent cache and passed to the
 * listener. Pixel data whose transfer syntax lies outside the supported set triggers an
 * unsupported-compression error dialog. OW-encoded multiframe data always shows that dialog and
 * throws.
 */
package com.renvorio.pacs.impaxee.cdviewer.retriever;

import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.hw.manager.InputStreamDicomDataReader;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.dicom.UIDConfiguration;
import com.renvorio.pacs.impaxee.cdviewer.CDLauncher;
import com.renvorio.pacs.impaxee.cdviewer.cache.NonPersistentCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;

public class CDDicomReader extends InputStreamDicomDataReader {

	/**
	 * The cast requires the factory's cache to be a NonPersistentCache; otherwise class
	 * initialization fails.
	 */
	private static final NonPersistentCache CD_CACHE = (NonPersistentCache) DataCacheProviderFactory.getCache();
	
	/**
	 * The static block below adds five further transfer syntax UIDs to the set returned here.
	 */
	private static final Set<String> supportedTSUIDs = UIDConfiguration.getInstance().getDefaultTransferSyntaxUIDs();
	
	static {
		supportedTSUIDs.add("1.2.840.10008.1.2.2");
		supportedTSUIDs.add("1.2.840.10008.1.2.4.50");
		supportedTSUIDs.add("1.2.840.10008.1.2.4.70");
		supportedTSUIDs.add("1.2.840.10008.1.2.5");
		supportedTSUIDs.add("1.2.840.10008.1.2.1.99");
	}
	private URL originalURL;
	
	public CDDicomReader(InputStream inputStream, URL originalURL, String instanceUID, String tsUID, IDicomDataListener listener) {
		super(inputStream, instanceUID, listener, true);
		// Header data is not cached, and originalURL is kept so each frame descriptor can reopen
		// the source later.
		this.cacheHeaderData = false;
		this.originalURL = originalURL;
	}

	private boolean isCompressed(DicomInputStream dis, Attributes ds) {
		// Prefers the transfer syntax already known to the reader and falls back to the dataset's
		// TransferSyntaxUID; any UID not in supportedTSUIDs counts as compressed.
		if (transferSyntaxUID != null)
			return !supportedTSUIDs.contains(transferSyntaxUID);
		else
			return !supportedTSUIDs.contains(ds.getString(Tag.TransferSyntaxUID));
	}

	@Override
	protected void readSingleFrame(DicomInputStream in, Attributes ds,
			int length, boolean canBeFragmented) throws IOException {
		if (isCompressed(in, ds)) {
			CDLauncher.errorDialog(CDLauncher.ErrorState.UNSUPPORTED_COMPRESSION, true);
		}
		// The position is taken before skipping, so it marks the first pixel byte. Byte swapping
		// is requested only for big-endian data with VR OW.
		CDDiskPixelDataInfo pixData = new CDDiskPixelDataInfo(originalURL, in.getPosition(), length, ds, in.bigEndian() && in.vr() == VR.OW);
		in.skipFully(length);
		CD_CACHE.registerPixels(pixData, instanceUID, frame);
		listener.pixelDataAvailable(instanceUID, pixData, frame);
	}

	@Override
	protected void readOWMultiframe(DicomInputStream in, Attributes ds,
			int frameSize) throws IOException {
			CDLauncher.errorDialog(CDLauncher.ErrorState.UNSUPPORTED_COMPRESSION, true);
			throw new UnsupportedOperationException("OW Encoding not supported");
	}

	@Override
	protected void readMultiframe(DicomInputStream in, Attributes ds,
			int length) throws IOException {
		// Checked only on frame 0, so the dialog appears at most once per object.
		if (frame==0 && isCompressed(in, ds)) {
			CDLauncher.errorDialog(CDLauncher.ErrorState.UNSUPPORTED_COMPRESSION, true);
		}
		CDDiskPixelDataInfo pixData = new CDDiskPixelDataInfo(originalURL, in.getPosition(), length, ds, in.bigEndian() && in.vr() == VR.OW);
		CD_CACHE.registerPixels(pixData, instanceUID, frame);
		in.skipFully( length);	
		listener.pixelDataAvailable(instanceUID, pixData, frame);
		// frame carries over between calls, so successive fragments get indices 0, 1, 2 and so on.
		frame++;
	}
}
