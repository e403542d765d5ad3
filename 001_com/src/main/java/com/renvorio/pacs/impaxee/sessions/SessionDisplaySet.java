/*
 * Records a display set in a form that can be saved with a session: a generated sequence UID, the
 * series UID, and one SessionObject per distinct main image. The record is either captured from a
 * live IDisplaySet or read from the binary form that write produces. When read, it rebuilds an
 * ImpaxEESessionDisplaySet from the stored objects and the parent runtime. equals and hashCode
 * combine the identity of the wrapped display set with the object list. cloneForSave gives a copy
 * with cloned session objects.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.impl.ImpaxEESessionDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.util.UIDUtils;

public class SessionDisplaySet 
{
	public static ALogger log = ALogger.getLogger(SessionDisplaySet.class);
	
	private String sessionSeqUID;
	private String seriesUID;
	private List<SessionObject> objs = null;
	private boolean isShowingAllSessionOjectsEnabled = false; 
	/**
	 * This field is not part of the written form; read creates a new display set in its place.
	 */
	transient IDisplaySet displaySet = null;
	private ISplitAndSortRuntime parent;
	
	public SessionDisplaySet(ISplitAndSortRuntime parent)
	{
		// Every instance starts with a fresh UID; read and cloneForSave overwrite it with the
		// stored UID or the source's UID.
		this.sessionSeqUID = UIDUtils.createUID();
		this.objs = new ArrayList<>();
		this.parent = parent;
	}
	
	public SessionDisplaySet(IDisplaySet displaySet, ISplitAndSortRuntime parent)
	{
		this(parent);
		this.displaySet = displaySet;
		capture(displaySet);
	}
	

	
	public SessionDisplaySet(DataInputStream dos, ISplitAndSortRuntime parent) throws IOException 
	{
		this(parent);
		read(dos);
	}

	private void capture(IDisplaySet displaySet)
	{
		// getOneObject is only called when at least one frame exists; with no frames, seriesUID
		// stays null.
		if( displaySet.getFrameCount() > 0 )
		{
			this.seriesUID = displaySet.getOneObject().getParent().getSeriesInstanceUID();
		}
		objs.clear();
		// The LinkedHashSet drops repeated main frames and keeps first-seen order. Example: frames
		// f1 and f2 of image A, then f3 of image B, give the objects [A, B].
		Set<IImageObjectData> usedMainFrames = new LinkedHashSet<IImageObjectData>(displaySet.getFrameCount());
		for (IFrameObjectData frameObjectData : displaySet.getObjects()) {
			usedMainFrames.add(frameObjectData.getMainFrame());
		}
		for (IImageObjectData fod : usedMainFrames) {
			objs.add(new SessionObject(fod));
		}
	}

	/**
	 * Field order here must match read(). A null seriesUID, which happens for an empty display
	 * set, is written as an empty string.
	 */
	void write(DataOutput out) throws IOException 
	{

		out.writeUTF(this.getSessionSeqUID());
		out.writeUTF(this.getSeriesUID() == null ? "" : this.getSeriesUID());
		out.writeBoolean(this.isShowingAllSessionOjectsEnabled());
		out.writeInt(this.objs().size());
		for (SessionObject od : this.objs()) {
			od.write(out);
		}
	}

	/**
	 * Objects are appended to the existing list, which the stream constructor leaves empty.
	 */
	public void read(DataInputStream dis) throws IOException
	{
		this.sessionSeqUID = dis.readUTF();
		this.seriesUID = dis.readUTF();
		// Only the text after the last underscore is kept; with no underscore lastIndexOf gives -1
		// and the whole string is kept. Example: "x_1.2.3" becomes "1.2.3". An empty string stays
		// empty, so an empty series reads back as "" rather than null.
		int lastIDX = seriesUID.lastIndexOf("_");
		seriesUID = seriesUID.substring(lastIDX + 1);
		
		this.isShowingAllSessionOjectsEnabled = dis.readBoolean();
		int size = dis.readInt();
		for (int i = 0; i < size; i++) {
			this.objs.add(new SessionObject(dis));
		}
		
		// The display set is rebuilt from the objects just read, replacing any earlier one.
		displaySet = new ImpaxEESessionDisplaySet(objs, parent);
	}

	public boolean isShowingAllSessionOjectsEnabled() {
		return this.isShowingAllSessionOjectsEnabled;
	}

	public List<SessionObject> objs() {
		return objs;
	}

	   @Override
	    public boolean equals(Object obj)
	    {
	        if (!(obj instanceof SessionDisplaySet))
	        {
	            return false;
	        }
	        SessionDisplaySet other = (SessionDisplaySet) obj;
	        // Display sets are compared by reference, so records that wrap distinct display sets
	        // are unequal even when their contents match.
	        if(this.getDisplaySet() != ((SessionDisplaySet) obj).getDisplaySet()) {
				return false;
			}
	        
	    	
	    	// When this seriesUID is null the series check passes whatever the other holds;
	    	// otherwise the strings must match, and then the object lists decide.
	    	if((this.seriesUID == null && other.seriesUID == null) 
					|| this.seriesUID == null 
					|| this.seriesUID.equals(other.seriesUID) ) {
    			return Objects.equals(this.objs, other.objs);
	        }
	        else {
				return false;
			}

	    }
	    
	    @Override
	    public int hashCode()
	    {
	        // The identity hash of the display set mirrors the reference comparison in equals.
	        return new HashCodeBuilder().append(System.identityHashCode(this.displaySet)).append(this.objs).toHashCode();
	    }


	public String getSessionSeqUID() {
		return sessionSeqUID;
	}

	public String getSeriesUID() {
		return seriesUID;
	}
	
	public IDisplaySet getDisplaySet() {
		
		return displaySet;
	}

	/**
	 * The copy gets a new list of cloned session objects but shares the display set reference and
	 * the parent.
	 */
	public SessionDisplaySet cloneForSave()
	{
		SessionDisplaySet sessionDisplaySet = new SessionDisplaySet(parent);
		sessionDisplaySet.sessionSeqUID = this.sessionSeqUID;
		sessionDisplaySet.seriesUID = this.seriesUID;
		sessionDisplaySet.displaySet = this.displaySet;
		for (SessionObject so : objs)
		{
			sessionDisplaySet.objs.add(so.cloneForSave());
		}
		
		return sessionDisplaySet;
	}
}
