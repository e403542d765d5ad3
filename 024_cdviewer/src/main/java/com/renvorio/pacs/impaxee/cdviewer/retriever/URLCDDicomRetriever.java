/*
 * Loads one requested DICOM instance by resolving its location to a URL, opening it and handing
 * the stream to a CDDicomReader. The reader reports pixel data to the request, which acts as the
 * listener. Any failure inside the try block is reported to the listener as an error followed by a
 * Failed finish, and the stream is closed in every case.
 */
package com.renvorio.pacs.impaxee.cdviewer.retriever;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.hw.AbstractDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.URIInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.URLInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.dcm4che3.util.SafeClose;

/**
 * Implements a DICOM file provider that reads DICOM files from a
 * remote or local location described by an {@link URL}.
 */
public class URLCDDicomRetriever extends AbstractDicomRetriever {

    public static final String TYPE = "URL";
   

    private static ALogger log = ALogger.getLogger(URLCDDicomRetriever.class);

	@Override
	protected void processImpl(IDicomDataRequest request) {
		// The request must also implement IDicomDataListener; otherwise this cast throws before
		// the try block, and the listener is never notified.
		IDicomDataListener dataRequest = (IDicomDataListener) request;
		IObjectInfo oi = request.getObjectInfo();
		InputStream inputStream = null;
		try
		{			
				IInstanceInfo location = request.getLoadableInfo().getInstanceInfo();
				URL url = null;
				String tsUID = null;
				if(location instanceof URLInstanceInfo) {
					final URLInstanceInfo uii = (URLInstanceInfo) location;
					url = uii.getURL();
					tsUID = uii.getTransferSyntaxUID();
				}else {
					// Any location that is not a URLInstanceInfo is cast to URIInstanceInfo; other
					// types fail that cast inside the try block and are reported as a read error.
					URIInstanceInfo uii = (URIInstanceInfo) request.getLoadableInfo().getInstanceInfo();
					url = uii.getURI().toURL();
					tsUID = uii.getTransferSyntaxUID();
				}
			
				if (log.isDebugEnabled())
				{
					log.debug("Loading: " + oi.getSOPInstanceUID() + "from " + url);
				}
				try {
					inputStream = url.openStream();
				} catch(FileNotFoundException fnfe) {
					// When the file is not found, opening is retried once with the whole URL text
					// lower-cased; a second failure reaches the outer handler.
					url = new URL(url.toString().toLowerCase(Locale.ENGLISH));
					inputStream = url.openStream();
				}
				if (!inputStream.markSupported())
				{
					// Makes mark and reset available to the reader by wrapping the stream in a
					// 65536-byte buffer when needed.
					inputStream = new BufferedInputStream(inputStream, 65536);
				}
				
				final CDDicomReader reader = new CDDicomReader(inputStream, url, oi.getSOPInstanceUID(), tsUID, dataRequest);
				// The resolved url, possibly the lower-cased one, is passed along so frame
				// descriptors reopen the same location.
				reader.parse();
		}
		catch (Exception e) {
			dataRequest.dicomDataError(oi.getSOPInstanceUID(), "DICOM file read error", e);
			dataRequest.dicomDataFinished(oi.getSOPInstanceUID(), IDicomDataListener.Status.Failed, null);
			log.error("DICOM file read error", e);
		}
		finally {
			SafeClose.close(inputStream);
		}
	}

	public boolean isOffline() {
		return false;
	}
}
