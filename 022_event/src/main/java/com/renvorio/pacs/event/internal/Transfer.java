package com.renvorio.pacs.event.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Fixed set of instances compared with ==. readResolve keeps that working for deserialized values.
 */
public class Transfer implements Serializable {

	private static final long serialVersionUID = 3617856386927507769L;

	/** the event is transfered in the default way*/
	public static final Transfer NORMAL = new Transfer("NORMAL", 0);
	/** the event is streamed to the receivers */
	public static final Transfer STREAMED = new Transfer("STREAMED", 1);
	/** The event is transfered exclusive to the given object.
	 */
	public static final Transfer EXCLUSIVE = new Transfer("EXCLUSIVE", 2);
	/** The event is transfered exclusive to the given object and flushed at the end of the transaction.
	 */
	public static final Transfer FLUSHED = new Transfer("FLUSHED", 3);
	
	/**
	 * The event is transferred to the receiver blocking for the event de-queuing.
	 */
	public static final Transfer BLOCKING = new Transfer("BLOCKING", 4);
	
	/**
	 * The event is transferred in the same order as it was fired.
	 */
	public static final Transfer ORDERED = new Transfer("ORDERED", 5);
	
	
	/**
	 * The array index must equal each constant's ord. An ord outside 0..5 fails in readResolve
	 * with ArrayIndexOutOfBoundsException.
	 */
	private static Transfer[] lookup = new Transfer[] { NORMAL, STREAMED, EXCLUSIVE, FLUSHED, BLOCKING, ORDERED };

	private Transfer(String name, int ord) {
		this.name = name;
		this.ord = ord;
	}
	
	private int ord;
	private String name;
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only ord is written; the name comes back through the constant returned by readResolve.
		out.writeInt(ord);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.ord = in.readInt();
	}

	// map deserialized instances back to the constants
	private Object readResolve() throws ObjectStreamException {
		return lookup[ord];
	}
	
	@Override
	public String toString() {
		return name;
	}
}
