/*
 * Collects overlay frames, buckets them by the overlay group tag each frame carries, and later
 * writes them into a softcopy presentation state. Each OverlayGroup keeps its frames by frame
 * index and remembers the first provider UID and layer it receives; later frames that disagree are
 * still stored, and a warning is logged. storeTo walks every group. A group whose provider matches
 * the given UID only gets an activation layer, and a shutter group does not get even that. Every
 * other group is written out as a full OverlayPlane, and each shutter group also registers its tag
 * in the bitmap display shutter module. storeTo reads the collected state without clearing it.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayCurveActivationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlane;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlaneModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.OverlayContainer;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Map;

/**
 * This class collects the overlays to be added to a presentation state later.
 * It combines the frames of each overlay group in a single OverlayPlane.
 *
 */
public class OverlayFrameCollector 
{
    private static final ALogger log = ALogger.getLogger(OverlayFrameCollector.class);
    /**
     * Representation of a group of overlay frames.
     */
    private static class OverlayGroup 
    {
        public String providerUID;
        public String layer;
        public boolean shutter;
        /**
         * Keyed by frame index; putting the same index again replaces the earlier frame.
         */
        public Map<Integer, OverlayFrame> frames;

        /**
         * The shutter flag is set once, from the first frame added for this tag; a later frame can
         * trigger a warning but never changes it.
         */
        public OverlayGroup(boolean shutter) 
        {
            super();
            this.shutter = shutter;
            this.frames = new HashMap<>();
        }
        
        /**
         * A mismatch never rejects the frame. Example: if the first call passes layer "A" and the
         * second passes "B", both frames are stored, the layer stays "A", and two warning lines
         * are logged.
         */
        public void putFrame(int index, OverlayFrame frame, String layer, String provider, boolean shutter) 
        {
            this.frames.put(index, frame);

            // A null provider on the first call leaves providerUID null, so the next non-null
            // provider is adopted; layer follows the same rule.
            if( this.providerUID == null )
            {
                this.providerUID = provider;
            }
            else if(!this.providerUID.equals(provider) )
            {
                log.warn("OverlayGroup: Group and providerUID do not match");
                log.warn(String.format("OverlayGroup: Group: %s != %s", this.providerUID, provider));
            }

            if( this.layer == null )
            {
                this.layer = layer;
            }
            else if(!this.layer.equals(layer) )
            {
                log.warn("OverlayGroup: Group and layer do not match");
                log.warn(String.format("OverlayGroup: Group : %s != %s", this.layer, layer));
            }

            if( this.shutter != shutter )
            {
                log.warn("OverlayGroup: shutters do not match");
                log.warn(String.format("OverlayGroup: Group: %b != %b", this.shutter, shutter));
            }

        }

        /**
         * Each call builds a new container from the index/frame pairs, so the group itself is left
         * unchanged.
         */
        public OverlayPlane createOverlayPlane()
        {
            OverlayContainer plane = new OverlayContainer();

            for( Map.Entry<Integer,OverlayFrame> entry : this.frames.entrySet() ) {
                plane.setOverlayFrame(entry.getValue(), entry.getKey());
            }

            return plane.toOverlayPlane();
        }
        
        
    }

    /**
     * Keyed by the overlay group tag, so all frames of one overlay group end up in a single plane.
     */
    private Map<Integer, OverlayGroup> frames = new HashMap<>();

    public OverlayFrameCollector() 
    {
        super();
    }
    
    public void addOverlayFrame(int frame, OverlayFrame overlay, String layer, String providerUID, boolean shutter) 
    {
        // Grouping uses the tag from the overlay object, not the frame index argument.
        int group = overlay.getOverlay().getGroupTag();
        
        if( !this.frames.containsKey(group) ) 
        {
            this.frames.put(group, new OverlayGroup(shutter) );
        }
        
        this.frames.get(group).putFrame(frame, overlay, layer, providerUID, shutter);
    }

    public void storeTo(SoftcopyPresentationStateInformationObject psio, String providerUID) 
    {
        // An empty collector returns before any module is created on the presentation state.
        if( this.frames.isEmpty() )
        {
            return;
        }
        
        for( Map.Entry<Integer,OverlayGroup> entry : this.frames.entrySet() ) {
            OverlayGroup group = entry.getValue();
            
            // A group with a null provider never matches, so it is always written out as a full
            // plane.
            if( group.providerUID != null && group.providerUID.equals(providerUID) 
            ) {
                OverlayCurveActivationModule act = psio.getModuleCreate(OverlayCurveActivationModule.class);
                // A shutter group from the matching provider gets no activation layer; the shutter
                // module below still references its tag.
                if( !group.shutter ) {
                    act.setOverlayActivationLayer(entry.getKey(), group.layer);
                }
            } else {
                // Each non-matching group appends its own plane to the module's list of planes.
                OverlayPlaneModule planeModule = psio.getModuleCreate(OverlayPlaneModule.class);
                OverlayPlane plane = group.createOverlayPlane();
                planeModule.overlayPlanes().add(plane);
            }

            // This applies in both branches, once for each shutter group, in HashMap iteration
            // order.
            if( group.shutter ) {
                BitmapDisplayShutterModule shutterModule = psio.getModuleCreate(BitmapDisplayShutterModule.class);
                shutterModule.setShutterOverlayGroup(entry.getKey());
            }
        }
    }
    
}
