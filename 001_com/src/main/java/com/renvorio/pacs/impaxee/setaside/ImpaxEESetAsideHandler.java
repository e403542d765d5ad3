/*
 * Fills a set-aside state with what the viewer has loaded so it can be restored later. updateState
 * takes each patient from DataManager and builds one SetAsidePatientState for it, holding the
 * active hanging and a current-patient flag. For each opened study container it records the main
 * studies and their relevant priors. A DICOM session dataset is attached for the current patient
 * only, built once per call by createSessionDatasets before the patient loop. applyState does
 * nothing here.
 */
package com.renvorio.pacs.impaxee.setaside;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IMultiplePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.sessions.SessionStorage;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.setaside.ISetAsideData;
import com.renvorio.pacs.listtext.setaside.ISetAsideHandler;
import com.renvorio.pacs.listtext.setaside.SetAsideDialogException;
import com.renvorio.pacs.listtext.setaside.SetAsideState;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Set-aside handler implementation for ImpaxEE.
 * This implementation collects the state of opened studies for the loaded patients
 * and stores them in a custom data container.
 *
 */
public class ImpaxEESetAsideHandler implements ISetAsideHandler
{
	private static final ALogger log=ALogger.getLogger(ImpaxEESetAsideHandler.class);
	
	@Override
	public ISetAsideData createEmptyDataContainer() {
		// Each call returns a new container with no patients and single-patient browsing off.
		return SetAsideLoadedDataState.createEmptyInstance();
	}

	/**
	 * Creates the ImpaxEE specific state info from the loaded data in the patient list.
	 */
	@Override
	public void updateState(SetAsideState state) throws Exception {
		SetAsideLoadedDataState loadedData=state.getCustomData(SetAsideLoadedDataState.class);
		// Stores the configured load-only-one-patient setting so it is written into the data XML
		// next to the patients.
		loadedData.setSinglePatientBrowsingEnabled(Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get());
		
		List<IPatientData> patients=DataManager.getInstance().getPatientDatas();
		// With no patient list nothing is added, and the container holds only the flag.
		if(patients!=null){

			// Built before the loop, so the current patient's session is created at most once and
			// then looked up per patient below.
			Map<IPatientRepresentation, Attributes> sessionMap=createSessionDatasets();
			
			for(IPatientData patient:patients){
				
				//TODO how to handle non DICOM patients?
				IPatientRepresentation prep=DataManager.getInstance().getPatientRepresentation(patient.getKey()); 
				IPatientRepresentation currentPrep=DataSelectionManager.getInstance().getCurrentPatient();
				
				IHanging activeHanging=prep.getActiveHanging();
				String key=patient.getKey();
				String activeHangingId=(activeHanging!=null)?activeHanging.getIdentifier():null;
				// Compared by patient key, so two different representation objects of the same
				// patient still count as current.
				boolean currentPatient=(currentPrep!=null && currentPrep.getPatientKey().equals(prep.getPatientKey()));
				// Null for every patient but the current one, and also null when creating the
				// session failed.
				Attributes session=sessionMap.get(prep);

				//throw exception on multi patient hanging
				if(prep.getActiveHanging() instanceof IMultiplePatientHanging){
					SetAsideDialogException saE=new SetAsideDialogException("Creating set-aside state info of multi-patient hanging is not supported!");
					saE.setErrorDialogTitle(Messages.getString("SetAside.MultiPatientErrorDialog.Title"));
					saE.setErrorDialogMessage(Messages.getString("SetAside.MultiPatientErrorDialog.Message"));
					throw saE;
				}
				
				SetAsidePatientState patientState=new SetAsidePatientState(key, activeHangingId, currentPatient);
				
				Collection<IStudyData> studies=patient.getStudies();
				if(studies!=null){
					for(IStudyData study:studies){
						// Studies that belong to no study container of this patient are skipped.
						IStudyContainer scont=prep.getStudyContainerForStudyInstanceUID(study.getStudyInstanceUID());
						if(scont!=null){
							//main studies
							Collection<IStudyData> baseStudies=scont.getBaseStudy().getStudies();
							for(IStudyData baseStudy:baseStudies){
								addStudy(patientState, baseStudy);
									
								//prior studies
								for(int i=0; i<scont.getRelevantPriorCount(); i++){
									IStudyInfoGroup prior=scont.getPriorInfo(i);
									if(prior!=null){
										for(IStudyInfo priorInfo:prior.getStudies()){
											addPriorStudy(patientState, baseStudy, priorInfo);
										}
									}
								}
							}
						}
					}
					
					//save session
					if(session!=null){
						patientState.addStudy(SetAsideStudyState.createSessionInstance(session.getString(Tag.StudyInstanceUID), session));
					}
				}
				loadedData.addLoadedPatient(patientState);
			}
		}
	}

	@Override
	public void applyState(SetAsideState state) throws Exception {
		//nothing to apply here
	}
	
	@Override
	public boolean isReadyToUse() {
		//always ready
		return true;
	}
	
	/**
	 * Records a main study by key and source name; studies whose source name is null or DICOMCACHE
	 * are left out.
	 */
	private void addStudy(SetAsidePatientState patient, IStudyData study){
		String studyKey=study.getKey();
		String source=study.getQueryObject().getSource().getIdentifier().getName();
		if(source!=null && !"DICOMCACHE".equals(source)){
			patient.addStudy(SetAsideStudyState.createInstance(studyKey, source));
		}
	}
	
	private void addPriorStudy(SetAsidePatientState patient, IStudyData baseStudy, IStudyInfo priorInfo){
		String studyKey=priorInfo.getKey();
		// A prior without a source gets an empty source name, which passes the check below and is
		// recorded with source "".
		String source=(priorInfo.getSource()!=null)?priorInfo.getSource().getIdentifier().getName():"";
		if(source!=null && !"DICOMCACHE".equals(source)){
			patient.addStudy(SetAsideStudyState.createPriorInstance(studyKey, source, baseStudy.getKey()));
		}
	}
	
	/**
	 * Creates a session data set for the current patient, if any patients are loaded
	 */
	private Map<IPatientRepresentation, Attributes> createSessionDatasets() throws Exception{
		// Returns an immutable empty map when no patients are loaded; otherwise a map with at most
		// one entry, for the current patient.
		List<IPatientData> patients=DataManager.getInstance().getPatientDatas();
		if(patients!=null && patients.size()>0){
			Map<IPatientRepresentation, Attributes> sessionMap=new HashMap<>();
			IPatientRepresentation currentPrep=DataSelectionManager.getInstance().getCurrentPatient();
			if(currentPrep!=null){
				//session only for current patient
				try{
					Attributes session=createSession(currentPrep);
					sessionMap.put(currentPrep, session);
				}
				catch(Exception e){
					log.warn("Creating set-aside session discarded for '"+currentPrep+"': "+e.getMessage());
				}
			}
			return sessionMap;
		}
		return Collections.emptyMap();
	}
	
	/**
	 * Throws when there is no active hanging or it spans several patients; createSessionDatasets
	 * catches both.
	 */
	private Attributes createSession(IPatientRepresentation prep) throws Exception{
		IHanging activeHanging=prep.getActiveHanging();
		if(activeHanging==null) throw new Exception("Patient has no active hanging!");
		if(activeHanging instanceof IMultiplePatientHanging) throw new Exception("Multi-patient session is not supported!");
		Session session=new Session(HangingUtil.createSessionName(), prep, new Date(), false);
		AbstractSnapshotRuntime snap=session.getSnapshotModel().newInstance();
		// A new snapshot is inserted at position 0 of the session's snapshot model before the
		// session is written.
		session.getSnapshotModel().insertAt(0, snap);
		// Writes the session through SessionStorage and returns the DICOM dataset of the resulting
		// key object, which updateState stores as a session study entry.
		return new SessionStorage().writeSession(session).getKeyObject().getDicomObject();
	}
}
