package com.renvorio.pacs.data.shared.dicom;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.Objects;

public class SimpleDicomNode implements IDicomNode {
	protected String host;
	private int port;
	private String callingAET;
	private String calledAET;
	protected String description;
	private boolean isSecure;
	private boolean closeImmediately;

	/**
	 * Constructs a SimpleDicomNode after another node. Same as
	 * {@link #SimpleDicomNode(String, int, String, String, boolean, boolean)} with
	 * all parameters taken from the given node.
	 *
	 * @param dn
	 *            the node to base properties of and put in a newly created node
	 */
	public SimpleDicomNode(IDicomNode dn) {
		// KeepAlive is inverted into closeImmediately, so a node that keeps connections alive
		// copies as closeImmediately false. The description is not copied and stays null.
		this(dn.getHost(), dn.getPort(), dn.getCalledAET(), dn.getCallingAET(),
				dn.isEnabled(NodeProperty.Secure), !dn.isEnabled(NodeProperty.KeepAlive));
	}

	/**
	 * Defaults to no TLS and closing the connection immediately.
	 */
	public SimpleDicomNode(String host, int port, String calledAET, String callingAET) {
		this(host, port, calledAET, callingAET, false, true);
	}

	/**
	 * Full constructor.
	 *
	 * @param host
	 *            host name or ip address
	 * @param port
	 *            host port
	 * @param calledAET
	 *            called (destination) AET; can be <code>null</code>
	 * @param callingAET
	 *            calling (source) AET; can be <code>null</code>
	 * @param isSecure
	 *            securing established connections via TLS?
	 * @param closeImmediately
	 *            whether to close the connection on all occasions immediately (true) or
	 *            keep it alive (false)
	 */
	public SimpleDicomNode(String host, int port, String calledAET, String callingAET, boolean isSecure, boolean closeImmediately) {
		super();
		this.host = host;
		this.port = port;
		this.callingAET = callingAET;
		this.calledAET = calledAET;
		this.isSecure = isSecure;
		this.closeImmediately = closeImmediately;
	}

	/**
	 * Constructs an unsecure node
	 * @param host
	 * @param port
	 * @param calledAET
	 * @param callingAET
	 * @param closeImmediately
	 * @param description
	 */
	public SimpleDicomNode(String host, int port, String calledAET, String callingAET, boolean closeImmediately, String description) {
		this(host, port, calledAET, callingAET, false, closeImmediately, description);
	}

	/**
	 * Full constructor.
	 *
	 * @param host
	 *            host name or ip address
	 * @param port
	 *            host port
	 * @param calledAET
	 *            called (destination) AET; can be <code>null</code>
	 * @param callingAET
	 *            calling (source) AET; can be <code>null</code>
	 * @param isSecure
	 *            securing established connections via TLS?
	 * @param closeImmediately
	 *            whether to close the connection on all occasions immediately (true) or
	 *            keep it alive (false)
	 * @param description additional info
	 */
	public SimpleDicomNode(String host, int port, String calledAET, String callingAET, boolean isSecure, boolean closeImmediately, String description) {
		this(host, port, calledAET, callingAET, isSecure, closeImmediately);
		this.description = description;
	}

	@Override
	public String getCalledAET() {
		return calledAET;
	}

	@Override
	public String getCallingAET() {
		return callingAET;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}

	public boolean isSecure() {
		return isSecure;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Returns the description, which is null unless a constructor taking a description was
		// used.
		return getDescription();
	}

	/**
	 * @param calledAET
	 *            the calledAET to set
	 */
	public void setCalledAET(String calledAET) {
		this.calledAET = calledAET;
	}

	/**
	 * @param callingAET
	 *            the callingAET to set
	 */
	public void setCallingAET(String callingAET) {
		this.callingAET = callingAET;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		// Port and called AET take part in equals and hashCode; changing them on a node used as a
		// hash set element or map key leaves it filed under the old hash.
		this.port = port;
	}

	@Override
	public boolean equals(Object o){
		if(o == null)
			return false;
		if(!(o instanceof IDicomNode))
			return false;
		IDicomNode dn = (IDicomNode)o;

		if(!CompareUtils.equals(dn.getHost(), this.getHost()))
			return false;
		if(dn.getPort() != this.getPort())
			return false;
		if(!CompareUtils.equals(dn.getCalledAET(), this.getCalledAET()))
			return false;

		/* callingAET is not a part of the node identification */

		return true;
	}


	/**
	 * Uses the same three fields as equals; a null host or AET contributes 0.
	 */
	@Override
	public int hashCode() {
		/* callingAET is not part of identify of a receiver */
		return Objects.hashCode(host) ^ port ^ Objects.hashCode(calledAET);
	}


	/**
	 * Only Secure and KeepAlive are stored; KeepAlive is the inverse of closeImmediately.
	 */
	@Override
	public boolean isEnabled(NodeProperty property) {
		if (property == NodeProperty.Secure)
			return isSecure;
		if (property == NodeProperty.KeepAlive)
			return !closeImmediately;
		return false; // off by default
	}
}
