/*
 * Holds the set-aside data for one study: its key, whether it is a prior together with the key of
 * its base study, an optional source, and an optional DICOM session object whose SOP Instance UID
 * is also kept separately. Instances come from the factory methods or from a parsed XML element.
 * toXML writes one self-closing study element using the same attribute names that init reads back.
 * After loading from XML only the session UID is known, and the session object stays null until
 * setSession is called.
 */
package com.renvorio.pacs.impaxee.setaside;

import com.renvorio.pacs.listtext.setaside.SetAsideState;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holder for Set Aside data of one study.
 */
public class SetAsideStudyState
{

	/**
	 * Identifies the study; written and read as the "key" attribute.
	 */
	private String key;
	private boolean isPrior;
	/**
	 * Only meaningful when isPrior is true; it is serialized and parsed only in that case.
	 */
	private String baseStudyKey;
	private String source;
	/**
	 * Kept apart from session so that hasSession still works after loading from XML, where no
	 * session object exists.
	 */
	private String sessionUID;
	private Attributes session;
	
	/**
	 * Leaves every field unset so that init can fill them from the node's attributes.
	 */
	private SetAsideStudyState()
	{
		// Used for instantiation from an XML node
	}
	
	private SetAsideStudyState(String key, String source, boolean isPrior, String baseStudyKey)
	{
		this.key = key;
		this.source = source;
		this.isPrior = isPrior;
		this.baseStudyKey = baseStudyKey;
	}	
	
	/**
	 * The session must not be null, because its SOP Instance UID is read at once; a session state
	 * is never a prior and starts without a source.
	 */
	private SetAsideStudyState(String key, String source, Attributes session) 
	{
		this(key, source, false, null);
		this.session = session;
		this.sessionUID = session.getString(Tag.SOPInstanceUID);
	}
	
	public static SetAsideStudyState createInstance(String key, String source) 
	{
		return new SetAsideStudyState(key, source, false, null);
	}

	public static SetAsideStudyState createPriorInstance(String key, String source, String baseStudyKey) 
	{
		return new SetAsideStudyState(key, source, true, baseStudyKey);
	}

	public static SetAsideStudyState createSessionInstance(String key, Attributes session) 
	{
		return new SetAsideStudyState(key, null, session);
	}
	
	/**
	 * Builds an empty instance and fills it from the element's attributes, so the node must carry
	 * at least "key" and "is-prior".
	 */
	public static SetAsideStudyState createInstance(Node node) throws Exception
	{
		SetAsideStudyState state = new SetAsideStudyState();
		state.init(node);
		return state;
	}
	
	public String getKey() 
	{
		return key;
	}
	
	public String getBaseStudyKey() 
	{
		return baseStudyKey;
	}
	
	public String getSource() 
	{
		return source;
	}
	
	public void setSource(String source) 
	{
		this.source = source;
	}
	
	public boolean isPrior() 
	{
		return isPrior;
	}
	
	/**
	 * Tests the UID rather than the object, so it is true after loading from XML even while
	 * getSession still returns null.
	 */
	public boolean hasSession() 
	{
		return sessionUID != null;
	}
	
	public String getSessionUID() 
	{
		return sessionUID;
	}
	
	public Attributes getSession() 
	{
		return session;
	}
	
	/**
	 * Updates the UID together with the object, so hasSession and getSessionUID stay consistent
	 * with the new session.
	 */
	public void setSession(Attributes session) 
	{
		this.sessionUID = session.getString(Tag.SOPInstanceUID);
		this.session = session;
	}
	
	/**
	 * Builds the element by hand, for example <study key="K1" is-prior="true"
	 * base-study-key="K0"/> for a prior that has no source and no session.
	 */
	public String toXML() throws IOException
	{
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("<study");
		sbuilder.append(" key=");
		sbuilder.append("\"" + key + "\"");
		sbuilder.append(" is-prior=");
		sbuilder.append("\"" + Boolean.toString(isPrior) + "\"");
		if (isPrior)
		{
			sbuilder.append(" base-study-key=");
			sbuilder.append("\"" + baseStudyKey + "\"");
		}
		if (source != null)
		{
			sbuilder.append(" source=");
			sbuilder.append("\"" + SetAsideState.escapeXMLCharacters(source) + "\"");
		}
		// The session-uid attribute is written only when the session object itself is held, and
		// its value is taken from that object.
		if (session != null)
		{
			sbuilder.append(" session-uid=");
			sbuilder.append("\"" + session.getString(Tag.SOPInstanceUID) + "\"");
		}
		sbuilder.append("/>");
		
		return sbuilder.toString();
	}

	private void init(Node node) throws Exception
	{

		NamedNodeMap attribMap = node.getAttributes();
		key = attribMap.getNamedItem("key").getTextContent();
		sessionUID = attribMap.getNamedItem("session-uid") != null ? attribMap.getNamedItem("session-uid").getTextContent() : null;
		// Boolean.valueOf yields true only for "true", ignoring case, so any other text reads as
		// false.
		isPrior = Boolean.valueOf(attribMap.getNamedItem("is-prior").getTextContent());
		source = attribMap.getNamedItem("source") != null ? attribMap.getNamedItem("source").getTextContent() : null;
		
		// The base-study-key attribute is read only for priors, matching toXML, which writes it
		// only in that case.
		if (isPrior)
		{
			baseStudyKey = attribMap.getNamedItem("base-study-key").getTextContent();
		}
	}
	
	
	
}
