package com.renvorio.pacs.event.internal;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventContext;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.context.EventPropagatedContext;
import com.renvorio.pacs.event.internal.tools.EventEngineSemaphore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class Event implements IEvent {

	private static final long serialVersionUID = 3257847696936219700L;
	private static final int UNDO_MASK = 1<<0;
	private static final int REMOTE_DISPATCH_MASK = 1<<1;
	private static final int UNDO_FALLTHROUGH_MASK = 1<<2;
	private static final int SCRIPTABLE_MASK = 1<<3;
	private static final int UNDOABLE_MASK = 1<<4;
	/**
	 * isInternal is true only when both the undoable and scriptable bits are clear. Remote
	 * dispatch and undo do not count.
	 */
	private static final int INTERNAL_MASK = UNDOABLE_MASK | SCRIPTABLE_MASK;
	
	public final static AtomicLong uidGenerator = new AtomicLong(0);
	/**
	 * uid starts at 1 and is taken on every construction, including copies.
	 */
	public final long uid  = uidGenerator.incrementAndGet();
	public long getUID() { return uid; } // for debugging

	public int id; // the event type ID
	public IEventListenerProvider<? extends IEventListener> eDestination;
	public Object eSource;
	public Object payload;
	public ActionInfo action;
	public long timestamp;
	public Transfer transfer;
	private short flags;//undoable, scriptable and remote dispatch bits
	public String extDestination; //the "dst" extension ("url") to an event, it is modifyable
	public EventEngineSemaphore syncSem; //sync for exclusive events
	public int stackDepth;
	public String remoteHandshake;
	private IEventContext context;
	public EventPropagatedContext senderLocalContext;
	
	//note: the context and senderLocalContext are not copied
	public Event(Event other) {
		this.id = other.id;
		this.eDestination = other.eDestination;
		this.eSource = other.eSource;
		this.payload = other.payload;
		this.action = other.action;
		this.timestamp = other.timestamp;
		this.transfer = other.transfer;
		this.flags = other.flags;
		this.extDestination = other.extDestination;
		this.syncSem = other.syncSem;
		this.stackDepth = other.stackDepth;
		this.remoteHandshake = other.remoteHandshake;
	}
	
	/**
	 * Internal
	 * */
	public Event(int id, boolean undoable, boolean scriptable){
		this.id = id;		
		this.eDestination = null;
		this.eSource = null;
		this.payload = null;
		this.action = ActionInfo.SINGLE;
		this.transfer = Transfer.NORMAL;
		this.flags = 0;		
		this.flags |= undoable ? UNDOABLE_MASK : 0;
		this.flags |= scriptable ? SCRIPTABLE_MASK : 0;
		this.flags |= REMOTE_DISPATCH_MASK;		
	}
	public Event(int id, IEventListenerProvider<? extends IEventListener> eDestination, Object eSource, Object payload, ActionInfo action, boolean undoable, boolean scriptable){
		this.id = id;		
		this.eDestination = eDestination;
		this.eSource = eSource;
		this.payload = payload;
		this.action = action;
		this.transfer = Transfer.NORMAL;
		this.flags = 0;
		this.flags |= undoable ? UNDOABLE_MASK : 0;
		this.flags |= scriptable ? SCRIPTABLE_MASK : 0;
		this.flags |= REMOTE_DISPATCH_MASK;		
	}
	
	/** 
	 * store the destination provider
	 */
	public final void setDestination(IEventListenerProvider<? extends IEventListener> eDestination){

		this.eDestination = eDestination;
	}

	/**
	 * store the destination provider together with an extended destination path
	 */
	public final void setDestination(IEventListenerProvider<? extends IEventListener> eDestination, String extDestination){

		this.eDestination = eDestination;
		this.extDestination = extDestination;
	}

	/** 
	 * retrieve the destination provider
	 */
	public final IEventListenerProvider<? extends IEventListener> getProvider(){
		return eDestination;
	}

	/** 
	 * store the source object
	 */
	public final void setSource(Object eSource){

		this.eSource = eSource;
	}

	/** 
	 * retrieve the source object
	 */
	public final Object getSource(){
		return eSource;
	}

	/** 
	 * add the payload data to be transported with the event
	 */
	public final void setPayload(Object payload){

		this.payload = payload;
	}

	/** 
	 * retrieve the payload data transported with the event
	 * @return the payload
	 */
	public final Object getPayload(){
		return payload;
	}

	/**
	 * storage of the event id. Do not misuse this method, as the event ID
	 * becomes useless if ambiguous
	 */
	public final void setEventID(int id){
		this.id = id;
	}

	/** retrieve the event id 
	 * @return the event id
	 */
	final public int getEventID(){ 
		return id; 
	}

	public String toString() {
		// resolveName gives null for an id the dictionary does not know, and that shows as "null"
		// here.
		return com.renvorio.pacs.event.internal.EventDictionary.getInstance().resolveName(this.id) + " - " + new Date(timestamp) + " - "+ action + " - " + transfer + " - " + (extDestination);
	}

	/**
	 * set the action info informs about the state of an event. Null values
	 * are ignored
	 * @param action
	 */
	public final void setActionInfo(ActionInfo action){ 

		if ( action != null ) {
			this.action = action;
		}
	}


	/**
	 * get the action info informs about the state of an event.
	 */
	public final ActionInfo getActionInfo(){ 

		return action; 
	}
	
	/**
	 * An event is internal if it is neither undoable nor scriptable  
	 */
	public boolean isInternal(){
		return (flags & INTERNAL_MASK) == 0;
	}
	
	/**
	 * set the remoteDispatch flag of an event message. The remote dispatch is
	 * for e.g. allow the user to dispatch only locally 
	 */
	public final void setRemoteDispatch(boolean remoteDispatch){

		if(remoteDispatch)
			flags |= REMOTE_DISPATCH_MASK;
		else
			flags &= ~REMOTE_DISPATCH_MASK;
	}


	/**
	 * get the information of whether this event having remote dispatch or not
	 */
	public final boolean getRemoteDispatch(){

		return (flags & REMOTE_DISPATCH_MASK)==REMOTE_DISPATCH_MASK;
	}
	/**
	 * mark the event as scriptable or not
	 * 
	 * @param scriptable TRUE if this event should be recorded
	 */
	public final void setScriptable(boolean scriptable){

		if(scriptable)
			flags |= SCRIPTABLE_MASK;
		else
			flags &= ~SCRIPTABLE_MASK;
	}

	/** true if the event is scriptable 
	 * @return whether the event is scriptable
	 */
	public final boolean isScriptable(){ 
		return (flags & SCRIPTABLE_MASK)==SCRIPTABLE_MASK;
	}

	/**
	 * This must read exactly the order writeObject writes, including one separator char before
	 * each field; change both together. The id is looked up again by name because dictionary ids
	 * depend on the order of first use in each process.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		timestamp = in.readLong();

		in.readChar();
		id = EventDictionary.getInstance().getEventID(in.readUTF(), null, null);		
		
		in.readChar();
		action = (ActionInfo)in.readObject();

		in.readChar();
		transfer = (Transfer)in.readObject();
		
		in.readChar();
		eDestination = (IEventListenerProvider)in.readObject();
		
		in.readChar();
		extDestination = (String)in.readObject();

		in.readChar();
		this.payload = in.readObject();
		
		in.readChar();
		remoteHandshake = (String)in.readObject();
		
		// A received event loses its undoable, scriptable and undo bits, so isInternal is true,
		// and it has no source.
		flags &= ~INTERNAL_MASK;
		flags &= ~UNDO_MASK;
		eSource = null;

		// The sender's semaphore is not written, so a received exclusive event needs a fresh one
		// to wait on.
		if ( transfer == Transfer.EXCLUSIVE ) {
			syncSem = new EventEngineSemaphore();
		}
	}


	private void writeObject(ObjectOutputStream out) throws IOException {

		out.writeLong(timestamp);
		out.writeChar(' ');
		out.writeUTF(EventDictionary.getInstance().resolveName(id));
		out.writeChar(' ');
		out.writeObject(action);
		out.writeChar(' ');
		out.writeObject(transfer);
		out.writeChar(' ');
		// A destination that is not Serializable is written as null, so the receiver gets no
		// destination.
		if(eDestination instanceof Serializable) {
			out.writeObject(eDestination);
		}else{
			out.writeObject(null);
		}
		out.writeChar(' ');

		// Informing the receiver for destination path it came from
		out.writeObject(extDestination);
		out.writeChar(' ');		
		
		out.writeObject(payload);

		out.writeChar(' ');
		out.writeObject(remoteHandshake);
	}

	public boolean isSerializable(){
		// Only the payload is checked, because writeObject already writes a non-serializable
		// destination as null.
		return payload == null || payload instanceof Serializable;
	}

	/**
	 * @return Returns the timeStamp.
	 */
	public long getTimeStamp() {
		return timestamp;
	}
	/**
	 * @param timeStamp The timeStamp to set.
	 */
	public void setTimeStamp(long timeStamp) {
		this.timestamp = timeStamp;
	}
	public void setContext(IEventContext context) {
		// The context can be set only once. Setting null leaves it settable.
		if(this.context != null){
			throw new IllegalStateException("The event's context has already been set.");
		}
		this.context = context;
	}
	public IEventContext getContext() {
		return context;
	}
}
