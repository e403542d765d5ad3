/*
 * Runs worklist queries through one DicomMWLCFindSCU, connecting on demand before each query and,
 * when closeImmediately is set, closing the connection afterwards. Both query forms hold a shared
 * lock around the connect, the character set check and the C-FIND, so concurrent callers on one
 * instance run one at a time. The queryObjects forms wrap each returned dataset in an MSPS.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import com.renvorio.pacs.data.dicom.config.DicomConfigurationFactory;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.listtext.dicomobject.mwl.MSPS;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class ModalityWorkListAccess 
{
	private DicomMWLCFindSCU cfind;

	private static final ALogger log = ALogger.getLogger(ModalityWorkListAccess.class);

	private final Object lock = new Object();

	private boolean closeImmediately = false;

	public ModalityWorkListAccess(IDicomNode dn, boolean closeImmediately) 
	{
		this.closeImmediately = closeImmediately;
		try 
		{
			// If construction fails, the error is only logged and cfind stays null.
			cfind = new DicomMWLCFindSCU(dn);
		} 
		catch (Exception e) 
		{
			log.error("Error", e);
		}
	}

	@Override
	protected void finalize() throws Throwable 
	{
		cfind.close();
		super.finalize();
	}

	public void close() 
	{
		try 
		{
			cfind.close();
		} 
		catch (Exception e) 
		{
			log.error("Error", e);
		}
	}

	private void checkConnection() throws Exception 
	{
		if (cfind.isConnected()) return;
		// An open connection is reused. Otherwise connect runs, which also selects the worklist
		// SOP class in DicomMWLCFindSCU.
		cfind.connect();
	}

	private void releaseConnection() 
	{
		if (closeImmediately) 
		{
			close();
		}
	}

	public List<MSPS> queryObjects(MSPS req) throws Exception 
	{
		List<MSPS> l = new ArrayList<MSPS>();
		List<Attributes> datasets = query(req);
		for (Attributes ds : datasets) 
		{
			l.add(new MSPS(ds));
		}
		return l;
	}

	public List<Attributes> query(MSPS req) throws Exception 
	{
		synchronized (lock) 
		{
			try 
			{
				checkConnection();
				Attributes reqDcm = req.toDataset();
				DicomConfigurationFactory.getConfiguration().checkPutCharacterSet(reqDcm);
				return cfind.cFind(reqDcm);
			} 
			finally 
			{
				// Runs in finally, so with closeImmediately set the connection closes even when
				// the query throws.
				releaseConnection();
			}
		}
	}

	public List<MSPS> queryObjects(Attributes req) throws Exception 
	{
		List<MSPS> l = new ArrayList<MSPS>();
		List<Attributes> datasets = query(req);
		for (Attributes ds : datasets) 
		{
			l.add(new MSPS(ds));
		}
		return l;
	}

	public List<Attributes> query(Attributes req) throws Exception 
	{
		synchronized (lock) {
			try 
			{
				checkConnection();
				DicomConfigurationFactory.getConfiguration().checkPutCharacterSet(req);
				return cfind.cFind(req);
			} 
			finally 
			{
				releaseConnection();
			}
		}
	}

}
