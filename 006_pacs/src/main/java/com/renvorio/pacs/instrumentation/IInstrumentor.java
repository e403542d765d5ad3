package com.renvorio.pacs.instrumentation;

import org.apache.log4j.Level;

/**
 * Contract for recording instrumentation and KPI events; implementations are found through the
 * extension point named by EXT_PT and handed out by InstrumentorFactory.
 */
public interface IInstrumentor {
	
	/**
	 * Extension point id looked up in the platform extension registry; renaming it here breaks
	 * lookup of every contributed instrumentor.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.core.shared.Instrumentor";

    /**
     * Logs an instrumentation event.
     *
     * @param aTUID transaction uid, if applicable a preceding previous tuid, null if not applicable
     * @param aCommand name of command or sub-command etc.
     * @param aParameter command parameter
     * @param millis the timestamp in ms when this instrumented event happened
     * @param aMessage An optional message string with format
     * @param aLogLevel the log level of the event
     */
    void record(String aTUID, String aCommand, String aParameter, long millis, String aMessage, Level aLogLevel);
    
    /**
     * Logs an instrumentation start event.
     *
     * @param aTUID transaction uid, if applicable a preceding previous tuid, null if not applicable
     * @param aParameter command parameter
     * @param millis the timestamp in ms when this instrumented event happened
     * @param aMessage An optional message string with format
     * @param aLogLevel the log level of the event
     */
    void recordStart(String aTUID, String aParameter, long millis, String aMessage, Level aLogLevel);
    
    /**
     * Logs an instrumentation stop event.
     *
     * @param aTUID transaction uid, if applicable a preceding previous tuid, null if not applicable
     * @param aParameter command parameter
     * @param millis the timestamp in ms when this instrumented event happened
     * @param aMessage An optional message string with format
     * @param aLogLevel the log level of the event
     */
    void recordStop(String aTUID, String aParameter, long millis, String aMessage, Level aLogLevel);

    /**
     * Logs an instrumentation start event.
     *
     * @param aTUID transaction uid, if applicable a preceding previous tuid, null if not applicable
     * @param aParameter command parameter
     * @param aMessage An optional message string with format
     * @param aLogLevel the log level of the event
     */
    void recordStart(String aTUID, String aParameter, String aMessage, Level aLogLevel);

    /**
     * Logs an instrumentation stop event.
     *
     * @param aTUID transaction uid, if applicable a preceding previous tuid, null if not applicable
     * @param aParameter command parameter
     * @param aMessage An optional message string with format
     * @param aLogLevel the log level of the event
     */
    void recordStop(String aTUID, String aParameter, String aMessage, Level aLogLevel);

    /**
     * Logs an instrumentation event.
     *
     * @param aTUID transaction uid, if applicable a preceding previous tuid, null if not applicable
     * @param aCommand name of command or sub-command etc.
     * @param aParameter command parameter
     * @param aMessage An optional message string with format
     * @param aLogLevel the log level of the event
     */
    void record(String aTUID, String aCommand, String aParameter, String aMessage, Level aLogLevel);
    
    /**
     * Records a KPI event.
     *
     * @param aCommand name of command or sub-command etc.
     * @param aParameter command parameter
     * @param millis the timestamp in ms when this instrumented event happened
     * @param aMessage An optional message string with format
     */
    void recordKPI(String aCommand, String aParameter, long millis, String aMessage);
    
    /**
     * Generates an instrumentation transaction unique ID (without reference)
     */
    public String createTUID();
    
    /**
     * Generates an instrumentation transaction unique ID (with reference)
     * @param aTUID the reference TUID
     */
    public String createTUID(String aTUID);
    
    /**
     * Returns the current KPI transaction unique ID
     */
    public String getCurrentKPITransactionUID();
    
    /**
     * Sets the current KPI transaction unique ID
     */
    public void setCurrentKPITransactionUID(String aTUID);
    
    /**
     * general access method to check how detailed to record events
     */
    public Level getCurrentInstrumentationLevel();
    
    /**
     * Check how detailed to record events.
     * 
     * @return true if log level is "Trace" enabled
     */
    default boolean isTraceEnabled() {
    	// Trace defaults to off while every other level defaults to on, so an implementation that
    	// wants trace output must override this method.
    	return false;
    }
    
    /**
     * Check how detailed to record events.
     * 
     * @return true if log level is "Debug" enabled
     */
    default boolean isDebugEnabled() {
    	// The level checks default to true, whatever getCurrentInstrumentationLevel returns;
    	// implementations that filter must override them.
    	return true;
    }
    
    /**
     * Check how detailed to record events.
     * 
     * @return true if log level is "Info" enabled
     */
    default boolean isInfoEnabled() {
    	return true;
    }
    
    /**
     * Check how detailed to record events.
     * 
     * @return true if log level is "Warn" enabled
     */
    default boolean isWarnEnabled() {
    	return true;
    }
    
    /**
     * Check how detailed to record events.
     * 
     * @return true if log level is "Error" enabled
     */
    default boolean isErrorEnabled() {
    	return true;
    }
    
    /**
     * Check how detailed to record events.
     * 
     * @return true if log level is "Fatal" enabled
     */
    default boolean isFatalEnabled() {
    	return true;
    }

}
