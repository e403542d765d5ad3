/*
 * Keeps a process-wide registry of frames of reference, one per UID, created on first request and
 * tagged with a patient key. Each world-to-world transform is stored twice: forward on its source
 * frame and inverted on its destination frame. When a newer transform replaces an older one for
 * the same pair, the older one is queued for deletion under a direction-independent key.
 * deleteOutdatedWorldToWorldTransforms later deletes the queued instances and detaches them from
 * the patient, and display refreshes are handed to EventUtil.invoke.
 */
package com.renvorio.pacs.impaxee.frameofreference;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.sync.SynchronizationManager;
import com.renvorio.pacs.listtext.lta.deletion.DeletionUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IPatientData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;

public class FrameOfReferenceManager {

	private static final ALogger LOGGER = ALogger.getLogger(FrameOfReferenceManager.class);

	/*
	 * Lock for world-to-world transform modifications, keeping a transform and its inverted transform consistent.
	 */
	private static final Object WORLD_TO_WORLD_TRANSFORM_MODIFICATION_LOCK = new Object();
	
	/**
	 * Reads iterate the copy-on-write list without locking, while creation locks on the list
	 * itself so that concurrent requests for the same unknown UID add only one frame.
	 */
	private static final List<IFrameOfReference> frames = new CopyOnWriteArrayList<>();
	
	/**
	 * The image's own dataset supplies the DICOM attributes from which a patient key is derived if
	 * a new frame has to be created.
	 */
	public static IFrameOfReference getReferenceContext(IImageInformation imageInfo) {
		String frameOfReference = imageInfo.getFrameOfReferenceUID();
		return getReferenceContext(frameOfReference, imageInfo.getDataset());
	}
	
	private static IFrameOfReference getReferenceContext(String frameOfReference, IPatientData patient) {
		return getReferenceContext(frameOfReference, patient.getDicomObject());
	}
	
	/**
	 * A null UID yields the shared empty frame and never reaches the creation branch, so
	 * registered frames always have a non-null UID.
	 */
	public static IFrameOfReference getReferenceContext(String frameOfReference, Attributes ds) {
		IFrameOfReference result = getReferenceContextIfExists(frameOfReference);
		if (result != null) {
			return result;
		}
		// The list is scanned again under the lock because another thread may have added this UID
		// between the lock-free lookup and this point.
		synchronized (frames) {
			for (IFrameOfReference el : frames) {
				if (el.getFrameOfReferenceUID().equals(frameOfReference)) {
					return el;
				}
			}
			// if not found create new FrameOfReference
			String key =  PatientKeyUtils.generatePatientKey(ds);
			IPatientData masterPatient = DataManager.getInstance().getMergedPatient(key);
			if (masterPatient != null) {
				key = masterPatient.getKey();
			}
			IFrameOfReference newFrame = new FrameOfReference(frameOfReference, key);
			frames.add(newFrame);
			return newFrame;
		}
	}
	
	/**
	 * Unlike getReferenceContext, this lookup never creates a frame: an unknown UID returns null,
	 * and a null UID returns the empty frame.
	 */
	private static IFrameOfReference getReferenceContextIfExists(String frameOfReference) {
		if (frameOfReference == null) {
			return EmptyFrameOfReference.getInstance();
		}
		for (IFrameOfReference el : frames) {
			if (el.getFrameOfReferenceUID().equals(frameOfReference)) {
				return el;
			}
		}
		return null;
	}

	/**
	 * Returns null when the first UID is unknown, without registering a frame for it.
	 */
	public static IWorldToWorldTransform getWorldToWorldTransform(String frameOfReferenceUID1, String frameOfReferenceUID2) {
		IFrameOfReference data = getReferenceContextIfExists(frameOfReferenceUID1);
		if (data == null) {
			return null;
		}
		return data.getWorldToWorldTransform(frameOfReferenceUID2);
	}

	public static void addWorldToWorldTransform(IWorldToWorldTransform worldToWorldTransform) {
		Date contentDateTime = worldToWorldTransform.getContentDateTime();
		// The content date/time decides which of two transforms for the same pair is kept, so a
		// transform without one is ignored.
		if (contentDateTime == null) {
			LOGGER.warn("World-to-world transforms without content date/time are unsupported.");
			return;
		}

		IPatientData patient = worldToWorldTransform.getPatient();

		// Both frames are created if they do not exist yet, using the transform's patient for the
		// key.
		FrameOfReference srcFrameOfReference = (FrameOfReference) getReferenceContext(worldToWorldTransform.getSourceFrameOfReferenceUID(), patient);
		FrameOfReference dstFrameOfReference = (FrameOfReference) getReferenceContext(worldToWorldTransform.getDestinationFrameOfReferenceUID(), patient);

		if (srcFrameOfReference.equals(dstFrameOfReference)) {
			LOGGER.warn("Unsupported world-to-world transform: Source and destination frame of reference must not be equal.");
			return;
		}

		// A repaint is needed only for the patient's first transform, since the count was zero
		// before this one.
		boolean isRepaintEnabled = false;
		synchronized (WORLD_TO_WORLD_TRANSFORM_MODIFICATION_LOCK) {
			
			IWorldToWorldTransform existingTransform = srcFrameOfReference.getWorldToWorldTransform(worldToWorldTransform.getDestinationFrameOfReferenceUID());
			if (existingTransform == null) {
				isRepaintEnabled = !patient.existsWorldToWorldTransforms();
				patient.updateWorldToWorldTransformCount(1);
			} else if (!existingTransform.getContentDateTime().before(contentDateTime)) {
				markWorldToWorldTransformForDeletion(worldToWorldTransform);
				return;
			} else {
				markWorldToWorldTransformForDeletion(existingTransform);
			}

			// Both directions are written under the same lock that removal uses, so the forward
			// and inverted entries are added and removed together.
			srcFrameOfReference.addWorldToWorldTransform(worldToWorldTransform);
			dstFrameOfReference.addWorldToWorldTransform(worldToWorldTransform.getInvertedTransform());
			DataSelectionManager.getInstance().setAllSessionsUnsaved();
		}
		
		// The repaint runs after the lock is released.
		if (isRepaintEnabled) {
			EventUtil.invoke(FrameOfReferenceManager::repaintAllDisplays);
		}
	}
	
	/**
	 * Returns true only when the transform was registered and the patient's count was decremented.
	 * It returns false when either frame is unknown or nothing was registered. The transform is
	 * not queued for deletion here.
	 */
	private static boolean removeWorldToWorldTransform(IWorldToWorldTransform worldToWorldTransform) {
		FrameOfReference srcFrameOfReference = (FrameOfReference) getReferenceContextIfExists(worldToWorldTransform.getSourceFrameOfReferenceUID());
		if (srcFrameOfReference == null) {
			LOGGER.warn("Unknown frame of reference: " + worldToWorldTransform.getSourceFrameOfReferenceUID());
			return false;
		}
		FrameOfReference dstFrameOfReference = (FrameOfReference) getReferenceContextIfExists(worldToWorldTransform.getDestinationFrameOfReferenceUID());
		if (dstFrameOfReference == null) {
			LOGGER.warn("Unknown frame of reference: " + worldToWorldTransform.getDestinationFrameOfReferenceUID());
			return false;
		}
		
		boolean isUpdateRequired = false;
		
		synchronized (WORLD_TO_WORLD_TRANSFORM_MODIFICATION_LOCK) {
			boolean isRemoved1 = srcFrameOfReference.removeWorldToWorldTransform(worldToWorldTransform);
			boolean isRemoved2 = dstFrameOfReference.removeWorldToWorldTransform(worldToWorldTransform.getInvertedTransform());
			// Checked only when assertions are enabled; otherwise a one-sided removal still
			// decrements the count once.
			assert isRemoved1 == isRemoved2 : "Inconsistency in world-to-world transform registry.";
			if (isRemoved1 || isRemoved2) {
				worldToWorldTransform.getPatient().updateWorldToWorldTransformCount(-1);
				isUpdateRequired = true;
			}
		}
		return isUpdateRequired;
	}
	
	/**
	 * Synchronization is reinitialised before the repaint, so repainted displays use the current
	 * set of transforms.
	 */
	private static void updateDisplays() {
		SynchronizationManager.getInstance().reinitAutomaticSynchronizationIfEnabled();
		repaintAllDisplays();
	}
	
	/**
	 * Does nothing when there is no main frame, and repaints only displays that hold data.
	 */
	private static void repaintAllDisplays() {
		List<VisDisplay2> displays = null;
		if (JVision2.getMainFrame() != null) {
			displays = JVision2.getMainFrame().getDisplays();
		}
		if (displays != null) {
    		for (VisDisplay2 vd : JVision2.getMainFrame().getDisplays()) {
    			if (vd.hasData()) {
    				vd.repaint();
    			}
    		}
		}
	}
	
	/*
	 * Queue of outdated world-to-world transformations to be deleted,
	 * keyed by the ordered pair of source and destination frame of reference UIDs.
	 */
	private final static Map<Pair<String, String>, List<IObjectInfo>> TRANSFORMS_MARKED_FOR_DELETION = new HashMap<Pair<String,String>, List<IObjectInfo>>();

	/**
	 * Returns whether the transform was queued. A transform that is not deletable, or that has no
	 * object info, is only logged.
	 */
	private static boolean markWorldToWorldTransformForDeletion(IWorldToWorldTransform transform) {
		LOGGER.debug("Discarding outdated world-to-world transformation: " + transform);
		boolean isDeletable = transform.isDeletable() && transform.getObjectInfo() != null;
		if (isDeletable) {
			markWorldToWorldTransformForDeletion(createKey(transform.getSourceFrameOfReferenceUID(), transform.getDestinationFrameOfReferenceUID()), transform.getObjectInfo());
		}
		return isDeletable;
	}
	
	/**
	 * Static synchronized methods lock on the class, so this method, unmark and
	 * deleteOutdatedWorldToWorldTransforms never touch the queue at the same time.
	 */
	private synchronized static void markWorldToWorldTransformForDeletion(Pair<String, String> key, IObjectInfo objectInfo) {
		
		List<IObjectInfo> toDelete = TRANSFORMS_MARKED_FOR_DELETION.get(key);
		if (toDelete == null) {
			toDelete = new ArrayList<>(2);
			TRANSFORMS_MARKED_FOR_DELETION.put(key, toDelete);	
		}
		// An object info that is already queued is not added a second time.
		if (!toDelete.contains(objectInfo)) {
			toDelete.add(objectInfo);	
		}
	}
	
	/**
	 * Example: ("B","A") and ("A","B") both give ("A","B"), so a transform and its inverse share
	 * one queue entry.
	 */
	private static Pair<String, String> createKey(String sourceFrameOfReferenceUID, String destinationFrameOfReferenceUID) {
		if (sourceFrameOfReferenceUID.compareTo(destinationFrameOfReferenceUID) < 0) {
			return Pair.of(sourceFrameOfReferenceUID, destinationFrameOfReferenceUID);
		} else {
			return Pair.of(destinationFrameOfReferenceUID, sourceFrameOfReferenceUID); 
		}
	}

	/**
	 * Every transform linked to the frame is removed from both frames, but none is queued for
	 * deletion. Displays refresh once at the end.
	 */
	public static void resetWorldToWorldTransforms(String frameOfReferenceUID) {
		IFrameOfReference data = getReferenceContextIfExists(frameOfReferenceUID);
		if (data != null) {
			for (String otherFrameOfReferenceUID : data.getFrameOfReferenceUIDsWithWorldToWorldTransform()) {
				removeWorldToWorldTransform(data.getWorldToWorldTransform(otherFrameOfReferenceUID));
			}
			EventUtil.invoke(FrameOfReferenceManager::updateDisplays);
		}
	}
	
	private synchronized static void unmarkWorldToWorldTransformForDeletion(IWorldToWorldTransform transform) {
		Pair<String, String> key = createKey(transform.getSourceFrameOfReferenceUID(), transform.getDestinationFrameOfReferenceUID());
		List<IObjectInfo> toDelete = TRANSFORMS_MARKED_FOR_DELETION.get(key);
		if (toDelete != null) {
			toDelete.remove(transform.getObjectInfo());
			// An emptied list is removed from the map so that no empty entries are left behind.
			if (toDelete.isEmpty()) {
				TRANSFORMS_MARKED_FOR_DELETION.remove(key);
			}
		}
	}
	
	/**
	 * The transform is first removed from the registry. Its stored instance is then queued, and
	 * everything queued for the pair is deleted. If deletion fails, the transform is taken off the
	 * queue and registered again, so the registry still matches what is stored.
	 */
	public static void deleteWorldToWorldTransform(IWorldToWorldTransform worldToWorldTransform) {
		if (removeWorldToWorldTransform(worldToWorldTransform)) {
			EventUtil.invoke(FrameOfReferenceManager::updateDisplays);
		}
		
		if (markWorldToWorldTransformForDeletion(worldToWorldTransform) && !deleteOutdatedWorldToWorldTransforms(worldToWorldTransform.getPatient(), worldToWorldTransform.getSourceFrameOfReferenceUID(), worldToWorldTransform.getDestinationFrameOfReferenceUID())) {
			Message.error(Messages.getString("FrameOfReferenceManager.WorldToWorldTransform.DeletionFailure.Title"), Messages.getString("FrameOfReferenceManager.WorldToWorldTransform.DeletionFailure.Message")); //$NON-NLS-1$ //$NON-NLS-2$
			// Add the world-to-world transform since deletion failed.
			unmarkWorldToWorldTransformForDeletion(worldToWorldTransform);
			addWorldToWorldTransform(worldToWorldTransform);
		}
		
	}
	
	/**
	 * On success the queued instances are also removed from the patient's additional objects and
	 * the pair's entry is cleared. On failure or an exception the queue is kept and false is
	 * returned.
	 */
	public synchronized static boolean deleteOutdatedWorldToWorldTransforms(IPatientData patient, String sourceFrameOfReferenceUID, String destinationFrameOfReferenceUID) {
		Pair<String, String> key = createKey(sourceFrameOfReferenceUID, destinationFrameOfReferenceUID);
		List<IObjectInfo> toDelete = TRANSFORMS_MARKED_FOR_DELETION.get(key);
		try {
			if (DeletionUtils.deleteInstances(toDelete)) {
				patient.removeAdditionalObjects(toDelete);
				TRANSFORMS_MARKED_FOR_DELETION.remove(key);
				return true;
			} else {
				LOGGER.error("Deletion of outdated world-to-world transform(s) failed.");
			}
		} catch (Exception e) {
			LOGGER.error("Deletion of outdated world-to-world transform(s) failed.", e);
		}
		return false;
	}
	
	public static boolean existsUnsavedWorldToWorldTransforms(IPatientData patient) {
		// Check if there are unsaved world-to-world transforms
		if (patient != null && patient.existsWorldToWorldTransforms()) {
			// The patient's count lets the scan be skipped when it is zero. Otherwise the method
			// returns true on the first transform that is not saved.
			for (IFrameOfReference currentFrameOfReferenceUID : getFramesOfPatient(patient.getKey())) {
				for (String otherFrameOfReferenceUID : currentFrameOfReferenceUID.getFrameOfReferenceUIDsWithWorldToWorldTransform()) {
					IWorldToWorldTransform worldToWorldTransform = currentFrameOfReferenceUID.getWorldToWorldTransform(otherFrameOfReferenceUID);
					if (worldToWorldTransform != null && !worldToWorldTransform.isSaved()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adding a listener creates the first frame if needed. Removing a listener never creates one.
	 */
	public static void addWorldToWorldTransformListener(IPatientData patient, String frameOfReferenceUID1, String frameOfReferenceUID2, IWorldToWorldTransformListener listener) {
		FrameOfReferenceManager.getReferenceContext(frameOfReferenceUID1, patient).addWorldToWorldTransformListener(frameOfReferenceUID2, listener);
	}

	public static void removeWorldToWorldTransformListener(String frameOfReferenceUID1, String frameOfReferenceUID2, IWorldToWorldTransformListener listener) {
		IFrameOfReference referenceContext = getReferenceContextIfExists(frameOfReferenceUID1);
		if (referenceContext != null) {
			referenceContext.removeWorldToWorldTransformListener(frameOfReferenceUID2, listener);
		}
	}

	/**
	 * Each frame's contents are cleared, but the frames stay registered. Use removeFramesOfPatient
	 * to remove frames from the registry.
	 */
	public static void clearAllFrames() {
		for (IFrameOfReference frame : frames) {
			frame.clear();
		}
		LocalizerManager.clear();
	}

	/**
	 * Only the display's first vis decides the frame. If there is no vis, or its frame is not
	 * registered, LocalizerManager clears the display instead.
	 */
	public static void clearLocalizerDataForDisplay(VisDisplay2 visDisplay) {
		VisData vis = visDisplay.getVis(0);
		if (vis != null) {
			IFrameOfReference frame = getReferenceContextIfExists(vis.getImageInformation().getFrameOfReferenceUID());
			if (frame != null) {
				frame.clearDisplay(visDisplay.getData());
				return;
			}
		}
		LocalizerManager.clearDisplay(visDisplay);
	}
	
	public static void removeFramesOfPatient(String patientKey) {
		frames.removeAll(getFramesOfPatient(patientKey));
	}

	/**
	 * A linear scan that returns a new list on each call. Changing the list does not change the
	 * registry.
	 */
	public static List<IFrameOfReference> getFramesOfPatient(String patientKey) {
		List<IFrameOfReference> result = new ArrayList<>(4);
		for (IFrameOfReference el : frames) {
			if (el.getPatientKey().equals(patientKey)) {
				result.add(el);
			}
		}
		return result;
	}
	
	public static Map<String, IFrameOfReference> getFramesOfPatientByUID(String patientKey) {
		List<IFrameOfReference> allFrames = getFramesOfPatient(patientKey);
		Map<String, IFrameOfReference> result = new HashMap<>(allFrames.size());
		for (IFrameOfReference ref : allFrames) {
			result.put(ref.getFrameOfReferenceUID(), ref);
		}
		return result;
	}
}
