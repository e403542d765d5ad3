/*
 * Wraps one study's info as a data object that owns its series list and creates new series for
 * generated objects. It also exposes study status and resolves several private display tags. When
 * state tracking is on, a status handler reports changes through the inner listener, which
 * notifies registered study-status listeners via EventUtil. Series report loading upward through
 * notifySeriesLoaded, and emptying a study of image series removes it from its patient. The first
 * call to displayed writes one audit entry. cleanUp releases series, status handling and
 * listeners.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.base.swing.studystatus.IStudyStatusHandler;
import com.renvorio.pacs.base.swing.studystatus.IStudyStatusHandler.StudyStatus;
import com.renvorio.pacs.base.swing.studystatus.IStudyStatusNotification;
import com.renvorio.pacs.base.swing.studystatus.StudyStatusUtilties;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.dicom.device.DicomDeviceFactory;
import com.renvorio.pacs.data.lw.datainfo.impl.StudyInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.hap.pacs.data.valuemapping.ISUVStudyData;
import com.renvorio.pacs.impaxee.PerformanceProfiler;
import com.renvorio.pacs.impaxee.attributefilter.AttributeFilterRegistry;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectUtilities;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.IStudyStatusListener;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.studies.StudyAge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.Action;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class ImpaxEEStudyData extends ImpaxEENonLeafDataObject<IStudyInfo>
		implements IStudyData {
    /**
     * Study-level tag numbers taken once from the attribute filter registry. setDicomObject keeps
     * only these tags from an incoming header.
     */
    private static final int[] studyTags = DicomTag
            .extractTags(AttributeFilterRegistry.getInstance().getStudyDicomTags());
    
	private List<ISeriesData>				 series;
	private IPatientData					 parent  = null;
	private FramePresentationStateProviderContainer presentationStateContainer;

	private IStudyStatusHandler		 statusHandler;
	private StudyStateListener       statusListener = null;
	private List<IStudyStatusListener> listeners;

	/**
	 * Count passed in at construction, with -1 meaning the short constructors were used. It is
	 * never derived from loaded series.
	 */
	private int numberOfAvailImages;

    private boolean studyMonitoring = true;

    private KeyImageManager keyImages;
    
    private boolean isStudyComplete;

    /**
     * The atomic flag decides which caller sends the audit entry. The plain flag only lets later
     * calls return early.
     */
    private AtomicBoolean wasDisplayedSafe = new AtomicBoolean(false);
    private boolean wasDisplayed = false;

    private String studyUID;
    private ISUVStudyData suvData;

	private StudyAge studyAge;

	public ImpaxEEStudyData(IStudyInfo sti) {
		this(sti, -1);
	}

	public ImpaxEEStudyData(IStudyInfo sti, int numberOfAvailImages) {
		this(sti, true, numberOfAvailImages);
	}

	public ImpaxEEStudyData(IStudyInfo sti, boolean trackStudyState) {
		this(sti, trackStudyState, -1);
	}

	/**
	 * A status handler and listener list are created only when trackStudyState is true. Without
	 * them the status queries return false or null and listeners stays null.
	 */
	public ImpaxEEStudyData(IStudyInfo sti, boolean trackStudyState, int numberOfAvailImages) {
		super(sti);

        isStudyComplete = ReferencedObjectUtilities.isCompleteStudy(sti);
		series = new CopyOnWriteArrayList<ISeriesData>();
		
        // initialize key image manager with proper study info
        this.keyImages = new KeyImageManager(sti);
        
		this.presentationStateContainer = new FramePresentationStateProviderContainer();
		this.numberOfAvailImages = numberOfAvailImages;

		if(trackStudyState){
			statusListener = new StudyStateListener();
			statusHandler = StudyStatusUtilties.getStudyStatusHandler(getDataInfo(), statusListener, true);
			listeners = new CopyOnWriteArrayList<IStudyStatusListener>();
		}
        studyUID =  sti.getString(Tag.StudyInstanceUID);
	}
	
	public String getStudyInstanceUID(){
	    return studyUID;
	}
	
	/**
	 * Falls back to the distinct modalities of the currently held series when the study info
	 * reports none.
	 */
	public Set<String> getModalitiesInStudy() {
        Set<String> mods = getDataInfo().getModalitiesInStudy();
        if(CollectionUtils.isEmpty(mods)){
            mods = series.stream().map(IDataObject::getModality).collect(Collectors.toSet());
        }
        return mods;
	}

    public boolean isIncludedInStudyMonitoring() {
        return studyMonitoring;
    }

    public void removeFromStudyMonitoring() {
        this.studyMonitoring = false;
    }

	public int getNumberOfAvailableImages() {
		return numberOfAvailImages;
	}
	
	/**
	 * Sums frame counts of image series, so a single multi-frame object adds all its frames.
	 * getNumberOfLoadedImages instead counts objects.
	 */
	public int getNumberOfLoadedFrames() {
	    int n = 0;
	    for (ISeriesData sd: series) {
	        if (sd.isImageSeries()){
	            n+=sd.getNumberOfFrames();
	        }
	    }
        return n;
    }
	
    public int getNumberOfLoadedImages() {
        int n = 0;
        for (ISeriesData sd : series) {
            if (sd.isImageSeries()) {
                List<IImageObjectData> objects = sd.getObjects();
                if (objects != null) {
                    n += objects.size();
                }
            }
        }
        return n;
    }
	
	/**
	 * A series already present, by equals, is ignored and keeps its parent. A new one gets this
	 * study as parent before it becomes visible in the list.
	 */
	public synchronized void addSeries(ISeriesData sed) {
		if (!series.contains(sed)) {
			sed.setParent(this);
			series.add(sed);
		}
	}
	
	/**
	 * The series is cleaned up even if it was not in the list. Once no image series remain, the
	 * parent's removeStudy result replaces the return value.
	 */
	public IDataObject removeSeries(ISeriesData sed) {
		IDataObject removed = series.remove(sed) ? sed : null;
		sed.cleanUp();
		if (getImageSeriesCount() == 0) {
			removed = getParent().removeStudy(this, false);
		}
		return removed;
	}

	private int getImageSeriesCount() {
		int count = 0;
		for (ISeriesData sd : series) {
			if (sd.isImageSeries()) {
				++count;
			}
		}
		return count;
	}

	public List<ISeriesData> getSeries() {
		return Collections.unmodifiableList(series);
	}
	
	public void setParent(IPatientData parent) {
		this.parent = parent;
	}

	
	public IPatientData getParent() {
		return this.parent;
	}
	
	@Override
	public String getModality() {
		return null;
	}

	public FramePresentationStateProviderContainer getFramePresentationStateProviderContainer() {
		return presentationStateContainer;
	}
	
	/**
	 * Returns true for a study with no series, since no series is then reported as unloaded.
	 */
	public boolean isStudyLoaded() {
		for(ISeriesData seriesData : series) { 
			if(!seriesData.isSeriesLoaded()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates a series for the modality and tags PR, KO and SR with their standard SOP Class UID.
	 * It merges in local device attributes when available and adds the series to this study. If
	 * the modality is new, it is appended to the study's ModalitiesInStudy; for a StudyInfo,
	 * duplicateData is called before that write.
	 */
	public ISeriesData createSeriesData(String modality) {
		IDataInfo parentInfo = getDataInfo();

		
		ISeriesInfo seriesInfo = getDataInfo().createSeries(modality);
		// add the SOP-Class-UID as well
        if ("PR".equals(modality)) {
            seriesInfo.getAttributes().setString(Tag.SOPClassUID, VR.UI, UID.GrayscaleSoftcopyPresentationStateStorage);
        } else if ("KO".equals(modality)) {
            seriesInfo.getAttributes().setString(Tag.SOPClassUID, VR.UI, UID.KeyObjectSelectionDocumentStorage);
        } else if ("SR".equals(modality)) {
            seriesInfo.getAttributes().setString(Tag.SOPClassUID, VR.UI, UID.BasicTextSRStorage);
        }

		Attributes deviceInfo = DicomDeviceFactory.getDeviceInfo();
		if (deviceInfo != null) {
			seriesInfo.getAttributes().addAll(deviceInfo);
		}

		ImpaxEESeriesData sd = new ImpaxEESeriesData(seriesInfo, true);
		this.addSeries(sd);
		List<String> modalities = new ArrayList<String>();
		if (parentInfo.containsValue(Tag.ModalitiesInStudy)) {
			modalities.addAll(Arrays.asList(parentInfo.getAttributes().getStrings(Tag.ModalitiesInStudy)));
		}
		if (!modalities.contains(modality)) {
			modalities.add(modality);
			if (parentInfo instanceof StudyInfo) {
				((StudyInfo) parentInfo).duplicateData();
			}
			parentInfo.getAttributes().setString(Tag.ModalitiesInStudy, VR.CS, modalities.toArray(new String[modalities.size()]));
		}
		return sd;
	}
	
	public boolean isSeen() {
		if(statusHandler != null) {
			List<StudyStatus> statusList = statusHandler.getCurrentStatus();
			return statusList.contains(StudyStatus.Seen);
		}
		return false;
	}
	
	/**
	 * Counts as diagnosed when the current status includes either Approved or Dictated.
	 */
	public boolean isDiagnosed() {
		if(statusHandler != null) {
			List<StudyStatus> statusList = statusHandler.getCurrentStatus();
			return statusList.contains(StudyStatus.Approved) || statusList.contains(StudyStatus.Dictated);
		}
		return false;
	}
	
	public List<Action> getAvailableNewStudyStates() {
		if(statusHandler != null) {
			return statusHandler.getAvailableTransitions();
		}
		return null;
	}
	
	/**
	 * Both handler callbacks lead to the same notification. Each listener receives this study, and
	 * iteration runs over a copy-on-write snapshot, so listeners may be added or removed
	 * meanwhile.
	 */
	class StudyStateListener implements IStudyStatusNotification {

		public void closeStudy() {
			notifyListeners();
		}

		public void updateView() {
			notifyListeners();
		}

		private void notifyListeners() {
			EventUtil.invoke(new Runnable() {
					public void run() {
						for(IStudyStatusListener dml : ImpaxEEStudyData.this.listeners) 
							dml.studyStateChanged(ImpaxEEStudyData.this);
					}
				});
		}
		
	}
	
	public void addListener(IStudyStatusListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IStudyStatusListener listener) {
		listeners.remove(listener);
	}
	
	public ISeriesData getSeries(String key) {
		for(ISeriesData se : series) {
			if(se.getKey().equals(key))
				return se;
		}
		return null;
	}

	/**
	 * Non-private tags and unhandled private tags fall through to the superclass. The two
	 * load-order tags return null when there is no active hanging or study container.
	 */
	public String resolveString(int tag) {
		if (PrivateTagDictionary.isPrivateTag(tag)) {

	        if (PrivateTagDictionary.studyLoadOrderTag == tag) {
	            IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
	            if (hanging == null) return null;
	            
	            IStudyContainer container = hanging.getStudyContainer();
	            if (container == null) return null;

	            return container.getIndexStringOfStudyByStudyInstanceUID(getStudyInstanceUID());
	        }

	        // Counts down from the loaded prior count. With 2 loaded priors the base study (index
	        // 0) gives "2" and the prior at index 2 gives "0". A study not found (index -1) gives
	        // "3".
	        if (PrivateTagDictionary.studyLoadOrderReverseTag == tag) {
                IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
                if (hanging == null) return null;
                
                IStudyContainer container = hanging.getStudyContainer();
                if (container == null) return null;

	            int index = container.getIndexOfStudyByStudyInstanceUID(getStudyInstanceUID());
	            return Integer.toString(container.getLoadedPriorCount() - index);
	        }
	        
	        // Despite the tag name, this reports loaded frames, not loaded objects.
	        if (PrivateTagDictionary.studyNumberOfImagesTag == tag) {
                return Integer.toString(getNumberOfLoadedFrames());
	        }

	        if (PrivateTagDictionary.imageAreaNumberOfScreensTag == tag) {
	            return Integer.toString(JVision2.getMainFrame().getScreens().size());
	        }
	        
			if (PrivateTagDictionary.studyAgeTag == tag) {
				return getStudyAge();
			}
		}

		return super.resolveString(tag);
	}

	public boolean isStudyComplete() {
		return this.isStudyComplete;
	}
	
	public void setStudyIncomplete() {
		this.isStudyComplete = false;
	}

	/**
	 * The StudyAge is built on first request and reused afterwards.
	 */
	private String getStudyAge() {
		if (studyAge == null) {
			studyAge = new StudyAge(this);
		}
		return studyAge.toDemographicsString();
	}

    /**
     * Every series is cleaned before the list is cleared. The presentation state container is
     * replaced rather than emptied, and the status handler is destroyed with its listener so it
     * stops calling back.
     */
    @Override
    public void cleanUp() {
        if (log.isTraceEnabled()) {
            log.trace("Cleaning up references in instance of "+getClass().getName()+": "+getKey());
        }
        for (Iterator<ISeriesData> it = series.iterator(); it.hasNext();) {
            ISeriesData sed = it.next();
            sed.cleanUp();
        }
    	series.clear();
        presentationStateContainer = new FramePresentationStateProviderContainer();

        if (statusHandler != null) {
        	statusHandler.destroy(statusListener);
        	statusHandler = null;
        	statusListener = null;
        }
        if (listeners != null) {
            listeners.clear();
        }
    }

	public void dispose() {
		this.dataInfo.dispose();
	}

    public String getSeriesDescription() {
        return null;
    }

    public void setSUVData(ISUVStudyData suvData) {
        this.suvData = suvData;
    }

    public ISUVStudyData getSUVData() {
        return suvData;
    }

    /**
     * Acts only once every series reports loaded. The profiler gets the total object count when it
     * is active, and then the parent patient is told this study has loaded.
     */
    @Override
    public void notifySeriesLoaded() {
        if (isStudyLoaded()) {
            if (PerformanceProfiler.active) {
                int objectCount = 0;
                for (ISeriesData seriesData : series) {
                    objectCount += seriesData.getObjectCount();
                }
                PerformanceProfiler.getInstance().setStudyLoaded(studyUID, objectCount);
            }
            parent.notifyStudyLoaded();
        }
    }
    
    public KeyImageManager getKeyImageManager() {
        return keyImages;
    }

    /**
     * Builds a new header from the incoming object's study tags only, combines it with the current
     * header via addAll, and marks the header complete.
     */
    @Override
    public void setDicomObject(Attributes dicomObject) {
        Attributes dcm = new Attributes();
        dcm.addSelected(dicomObject, ImpaxEEStudyData.studyTags);
        dcm.addAll(this.dicomObject);
        this.dicomObject = dcm;
        headerComplete = true;
    }

    /**
     * getAndSet returns false only for the first caller, so concurrent calls produce exactly one
     * audit entry. That caller then sets the plain flag so later calls return at once.
     */
    public void displayed() {
        if (wasDisplayed)
            return;

        boolean needSend = wasDisplayedSafe.getAndSet(true);
        if (!needSend) {
            Audit.getInstance().logStudyUsed(Collections.singletonList(getDicomObject()));
            wasDisplayed = true;
        }
    }

}
