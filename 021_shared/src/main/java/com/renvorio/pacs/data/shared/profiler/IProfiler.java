package com.renvorio.pacs.data.shared.profiler;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import org.dcm4che3.data.Attributes;

public interface IProfiler
{
	/**
	 * Extension point id the Eclipse profiler implementation scans.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.data.shared.Profiler";

	/**
	 * Add a start open stream event.
	 * 
	 * @param info
	 * @param user identifies the user that creates the message, maybe null
	 */
	void addStartOpenStream( IObjectInfo info, Object user);
	
	/**
	 * Adds a read event.
	 * 
	 * @param aet
	 *            AE title or name to identify the remote system
	 * @param user identifies the user that creates the message, maybe null
	 * @param bytes
	 *            read
	 */
	void addStreamRead( String aet, Object user, long bytes);

	/**
	 * Adds a read event.
	 * 
	 * @param info DataInfo
	 * @param user identifies the user that creates the message, maybe null
	 * @param bytes
	 *            read
	 */
	void addStreamRead( IObjectInfo info, Object user, long bytes);

	/**
	 * Adds a stream canceled event.
	 * 
	 * @param info DataInfo
	 * @param user identifies the user that creates the message, maybe null
	 * @param cause
	 *            what caused the connection to close
	 */
	void addStreamCanceled( IObjectInfo info, Object user, Throwable cause);
	
	
	/**
	 * Find events come as start/end pairs keyed by the query attributes; end also carries a name
	 * and a count i.
	 */
	void addFindStart( Attributes keys, Object user );
	
	void addFindEnd( Attributes keys, String name, int i, Object user );
	
	/**
	 * Unlike the other events, a cancelled find passes no user.
	 */
	void addFindCanceled( Attributes keys);

	/**
	 * Add an open socket event.
	 * 
	 * @param info
	 * @param user identifies the user that creates the message, maybe null
	 */
	void addConnectionOpened( IObjectInfo info, Object user);

	/**
	 * Generic method to set property values to anything.
	 * 
	 * @param property
	 *            name of the property
	 * @param value
	 *            the updated value
	 */
	void setProperty( String property, Object value );

	/**
	 * Read once at class load to set the starting enabled flag.
	 */
	public boolean getStartupProfilerState();

	public void setProfilingEnabled( boolean enabled );

}
