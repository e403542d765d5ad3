/*
 * Keeps a single process-wide session context behind a static instance built at class load.
 * Callers read the active context, and activateNewSession replaces it with a fresh, empty one.
 */
package com.renvorio.pacs.session;

import com.renvorio.pacs.services.ISessionContext;
import com.renvorio.pacs.services.ISessionContextProvider;

public class SessionContextProvider implements ISessionContextProvider{


    private static final SessionContextProvider INSTANCE = new SessionContextProvider();
    private SessionContext sessionContext;
        
    private SessionContextProvider(){
        super();
        sessionContext = createNewSessionContext();
    }
    
    public static ISessionContextProvider getInstance(){
        return INSTANCE;
    }
    
    public ISessionContext getActiveSessionContext(){
        return sessionContext;
    }

    public void activateNewSession(){
        // The old context is disposed before the field is switched, so references obtained earlier
        // still point at the disposed context.
        sessionContext.dispose();
        sessionContext =createNewSessionContext();    
    }
    
    private SessionContext createNewSessionContext(){
        return new SessionContext();
    }
    
}
