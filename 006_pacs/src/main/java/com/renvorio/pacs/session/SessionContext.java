/*
 * Holds one session's identifier on top of Scope. The protected constructor limits creation to
 * this package and to subclasses.
 */
package com.renvorio.pacs.session;

import com.renvorio.pacs.scope.Scope;
import com.renvorio.pacs.services.ISessionContext;

public class SessionContext extends Scope<ISessionContext> implements ISessionContext {

    private String sessionID;
    
    protected SessionContext(){
        
    }

    public void setSessionID(String sessionID){
        this.sessionID = sessionID;
    }
    
    public String getSessionID(){
        return sessionID;
    }
    
}
