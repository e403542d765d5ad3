/*
 * Holds one patient's set-aside record (key, active hanging ID, current-patient flag, optional
 * session reference and its study states) and converts it to and from a patient XML element. toXML
 * writes the attributes and appends each study's own XML as child content. createInstance rebuilds
 * a record from a DOM node, so the attribute names in toXML and init must match.
 */
package com.renvorio.pacs.impaxee.setaside;

import com.renvorio.pacs.listtext.setaside.SetAsideState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML handler for the patient state info.
 * This implementation is not thread safe.
 *
 */
public class SetAsidePatientState
{
	
	private String key;
	private String sessionRef;
	private String activeHangingId;
	private boolean isCurrentPatient;
	/**
	 * Keeps insertion order; toXML writes studies in the order they were added.
	 */
	private Collection<SetAsideStudyState> studies;
	
	/**
	 * Used only by createInstance; the fields stay unset until init fills them.
	 */
	private SetAsidePatientState(){
		this.studies=new ArrayList<>();
	}
	
	/**
	 * The patient is marked as not current.
	 */
	public SetAsidePatientState(String key, String activeHangingId){
		this(key, activeHangingId, false);
	}
	
	public SetAsidePatientState(String key, String activeHangingId, boolean isCurrentPatient){
		this.key=key;
		this.sessionRef=null;
		this.activeHangingId=activeHangingId;
		this.isCurrentPatient=isCurrentPatient;
		this.studies=new ArrayList<>();
	}
	
	public static SetAsidePatientState createInstance(Node node) throws Exception{
		SetAsidePatientState state=new SetAsidePatientState();
		state.init(node);
		return state;
	}
	
	public String getKey(){
		return key;
	}
	
	public String getActiveHangingId(){
		return activeHangingId;
	}
	
	public String getSessionRef(){
		return sessionRef;
	}
	
	void setSessionRef(String ref){
		sessionRef=ref;
	}
	
	public boolean isCurrentPatient(){
		return this.isCurrentPatient;
	}
	
	public Collection<SetAsideStudyState> getStudies(){
		return this.studies;
	}
	
	public int getStudyCount(){
		return this.studies.size();
	}
	
	public void addStudy(SetAsideStudyState study){
		this.studies.add(study);
	}
	
	public String toXML() throws IOException{
		StringBuilder sbuilder=new StringBuilder();

		sbuilder.append("<patient");
		
		//patient key
		sbuilder.append(" key=");
		sbuilder.append("\""+SetAsideState.escapeXMLCharacters(key)+"\"");
		
		//isCurrentPatient
		sbuilder.append(" current-patient=");
		sbuilder.append("\""+Boolean.toString(isCurrentPatient)+"\"");
		
		//active hanging id
		if(activeHangingId!=null) {
			sbuilder.append(" active-hanging=");
			sbuilder.append("\""+SetAsideState.escapeXMLCharacters(activeHangingId)+"\"");
		}
		
		//reference to session
		if(sessionRef!=null) {
			sbuilder.append(" sessionRef=");
			sbuilder.append("\""+sessionRef+"\"");
		}
		
		sbuilder.append(">");
		
		//study info
		if(studies!=null){
			for(SetAsideStudyState study:studies){
				sbuilder.append(study.toXML());
			}
		}
		
		sbuilder.append("</patient>");
		
		return sbuilder.toString();
	}
	
	private void init(Node node) throws Exception {
		NamedNodeMap attribMap=node.getAttributes();
		
		// The key and current-patient attributes are required: if either is missing, getNamedItem
		// returns null and the call throws a NullPointerException.
		key=attribMap.getNamedItem("key").getTextContent();
		activeHangingId=(attribMap.getNamedItem("active-hanging")!=null)?attribMap.getNamedItem("active-hanging").getTextContent():null;
		sessionRef=(attribMap.getNamedItem("sessionRef")!=null)?attribMap.getNamedItem("sessionRef").getTextContent():null;
		isCurrentPatient=Boolean.parseBoolean(attribMap.getNamedItem("current-patient").getTextContent());
		
		// Clears earlier studies so that init replaces the list rather than appending to it.
		studies.clear();
		NodeList children=node.getChildNodes();
		if(children!=null){
			for(int i=0; i<children.getLength(); i++){
				// Every child node is passed on, not only elements; toXML in this class puts no
				// text between the study entries.
				studies.add(SetAsideStudyState.createInstance(children.item(i)));
			}
		}
	}
	
}
