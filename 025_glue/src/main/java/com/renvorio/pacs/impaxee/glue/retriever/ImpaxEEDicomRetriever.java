/*
 * Answers a DICOM data request from an object already held in memory, without any network
 * transfer. It first hands the listener the object's attributes, then the pixel data of each frame
 * when the object is an image, and finally reports success.
 */
package com.renvorio.pacs.impaxee.glue.retriever;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.hw.AbstractDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PixelDataFramePixelDataInfo;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEDataObject;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEEInstanceInfo;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class ImpaxEEDicomRetriever extends AbstractDicomRetriever {

	private static ALogger log = ALogger.getLogger(ImpaxEEDicomRetriever.class);

	@Override
	protected void processImpl(IDicomDataRequest request) {
		String uid = request.getLoadableInfo().getUID();
		// The cast assumes the request came from an IMPAXEE instance; any other instance info type
		// throws a ClassCastException.
		ImpaxEEInstanceInfo ii = (ImpaxEEInstanceInfo) request.getLoadableInfo().getInstanceInfo();
		Attributes ds = new Attributes();
		
		ImpaxEEDataObject<?> obj = ii.getObjectData();

		// Copies the object's attributes into a new set, so the default added below is not written
		// into the object's own attributes.
		ds.addAll(obj.getDicomObject());
		// A transfer syntax is required downstream, so Explicit VR Little Endian is filled in when
		// none is present.
		if (!ds.containsValue(Tag.TransferSyntaxUID)) {
			ds.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);
		}

		// Only image objects have frames, and this flag also tells the listener whether to expect
		// pixel data.
		boolean listenForPixel = obj instanceof IImageObjectData;
		((IDicomDataListener) request).dicomDataAvailable(uid, ds, listenForPixel);
		if(listenForPixel) {
			for(IFrameObjectData frame:((IImageObjectData)obj).frames()) {
				// A failing frame is logged and skipped, the remaining frames are still delivered,
				// and the request still ends with Success.
				try {
					IPixelDataFrame<?> pdf = frame.getRawDataContainer().getPixelDataFrame();
					((IDicomDataListener) request).pixelDataAvailable(uid, new PixelDataFramePixelDataInfo((IPixelDataFrame<?>) pdf, ds), frame.getFrameNumber());
				}
				catch (Exception e) {
					log.error("pixel data",e);
				}
			}
		}
		
		((IDicomDataListener) request).dicomDataFinished(uid, IDicomDataListener.Status.Success, null);
	}

}
