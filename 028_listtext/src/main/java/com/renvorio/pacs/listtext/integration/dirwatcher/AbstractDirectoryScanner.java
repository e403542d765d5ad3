package com.renvorio.pacs.listtext.integration.dirwatcher;

import com.renvorio.integration.IDesktopIntegrationListener;
import com.renvorio.integration.IntegrationFrameworkFactory;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.store.StoreProviderFactory;
import com.renvorio.pacs.listtext.base.AddDataInfoToList;
import com.renvorio.pacs.listtext.lta.store.StoreUtils;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.TempDirectoryProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;

/**
 * An {@link AbstractDirectoryScanner} accepts {@link File}s found in a directory 
 * and performs actions on the files under a defined aspect. Additionally this 
 * class offers basic functionality to send files via a given {@link ISendNode} or
 * to view the files.
 */
public abstract class AbstractDirectoryScanner
{

	private static final ALogger log = ALogger.getLogger(AbstractDirectoryScanner.class);
	private final File dir;
	private IDirectoryWatcherListener listener;
	/**
	 * Keyed by patient key, study UID and series UID, so files from the same hierarchy seen in
	 * later scans reuse the same tree nodes.
	 */
	private Map<String,IDataInfo> importedObjects = new Hashtable<String, IDataInfo>();
	private IDirectoryWatcher.WatcherAction action;
	private ISendNode sendNode;
		

	/**
	 * Construct a scanner for the given directory. The directory
	 * is created if it does not exist.
	 * 
	 * @param dir directory to scan
	 * @param listener interface used for filtering and tag coercion of datasets
	 * @param action performed with new files found in directory
	 * @param node used to store new files
	 */
	public AbstractDirectoryScanner(String dir, IDirectoryWatcherListener listener, IDirectoryWatcher.WatcherAction action, ISendNode node)
	{
		super();
		this.dir = new File(dir);
		if (!this.dir.exists())
			if (!this.dir.mkdirs())
				log.warn("couldnt create directory");
		this.action = action;
		this.sendNode = node;
		this.listener = listener;
	}

	protected File[] getFiles()
	{
		// listFiles returns null when the directory is missing or unreadable; an empty array keeps
		// callers from having to check.
		File[] files = dir.listFiles();
		if (files == null)
			files = new File[0];
		return files;
	}
	
	protected String getDirectoryPath()
	{
		return dir.getAbsolutePath();
	}
	
	/**
	 * Handle new files that have been found in the directory. Files
	 * accepted by the listener are processed according to the action
	 * and deleted afterwards.
	 * 
	 * @param newFiles files contained in directory
	 */
	protected void handleNewFiles(List<File> newFiles)
	{
		List<IObjectInfo> toOpen = new ArrayList<IObjectInfo>();
		for (File el : newFiles)
		{
			// Every file is handled on its own, so one unreadable file is logged and the rest of
			// the batch still runs.
			try (DicomInputStream dis = new DicomInputStream(el))
			{
				Attributes fmi = dis.readFileMetaInformation();
				// Reads the whole dataset, pixel data included, because the dataset is written
				// back out again for Open and SaveOpen.
				Attributes dcm = dis.readDataset(-1,-1);
				
				// Files the listener rejects are neither processed nor deleted, so they stay in
				// the directory.
				boolean doAction = listener.newFileFound(el,dcm);
				if (doAction)
				{
					listener.performTagCoercion(dcm);
					toOpen.addAll(performAction(action, fmi, dcm, sendNode));
					// The file is deleted only after performAction returns. If performAction fails
					// it logs the error and throws, and the file is kept.
					if (!el.delete())
						log.warn("Problem deleting file "+el); 
				}
			}
			catch (Exception e)
			{
				log.error("Error handling new file",e);
			}
		}
		// One AddDataInfoToList command is queued for the whole batch, not one per file.
		if (!toOpen.isEmpty())
		{
			if (action == IDirectoryWatcher.WatcherAction.Open)
			{
				AddDataInfoToList addAction = new AddDataInfoToList(toOpen,IDesktopIntegrationListener.AddOption.AddTo);
				IntegrationFrameworkFactory.getInstance().queueCommand(addAction);
				for (IObjectInfo el : toOpen)
				{
					// A store of the full toOpen list is started for each structured report found,
					// not only for the report itself.
					UIDType type = UIDUtilities.getBaseType(el.getSOPClassUID()); 
					if (type == UIDType.StructuredReport)
					{
						// when opening a structured report send it to the send node PACS
						StoreProviderFactory.getInstance().getStoreProvider().store(toOpen,sendNode,null);
					}
				}
			}
			else if (action == IDirectoryWatcher.WatcherAction.SaveOpen)
			{
				AddDataInfoToList addAction = new AddDataInfoToList(toOpen,IDesktopIntegrationListener.AddOption.AddTo);
				IntegrationFrameworkFactory.getInstance().queueCommand(addAction);
				try
				{
					IStoreHandler handler = StoreProviderFactory.getInstance().getStoreProvider().store(toOpen,sendNode,null);
					// Blocks the calling scan until the store finishes, so the next directory
					// check waits for it.
					handler.waitUntilFinished();
				}
				catch (Exception e)
				{
					log.error("Storing error",e);
				}			
			}
		}
	}

	/**
	 * Save the given dataset to the given send node or open 
	 * it according to the selected action. 
	 * 
	 * @param watcherAction default action
	 * @param fmi file meta information, can be used to build correct DICOM file
	 * @param dcm dataset to handle according to given action
	 * @param node send node used to store the dataset
	 * @return objects to open, empty if nothing is to be opened
	 */
	private List<IObjectInfo> performAction(IDirectoryWatcher.WatcherAction watcherAction, Attributes fmi, Attributes dcm, ISendNode node)
	{
		try
		{
			// If the object is not an image, always save
			UIDType type = UIDUtilities.getBaseType(dcm.getString(Tag.SOPClassUID));
			// Only image objects can be opened; any other SOP class is forced to Save, whatever
			// action is configured.
			if (type != UIDType.Image)
				watcherAction = IDirectoryWatcher.WatcherAction.Save;
			switch (watcherAction)
			{
				case Save:
					StoreUtils.storeObjects(node, new Attributes[]{dcm});
					return Collections.emptyList();
				case Open:
				case SaveOpen:	
					// The dataset is copied to a temp file because the source file is deleted once
					// this method returns, while the opened object still refers to the copy by
					// URI.
					File copy = TempDirectoryProvider.createTemporaryFile("watch","");
					try (DicomOutputStream dos = new DicomOutputStream(copy))
					{
						dos.writeDataset(fmi,dcm); 
					}
					copy.deleteOnExit();
					// Open marks the source as unsaved. SaveOpen does not, because handleNewFiles
					// stores those objects afterwards.
					IDataInfo data = FileDataSource.getDataInfo(copy,dcm,importedObjects,watcherAction==IDirectoryWatcher.WatcherAction.Open);					
					return DataInfoUtilities.getLevel(data, IObjectInfo.class);
				default:
					// Nothing to do
					break;
			}
		}
		catch (Exception e)
		{
			log.error("Could not perform default action",e);
			throw new RuntimeException(e);
		}
		return Collections.emptyList();
	}

	/*
	 * Check if the given {@link BufferedInputStream} contains a 
	 * DICOM dataset. 
	 * 
	 * @param bis open stream that is possible to reset
	 * @return true if dataset is in DICOM format, else false
	 * 
	 * @throws Exception
	 */
	protected boolean isDicom(BufferedInputStream bis)  throws Exception
	{
		// The caller must reset the stream afterwards if it wants to read it again. A mark limit
		// of 0 gives no guarantee that reset will succeed after the read.
		bis.mark(0);
		byte[] buf = new byte[132];
		// A DICOM Part 10 file has a 128-byte preamble before "DICM". The start of the buffer is
		// checked too, for files that have no preamble.
		if (bis.read(buf)<4)
			return false;
		if ("DICM".equals(new String(buf,0,4)))
			return true;
		if ("DICM".equals(new String(buf,128,4)))
			return true;
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder(64);
		builder.append("Directory scanner on '");
		builder.append(dir.getAbsolutePath());
		builder.append("' performing ");
		builder.append(action);
		return builder.toString();
	}
}
