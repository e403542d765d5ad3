/*
 * Decides whether a lone session object references only full studies and, if so, expands each
 * study in its evidence sequence to all of that study's objects. Callers check the static supports
 * method first, since the constructor only takes the first referring object as the session. run
 * fills the shared references list that getResult and getTotalReferencedObjectCount read. Failures
 * are not thrown: run records them in lastException and returns early, so a caller must check
 * getLastException when the result looks short or empty.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.util.DataFinderUtilities;
import com.renvorio.pacs.listtext.lta.util.PerformanceUtils;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

class FullStudySessionRetriever implements IReferencedObjectRetriever {
	private static final ALogger log = ALogger.getLogger(FullStudySessionRetriever.class);
	
	private IObjectInfo session;
	private Exception lastException = null;
	private List<ReferencedObject> references =	new ArrayList<ReferencedObject>(); 
	
	/**
	 * Precondition: supports has approved the list, so it holds exactly one session object and any
	 * others would be ignored.
	 */
	FullStudySessionRetriever(List<IObjectInfo> referringObjects) {
		super();
		session = referringObjects.get(0);
	}

	/**
	 * An evidence sequence with no items passes, because the loop never runs. With items, every
	 * one must carry the private flag as "true". For example, items flagged "true" then "false"
	 * return false at the second item.
	 */
	static boolean supports(List<IObjectInfo> referringObjects) {
		if(referringObjects.size() == 1 && ReferringObjectType.SESSION.match(referringObjects.get(0))) {
			IObjectInfo sessionObject = referringObjects.get(0); 
			if(isLoadedFromSetAsideStatus(sessionObject)) {
				return false;
			}
			Sequence sequence = sessionObject.getAttributes().getSequence(Tag.CurrentRequestedProcedureEvidenceSequence);
			if(sequence == null) {
				return false;
			}
			boolean fullStudy = false;
			for(Attributes el: sequence) {
				// private DORDAREX flag (0029,0059) marking a full study reference
				fullStudy = Boolean.parseBoolean(el.getString("DORDAREX", 2687065,"false"));
				if(fullStudy == false) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the SET_ASIDE_STATUS property from the session's grandparent in the tree, treating a
	 * missing property as FALSE.
	 */
	private static boolean isLoadedFromSetAsideStatus(IObjectInfo sessionObject) {
		return ((Boolean)	sessionObject.getTreeParent().getTreeParent().getAttributes().getProperty("SET_ASIDE_STATUS", Boolean.FALSE )).booleanValue();
	}
	
	@Override
	public boolean isRunning() {
		return true;
	}

	@Override
	public void cancel() {
		//Cancellation is not possible for FullStudySessionRetriever
	}

	@Override
	public List<ReferencedObject> getResult() {
		return references;
	}

	@Override
	public int getTotalReferencedObjectCount() {
		return references.size();
	}

	@Override
	public Exception getLastException() {
		return lastException;
	}
	
	@Override
	public void run() {
		// Holds the first study's patient key, so each later study can be checked against the same
		// patient.
		String patientKey = null;
		ReferringObject ref = new ReferringObject(ReferringObjectType.SESSION, session);
		for(Attributes el: session.getAttributes().getSequence(Tag.CurrentRequestedProcedureEvidenceSequence)) {
            String studyUID = el.getString(Tag.StudyInstanceUID);
            List<IStudyInfo> studies = DataFinderUtilities.findStudiesReferencedInSession(session.getSource(), studyUID);
            // Each study UID must resolve to exactly one study. Zero or several stop the run, but
            // objects already added for earlier studies stay in the list.
            if (studies.size() !=  1) {
                if (studies.size() > 1) {
                	log.warn("Multiple studies found for {}", studyUID);
					lastException = new IllegalStateException("Multiple studies found for " + studyUID);
					return;
                } else if (studies.size() == 0) {
                    log.warn("Studies not found for {}", studyUID);
                    lastException = new IllegalStateException("Studies not found for " + studyUID);
                    return;
                }
            }
            if(patientKey == null) {
            	patientKey = studies.get(0).getPatient().getKey();
            } else if(!Objects.equals(patientKey,  studies.get(0).getPatient().getKey())) {
            	// When studies belong to different patients, the partial results are dropped, so
            	// the caller sees an empty list together with the exception.
            	references.clear();
            	lastException = new UnsupportedOperationException("Patient merge");
            	return;
            }
            // Every object of the study is added, and all of them share the one ReferringObject
            // built for the session.
            for(IObjectInfo obj : PerformanceUtils.getObjectLevel(studies.get(0))) { 
            	references.add(new ReferencedObject(ref, obj));
            }            
        }
	}
}
