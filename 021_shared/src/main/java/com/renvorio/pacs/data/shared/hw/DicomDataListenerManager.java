/*
 * Singleton that routes loading callbacks to listeners. Per-instance listeners are stored under an
 * instance UID and handed out once by getListener, which removes them. Global listeners receive
 * callbacks only for UIDs that have no pending registration. One listener is stored as is, two or
 * more as a LinkedList, and several listeners are wrapped in a multiplexer that forwards each
 * callback to each of them in turn.
 */
package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.IDicomDataListenerContainer;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;

public class DicomDataListenerManager implements IDicomDataListenerContainer {
    
    private static final DicomDataListenerManager instance = new DicomDataListenerManager();
    
    public static DicomDataListenerManager getInstance() {
        return instance;
    }
    
    
    /**
     * Each value is either a single IDicomDataListener or a List of them, so readers check which
     * form they got.
     */
    private ConcurrentHashMap<String, Object> listenerMap = new ConcurrentHashMap<String, Object>();
    /**
     * Copy-on-write, so adding or removing a global listener needs no lock and each loop in the
     * multiplexer iterates a stable snapshot.
     */
    private List<IDicomDataListener> allListeners = new CopyOnWriteArrayList<IDicomDataListener>();

    @Override
    public synchronized void addListener(String instanceUID, IDicomDataListener listener) {
        if (listener == null)
            return;
        if (listenerMap.containsKey(instanceUID)) {
            Object listeners = listenerMap.get(instanceUID);
            if (listeners instanceof List) {
                List<IDicomDataListener> list = (List<IDicomDataListener>)listeners;
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
            else {
                List<IDicomDataListener> list = new LinkedList<IDicomDataListener>();
                list.add((IDicomDataListener)listeners);
                list.add(listener);
                listenerMap.replace(instanceUID, list);
            }
        }
        else {
            listenerMap.put(instanceUID, listener);
        }
    }

	@Override
	public void addGlobalListener(IDicomDataListener listener) {
		if (listener != null)
			allListeners.add(listener);
	}

	@Override
	public void removeGlobalListener(IDicomDataListener listener) {
		if (listener != null)
			allListeners.remove(listener);
	}

    /**
     * True only while a registration is pending; after getListener takes it, this returns false.
     */
    @Override
    public boolean hasListenerFor(String sopInstanceUID) {
        return listenerMap.containsKey(sopInstanceUID);
    }

    /**
     * The entry is removed, so a second call for the same UID falls back to the global listeners,
     * or to a new DicomDataListenerAdapter when none exist. A per-instance registration replaces
     * the globals for that UID instead of adding to them.
     */
    @Override
    public synchronized IDicomDataListener getListener(String instanceUID) {
        Object listeners = listenerMap.remove(instanceUID);
        if (listeners == null) {
        	if (!allListeners.isEmpty()) {
        		return new DicomDataListenerMultiplexer(allListeners);
        	} else {
        		return new DicomDataListenerAdapter();
        	}
        }
        else {
            if (listeners instanceof IDicomDataListener) {
                return (IDicomDataListener)listeners;
            }
            else {
                List<IDicomDataListener> list = (List<IDicomDataListener>)listeners;
                return new DicomDataListenerMultiplexer(list);
            }
            
        }
    }
    
    /**
     * Forwards each callback to every listener in iteration order; an exception from one listener
     * stops delivery to the rest. Built from the global list, it iterates the live
     * CopyOnWriteArrayList, so a listener added later also gets later callbacks.
     */
    private static class DicomDataListenerMultiplexer implements IDicomDataListener {
        private final Collection<IDicomDataListener> listeners;

        public DicomDataListenerMultiplexer(Collection<IDicomDataListener>listeners) {
            this.listeners = listeners;
        }
        
        
        @Override
        public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {
            for (IDicomDataListener listener: listeners)
                listener.dicomDataAvailable(instanceUID, dataset, listenForPixel);
        }

        @Override
        public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataset) {
            for (IDicomDataListener listener: listeners)
                listener.postPixelDicomDataAvailable(instanceUID, postPixelDataset);
        }

        @Override
        public void dicomDataError(String instanceUID, String message, Throwable throwable) {
            for (IDicomDataListener listener: listeners)
                listener.dicomDataError(instanceUID, message, throwable);
        }

        @Override
        public void dicomDataFinished(String instanceUID, Status status, Attributes postPixelDataset) {
            for (IDicomDataListener listener: listeners)
                listener.dicomDataFinished(instanceUID, status, postPixelDataset);
        }

        @Override
        public void pixelDataError(String instanceUID, int frame, String message, Throwable throwable) {
            for (IDicomDataListener listener: listeners)
                listener.pixelDataError(instanceUID, frame, message, throwable);
        }

        @Override
        public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelDataInfo, int frame) {
            for (IDicomDataListener listener: listeners)
                listener.pixelDataAvailable(instanceUID, pixelDataInfo, frame);
        }
    }

}
