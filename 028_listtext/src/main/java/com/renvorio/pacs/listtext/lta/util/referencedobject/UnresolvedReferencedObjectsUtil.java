/*
 * Asks the pluggable handler whether a referring object may be used although some of its
 * references could not be resolved, passing it a localized explanation. The handler is fetched
 * once during class initialization; with no handler, or with reportMissing false, the answer is
 * false without building any message. The message names the object and picks Incomplete or
 * Unloadable wording depending on whether any reference was resolved.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.integration.Messages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class UnresolvedReferencedObjectsUtil {
	
	/**
	 * Fetched during class initialization, so a RuntimeException from the factory surfaces as an
	 * ExceptionInInitializerError on first use of this class.
	 */
	private static final IUnresolvedReferencedObjectHandler HANDLER = UnresolvedReferencedObjectHandlerFactory.getInstance();
	
	private UnresolvedReferencedObjectsUtil() {
		// no instances allowed
	}
	
	static boolean isUnresolvedReferencedObjectsAcceptable(ReferringObject referringObject, 
														int resolvedObjectCount, 
														Collection<ReferencedSOP> unresolvedReferencedObjects,
														boolean reportMissing) {
		if (HANDLER != null && reportMissing) {
			String msg = createErrorMessage(referringObject, 
					resolvedObjectCount, 
					unresolvedReferencedObjects);
			
			return HANDLER.isUnresolvedReferencedObjectsAcceptable(msg, referringObject.getType(),
					resolvedObjectCount, 
					unresolvedReferencedObjects);
			
		}
		
		return false;
	}
	
	private static String createErrorMessage(ReferringObject referringObject, 
			int resolvedObjectCount, 
			Collection<ReferencedSOP> unresolvedReferencedObjects) {
		
		int unresolvedObjectCount = unresolvedReferencedObjects.size();
		int totalObjectCount = resolvedObjectCount + unresolvedObjectCount;
		
		String propertyKeyPrefix;
		String objectName;
		
		// Sessions are named by study description and study date; every other type by the type's
		// description and the series date.
		if (referringObject.getType() == ReferringObjectType.SESSION) {
			propertyKeyPrefix = "UnresolvedReferencedObjects.ErrorMessage.Session.";
			objectName = getSessionName(referringObject.getObject());
		} else {
			propertyKeyPrefix = "UnresolvedReferencedObjects.ErrorMessage.KeyObject.";
			objectName = getKeyObjectName(referringObject);
		}
		
		String propertyKeySuffix;
		// Example: 3 resolved and 2 unresolved give a total of 5, and 2 < 5 selects Incomplete; 0
		// resolved and 4 unresolved give 4 < 4 false, selecting Unloadable, as does an empty
		// unresolved collection with nothing resolved (0 < 0).
		if (unresolvedObjectCount < totalObjectCount) {
			propertyKeySuffix = "Incomplete";
		} else {
			propertyKeySuffix = "Unloadable";
		}
		
		StringBuilder msg = new StringBuilder(256);
		msg.append(MessageFormat.format(Messages.getString(propertyKeyPrefix + "Message1." + propertyKeySuffix), 
							objectName));
		msg.append("\n\n");
		msg.append(Messages.getString("UnresolvedReferencedObjects.ErrorMessage.Cause"));
		msg.append(": ");
		// The second message receives the unresolved count and the total as its two format
		// arguments.
		msg.append(MessageFormat.format(Messages.getString(propertyKeyPrefix + "Message2." + propertyKeySuffix), 
				Integer.valueOf(unresolvedObjectCount), Integer.valueOf(totalObjectCount)));
		msg.append('\n');
		msg.append(Messages.getString("UnresolvedReferencedObjects.ErrorMessage.CorrectiveAction"));
		
		return msg.toString();
	}


	private static String getSessionName(IObjectInfo session) {
		Attributes dcm = session.getDicomObjectMerged();
		return getObjectName(dcm.getString(Tag.StudyDescription),
				Dcm4cheUtils.getDate(Tag.StudyDate, dcm));
	}
	
	private static String getKeyObjectName(ReferringObject keyObject) {
		Attributes dcm = keyObject.getObject().getDicomObjectMerged();
		return getObjectName(keyObject.getType().getDescription(),
				Dcm4cheUtils.getDate(Tag.SeriesDate, dcm));
	}

	/**
	 * The name is wrapped in single quotes; the localized "from" text and formatted date are
	 * appended only when a date is present.
	 */
	private static String getObjectName(String name, Date date) {
		StringBuilder desc= new StringBuilder();
		desc.append('\'');
		desc.append(name);
		desc.append('\'');
		if(date != null) {
			desc.append(' ');
			desc.append(Messages.getString("UnresolvedReferencedObjects.ErrorMessage.from"));
			desc.append(' ');
			desc.append(DateTimeUtils.date2String(date));
		}
		return desc.toString();
	}
	
}
