/*
 * Holds the state of one frame of reference for one patient: MR views registered by key, the keys
 * of images whose localizer has been switched on, and world-to-world transforms to other frames
 * together with their listeners. searchMRLocalizer reads an image's referenced image sequence,
 * builds keys from the referenced SOP instance UIDs and frame numbers, and passes each new key to
 * checkLocalizer. checkLocalizer only acts on views already registered through registerMRView.
 * Transforms are stored per destination frame UID, and adding or removing one notifies the
 * listeners registered for that destination.
 */
package com.renvorio.pacs.impaxee.frameofreference;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

class FrameOfReference implements IFrameOfReference {

    private static final ALogger LOGGER = ALogger.getLogger(FrameOfReference.class);

    /**
     * Placeholder value that lets mrLocalizer act as a concurrent set of keys.
     */
    private static final Object DUMMY = new Object();
    
    private static final PAction LOCALIZER_MR_DISPLAY = PActionRegistry.getAction("LOCALIZER_CALCULATION");

    private final String frameOfReference;

    private final String patientKey;

    /**
     * Views keyed by the key given to registerMRView, and looked up with the keys built in
     * searchMRLocalizer.
     */
    private ConcurrentHashMap<String, ImgView2> mrViews = new ConcurrentHashMap<>(256, 0.75f, 4);

    private ConcurrentHashMap<String, Object> mrLocalizer = new ConcurrentHashMap<>(256, 0.75f, 4);

    /**
     * Holds at most one transform per destination frame UID; a later add for the same destination
     * replaces the earlier one.
     */
    private final Map<String, IWorldToWorldTransform> worldToWorldTransforms = new ConcurrentHashMap<>(4, 0.75f, 4);

    /**
     * Listener lists are copy-on-write, so notifyListeners can iterate while listeners are added
     * or removed.
     */
    private final Map<String, List<IWorldToWorldTransformListener>> listeners = new ConcurrentHashMap<>(4, 0.75f, 4);

    FrameOfReference(String frameUID, String patientKey) {
        this.frameOfReference = frameUID;
        this.patientKey = patientKey;
    }

    @Override
    public String getFrameOfReferenceUID() {
        return frameOfReference;
    }

    @Override
    public void clearDisplay(VisDisplayData displayData) {
        // Only views are forgotten here. Keys already in mrLocalizer stay, so those images still
        // report as active localizers until clear is called.
        for (VisData el : displayData.getVis()) {
            if (el.getImageInformation() != null) {
                String key = el.getImageInformation().getKey();
                mrViews.remove(key);
            }
        }
        LocalizerManager.clearDisplay(displayData.getVisDisplay());
    }

    @Override
    public void clear() {
        // Transforms and listeners are kept; only the localizer state is reset.
        mrLocalizer.clear();
        mrViews.clear();
    }

    @Override
    public boolean isActiveLocalizer(String key) {
        return mrLocalizer.containsKey(key);
    }

    @Override
    public void registerMRView(ImgView2 view, String key) {
        mrViews.put(key, view);
    }

    @Override
    public void searchMRLocalizer(IImageInformation info) {
        // Example: a reference with UID u and frame number 3 checks key u_2, while a reference
        // without a frame number checks u alone.
        Sequence sequence = info.getDataset().getSequence(Tag.ReferencedImageSequence);
        if (sequence != null) {
            for (int i = 0; i < sequence.size(); i++) {
                Attributes el = sequence.get(i);
                String sopInstance = el.getString(Tag.ReferencedSOPInstanceUID);
                if (el.containsValue(Tag.ReferencedFrameNumber)) {
                    // referenced frame numbers are 1-based, view keys are 0-based
                    int frame = el.getInt(Tag.ReferencedFrameNumber, 0) - 1;
                    // A referenced frame number of 1 gives frame 0; the bare UID, under which a
                    // single-frame image is registered, is then checked here and the key "uid_0"
                    // just below.
                    if (frame == 0) {
                        if (!mrLocalizer.containsKey(sopInstance)) {
                            checkLocalizer(sopInstance);
                        }
                    }
                    StringBuilder temp = new StringBuilder(sopInstance).append('_');
                    temp.append(frame);
                    String key = temp.toString();
                    if (!mrLocalizer.containsKey(key)) {
                        checkLocalizer(key);
                    }
                } else {
                    if (!mrLocalizer.containsKey(sopInstance)) {
                        checkLocalizer(sopInstance);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless a view was registered under the key. If that view's localizer is not yet
     * enabled, every image shown in its display is recorded as active, so later searches skip
     * those keys. When the localizer action is selected, each of those views is also forced on.
     * Any exception is logged instead of reaching the caller.
     */
    private void checkLocalizer(String key) {
        ImgView2 view = mrViews.get(key);
        if (view != null) {
            try {
                if (!view.isLocalizerEnabled()) {
                    for (VisData el : view.getDisplay().getVis()) {
                        mrLocalizer.put(el.getImageInformation().getKey(), DUMMY);
                        if (LOCALIZER_MR_DISPLAY.isSelected()) {
                            ((ImgView2) el.getView()).setLocalizer(Localizer.LocalizerState.ForceOn);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error on localizer", e);
            }
        }
    }

    @Override
    public String getPatientKey() {
        return patientKey;
    }
    
    void addWorldToWorldTransform(IWorldToWorldTransform worldToWorldTransform) {
        // A transform whose source is another frame is logged and dropped, so the map only holds
        // transforms that leave this frame.
        if (frameOfReference.equals(worldToWorldTransform.getSourceFrameOfReferenceUID())) {
            worldToWorldTransforms.put(worldToWorldTransform.getDestinationFrameOfReferenceUID(), worldToWorldTransform);
            
            notifyListeners(worldToWorldTransform, IWorldToWorldTransformListener::worldToWorldTransformAdded);
        } else {
            LOGGER.warn("Frame of reference UID mismatch (expected: '" + frameOfReference +
                    "'; was: '" + worldToWorldTransform.getSourceFrameOfReferenceUID() + "').");
        }
    }
    
    boolean removeWorldToWorldTransform(IWorldToWorldTransform worldToWorldTransform) {
        // The lookup uses the destination only; equals then decides whether the stored transform
        // is the one asked for.
        IWorldToWorldTransform containedTransform = worldToWorldTransforms.remove(worldToWorldTransform.getDestinationFrameOfReferenceUID());
        
        if (containedTransform != null) {
            if (worldToWorldTransform.equals(containedTransform)) {
                notifyListeners(containedTransform, IWorldToWorldTransformListener::worldToWorldTransformRemoved);
            } else {
                LOGGER.warn("World-to-world transform mismatch (expected: '" + containedTransform +
                        "'; was: '" + worldToWorldTransform + "').");

                // re-register old wtw transformation
                addWorldToWorldTransform(containedTransform);

                // Restoring the stored transform goes through addWorldToWorldTransform, so its
                // listeners receive an added notification. Clearing this variable makes the method
                // return false.
                containedTransform = null;
            }
        }
        
        return (containedTransform != null);
    }
    
    private void notifyListeners(IWorldToWorldTransform worldToWorldTransform, BiConsumer<IWorldToWorldTransformListener, IWorldToWorldTransform> notificationMethod) {
        // With no listeners registered for the destination, nothing is called.
        for (IWorldToWorldTransformListener listener : listeners.getOrDefault(worldToWorldTransform.getDestinationFrameOfReferenceUID(), Collections.emptyList())) {
            notificationMethod.accept(listener, worldToWorldTransform);
        }
    }
    
    @Override
    public IWorldToWorldTransform getWorldToWorldTransform(String otherFrameOfReferenceUID) {
        // ConcurrentHashMap rejects null keys, so a null UID is answered directly.
        if (otherFrameOfReferenceUID == null) {
            return null;
        }
        
        return worldToWorldTransforms.get(otherFrameOfReferenceUID);
    }
    
    @Override
    public void addWorldToWorldTransformListener(String otherFrameOfReferenceUID, IWorldToWorldTransformListener listener) {
        if (otherFrameOfReferenceUID != null) {
            // A null UID is ignored for the same reason; the list for a UID is created on its
            // first registration.
            listeners.computeIfAbsent(otherFrameOfReferenceUID, key -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }
    
    @Override
    public void removeWorldToWorldTransformListener(String otherFrameOfReferenceUID, IWorldToWorldTransformListener listener) {
        List<IWorldToWorldTransformListener> list = listeners.get(otherFrameOfReferenceUID);
        if (list != null) {
            list.remove(listener);
        }
    }
    
    @Override
    public Iterable<String> getFrameOfReferenceUIDsWithWorldToWorldTransform() {
        // Returns the map's live key view, so later adds and removes show through to callers.
        return worldToWorldTransforms.keySet();
    }
}
