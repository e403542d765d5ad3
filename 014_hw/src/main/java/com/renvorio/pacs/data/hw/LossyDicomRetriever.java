/*
 * Fetches each frame of an instance as a lossy JPEG over WADO, stores the bytes in the persistent
 * data cache, and hands the request a cached pixel-data handle per frame. The quality setting is
 * read once in the constructor and appended to every URL. processImpl builds one base URL and one
 * shared pixel description, then loops over the frames, adding a 1-based frame number to the URL
 * and a 0-based one to the cache key. Any exception ends the loop and reports an error for the
 * instance. Frames already delivered before that point stay delivered.
 */
package com.renvorio.pacs.data.hw;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.dicom.WADOUtils;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.hw.AbstractDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.tools.StreamUtil;

import java.net.URL;
import java.net.URLConnection;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class LossyDicomRetriever extends AbstractDicomRetriever {
	
	private IDataCacheProvider cache = null;
	/**
	 * Read from configuration at construction; 0 means the server default is used and no quality
	 * parameter is sent.
	 */
	private int imageQuality = 0;
	/**
	 * Null when imageQuality is 0, otherwise for example "&imageQuality=80" for a setting of 80.
	 */
	private String imageQualityParam = null;
	
	public LossyDicomRetriever() {
		cache = DataCacheProviderFactory.getCache();
		imageQuality = (int)ConfigurationProviderFactory.getConfig().getLong("listtext.hw.lossyQualitySetting");
		if( imageQuality != 0 )
			imageQualityParam = "&imageQuality=" + imageQuality;
	}

	@Override
	protected void processImpl(IDicomDataRequest request) {
		URL url = null;
		ILoadableInfo toLoad = request.getLoadableInfo();
		String sopInstanceUID = toLoad.getSOPInstanceUID();
		
		try {
			IDataInfoSource source = toLoad.getSource();
			
			// The WADO endpoint comes from the source's properties; if it is absent, the
			// StringBuilder below throws and the request ends in dicomDataError.
			String wadoURI = (String) source.getIdentifier().getPropertiesOwner().properties().get("wadoURI");
			
			StringBuilder urlBuilder = new StringBuilder(wadoURI);
			urlBuilder.append("?requestType=WADO&contentType=image/jpeg&studyUID=").append(toLoad.getStudyUID());
			urlBuilder.append("&seriesUID=").append(toLoad.getSeriesUID()).append("&objectUID=");
			urlBuilder.append(sopInstanceUID);
			
			if( imageQualityParam != null )
				urlBuilder.append(imageQualityParam);

			Attributes dcm = request.getObjectInfo().getAttributes();
			
			// Defaults to one frame when the dataset has no frame count.
			int numberOfFrames = dcm.getInt(Tag.NumberOfFrames, 1);

			// A single pixel description is shared by every frame's CachedPixelDataInfo, so it
			// must not be changed per frame.
			Attributes pixelDataset = new Attributes();
			pixelDataset.setProperty("LOSSY", Boolean.TRUE);
			// Only Rows and Columns keep the source values; the other two copied tags are
			// overwritten just below to describe 8-bit 3-sample YBR JPEG data.
			pixelDataset.addSelected(dcm, Tag.SamplesPerPixel, Tag.PhotometricInterpretation, Tag.Rows, Tag.Columns);
			pixelDataset.setString(Tag.TransferSyntaxUID, VR.UI, UID.JPEGBaseline1);
			pixelDataset.setInt(Tag.SamplesPerPixel, VR.US, 3);
			pixelDataset.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.YBRPartial422.dicom());
			pixelDataset.setInt(Tag.BitsAllocated, VR.IS, 8);
			pixelDataset.setInt(Tag.BitsStored, VR.IS, 8);
			pixelDataset.setInt(Tag.HighBit, VR.IS, 7);
			
			// Lossy frames get their own cache group per study, apart from full-quality data.
			String group = toLoad.getStudyUID() + "LOSSY";
			
			for( int frame = 0; frame < numberOfFrames; ++frame ) {	
				// WADO frame numbers are 1-based, so loop index 0 requests frameNumber=1.
				url = WADOUtils.makeURL(source, urlBuilder.toString() + "&frameNumber=" + (frame+1));
				
				URLConnection conn = url.openConnection();
				byte[] data = StreamUtil.readStream(conn.getInputStream());

				// The cache key uses the 0-based index, for example instance "1.2.3" frame 0
				// becomes "1.2.3F0".
				StringBuilder itemId = new StringBuilder();
				itemId.append(sopInstanceUID);
				itemId.append('F');
				itemId.append(frame);
				
				CacheID cacheID = cache.createID(group, itemId.toString(), 0);
				cache.addPersistentObject(new ByteArrayContainer(data), ByteArrayContainer.class, cacheID);

				IPixelDataInfo pdi = new CachedPixelDataInfo(UID.JPEGBaseline1, cacheID, pixelDataset);						
				request.pixelDataAvailable(sopInstanceUID, pdi, frame);
			}
			
			// Reached only when every frame was fetched and cached; the error path below sends no
			// finished status.
			request.dicomDataFinished(sopInstanceUID, IDicomDataListener.Status.LossySuccess, null);
			
		} catch( Exception e ) {
			request.dicomDataError(toLoad.getSOPInstanceUID(), "Error", e);
		}
	}

}
