package com.renvorio.pacs.event;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Enumeration to indicate if the event is related to start, end or an
 * intermediate step. Semantic depends on the actual implementation. <br>
 * Typically SINGLE (Events meaning is clear without additional information) is
 * only used for simple events and represent the appearance of a cursor for
 * instance. PROGRESS should be seen as intermediate event whereas START is
 * first and END is the last part of a wait interaction. An editing of an ROI
 * for instance could lead to SINGLE when it is being edited (event payload
 * contains tool info); PROGRESS when being moved (event payload contains
 * position) and END when being placed (event payload contains the new
 * properties).<br>
 * Be aware that the actual event engine guarantees to deliver the correct
 * sequence of for instance START-PROGRESS-END but does not guarantee when these
 * events are send. (So in a monothread CPU END could be send before PROGRESS).<br>
 * Furthermore: the event engine does not manage ActionInfo. It is meant to make
 * the algorithms less complicated by getting rid of implementing flags and
 * additional code to distinguish fragments of information by the receiver.
 */
public final class ActionInfo implements Serializable {
	/**
	 * Only ord is written, so an added constant must take the next ord and must also be appended
	 * to lookup.
	 */
	private static final long serialVersionUID = 3257290240329725491L;
	public final static ActionInfo START = new ActionInfo("START", 0);
	public final static ActionInfo PROGRESS = new ActionInfo("PROGRESS", 1);
	public final static ActionInfo END = new ActionInfo("END", 2);
	public final static ActionInfo SINGLE = new ActionInfo("SINGLE", 3);

	/**
	 * Indexed by ord. Order must match the ord values given in the constructors: START=0,
	 * PROGRESS=1, END=2, SINGLE=3.
	 */
	private static ActionInfo[] lookup = { START, PROGRESS, END, SINGLE };

	private String name;

	private int ord;

	private ActionInfo(String name, int ord) {
		this.name = name;
		this.ord = ord;
	}

	/**
	 * Writes just the ordinal. The name is restored through readResolve, not read from the stream.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeInt(ord);
	}

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		ord = stream.readInt();
	}

	@SuppressWarnings("unused")
	private Object readResolve() throws ObjectStreamException {
		return lookup[ord];
	}

	/**
	 * @return true, if this ActionInfo is interpreted as start of an interaction:<br>
	 *         a single event or a start event call
	 */
	public boolean isInteractionStart() {
		// Compares by name rather than by identity, so it is correct even for an instance that was
		// not resolved.
		return START.toString().equals(name) 
			|| SINGLE.toString().equals(name);
	}

	/**
	 * Provides a String representation
	 *
	 * @return a String representation of this object
	 */
	@Override
	public String toString() {
		return name;
	}
}
