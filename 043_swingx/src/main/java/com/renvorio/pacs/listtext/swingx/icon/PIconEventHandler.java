package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.listtext.swingx.icon.impl.AbstractPIcon;

/**
 * Single enum constant, so only one listener provider is ever registered with the event engine for
 * icon notifications.
 */
public enum PIconEventHandler implements IEventListener {

    INSTANCE;
    

    /** The engine used to send the icon notification events. */
    private static final IEventEngine engine = EventEngineFactory.getInstance();

    /** The Event ID use to notify PIcon. */
    private final static String EVENT_ICON_NOTIFICATION = "ICON_LOADED_NOTIFICATION";

    /** The Event ID (int) for notify PIcon. */
    private static int EVENT_ICON_NOTIFICATION_ID = engine
            .getEventID(EVENT_ICON_NOTIFICATION);

    /** The {@code IEventListenerProvider} that use to register inside Event Engine. */
    private IEventListenerProvider<IEventListener> listener;

    /**
     * Instantiates a new PIcon event handler.
     */
    private PIconEventHandler() {
        this.listener = EventEngineFactory.getInstance()
                .createListenerProvider(this);
    }
    
    /**
     * This method will be call when the loadingnotification need to be done.
     * 
     * @param icon the {@code AbstractPIcon} that will be notify.
     */
    public void notifyIconLoaded(AbstractPIcon icon) {
        // The icon travels as the event payload, so handleEvent can only cast it back if nothing
        // else sends events under this ID.
        IEvent iEvent = engine.createInternalEvent(EVENT_ICON_NOTIFICATION_ID,
                listener, null, icon, ActionInfo.SINGLE);
        engine.sendEvent(iEvent);
    }

    /** {@inheritDoc} */
    @Override
    public boolean handleEvent(IEvent event) {
        // The payload is cast without a check, so a null payload fails on the next line.
        AbstractPIcon icon = (AbstractPIcon) event.getPayload();
        icon.notifyListener();
        // Returns false in every case, whatever the listener did.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public IListenerSynchronization getSync() {
        return null;
    }

}
