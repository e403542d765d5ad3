/*
 * Gathers exported DICOM datasets into one teaching file and, once the expected number has
 * arrived, emits the generated SR object and its manifest objects as image objects.
 * prepareProcessing must run first to set the teaching file, the expected count and the audit
 * source. process is then called once per element. finishProcessing logs the creation audit event
 * and runs the optional finish task, and cleanUp drops the references.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.export.ImageObject;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;

public class TeachingFileCreator implements IProcessingElement {
	
	public static final String TEACHING_FILE = "TCE_FILE";
	public static final String FINISH_TASK = "TCE_FINISH_TASK";

	private AtomicInteger instanceCount;
	private TeachingFile<Attributes> tf;
	private Runnable finishTask = null;
    private IDataInfoSource auditSource;

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> objects) throws ProcessingException {
		UIDMap uidMap = new UIDMap();
		properties.put("UID_MAP", uidMap);
		uidMap.addTransferSyntaxUID(UID.KeyObjectSelectionDocumentStorage, UID.ExplicitVRLittleEndian);
		uidMap.addTransferSyntaxUID(UID.BasicTextSRStorage, UID.ExplicitVRLittleEndian);
		// The expected count is the size of the prepared object list, and process counts down from
		// it; a missing TEACHING_FILE property fails preparation.
		instanceCount = new AtomicInteger(objects.size());
		if(properties.containsKey(FINISH_TASK))
			finishTask = (Runnable) properties.get(FINISH_TASK);
		if (properties.containsKey(TEACHING_FILE)) {
			tf = (TeachingFile<Attributes>) properties.get(TEACHING_FILE);
			auditSource = getExportAuditSource(properties, objects);
		} else 
			throw new ProcessingException("TCE File not provided");		
	}
	
    /**
     * The AUDIT_EXPORT_SOURCE property takes precedence. Otherwise the source of the first object
     * is used if that object is an IDataInfo. Anything that is not an IDataInfoSource yields null.
     */
    private static IDataInfoSource getExportAuditSource(Properties properties, List<? extends Object> objects)
    {
        Object storeNode = properties.get("AUDIT_EXPORT_SOURCE");

        if (storeNode == null && !objects.isEmpty())
        {
            Object firstObject = objects.get(0);
            if (firstObject instanceof IDataInfo)
                storeNode = ((IDataInfo) firstObject).getSource();
        }

        if (storeNode instanceof IDataInfoSource)
            return (IDataInfoSource) storeNode;
        return null;
    }

	@Override
	public void finishProcessing() throws ProcessingException {
		TeachingFileAuditManager.getInstance().logTFCreated(tf, auditSource);
		if(finishTask != null)
			finishTask.run();
	}

	@Override
	public void cleanUp() {
		tf = null;
		finishTask = null;
        auditSource = null;
	}

	@Override
	public Object process(Object element) throws ProcessingException {
		if (element instanceof Attributes)
			tf.addReferencedObject((Attributes) element);
		else 
			throw new ProcessingException("Wrong input element");
		// Only the call that brings the count to zero or below returns output. With 3 prepared
		// objects, the first two calls return null and the third returns the SR object followed by
		// its manifest objects. With an empty object list, the first call already returns output.
		if (instanceCount.decrementAndGet() <= 0) {
			List<ImageObject> attr = new ArrayList<ImageObject>();
			Attributes atfi = tf.createSRTCEObject();
			attr.add(createPlainImageObject(atfi));
			for (Attributes el : tf.createManifestObjects(atfi))
				attr.add(createPlainImageObject(el));
			return attr.toArray();
		}
		return null;
	}

	private ImageObject createPlainImageObject(Attributes dataset) {
		ImageObject img = new ImageObject();
		img.setDatasetAndFinish(dataset);
		return img;
	}
	
	@Override
	public ProcessingProperty[] queryProperties() {
		ProcessingProperty[] props = new ProcessingProperty[1];
		props[0] = new ProcessingProperty(TEACHING_FILE, TeachingFile.class, null);
		return props;
	}
	
    @Override
    public boolean supportsConcurrentProcessing()
    {
        return false;
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

}
