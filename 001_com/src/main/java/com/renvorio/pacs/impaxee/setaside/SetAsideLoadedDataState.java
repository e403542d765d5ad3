package com.renvorio.pacs.impaxee.setaside;

import com.renvorio.pacs.listtext.setaside.ISetAsideData;
import com.renvorio.pacs.listtext.setaside.SetAsideUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Set-aside custom data implementation for ImpaxEE.
 * This container saves sessions in separate files. Data sets are converted
 * to XML by the SetAsideUtils utility class.
 *
 */
public class SetAsideLoadedDataState implements ISetAsideData
{

	private static final String SESSION_FILE_PREFIX="set-aside-session-";
	private static final String SESSION_FILE_SUFFIX=".xml";

	private static final String DATA_FILE_PREFIX="set-aside-data";
	private static final String DATA_FILE_SUFFIX=".xml";
	
	private static final Charset CHARSET = StandardCharsets.UTF_8;
	
	private boolean singlePatientBrowsing;
	private Collection<SetAsidePatientState> loadedPatients;
	
	private SetAsideLoadedDataState(){
		loadedPatients=new ArrayList<>();
	}
	
	public static SetAsideLoadedDataState createEmptyInstance(){
		return new SetAsideLoadedDataState();
	}

	public void reset(){
		loadedPatients.clear();
		singlePatientBrowsing=false;
	}
	
	public void addLoadedPatient(SetAsidePatientState patientState){
		this.loadedPatients.add(patientState);
	}
	
	public Collection<SetAsidePatientState> getLoadedPatients(){
		return this.loadedPatients;
	}
	
	public boolean isSinglePatientBrowsingEnabled(){
		return singlePatientBrowsing;
	}
	
	public void setSinglePatientBrowsingEnabled(boolean enable){
		this.singlePatientBrowsing=enable;
	}
	
	/**
	 * Converts this container to a set of zip entries containing a single XML file for each stored session and
	 * an XML file containing the state description of loaded patients
	 */
	@Override
	public Map<ZipEntry, byte[]> toZipEntries(String userId, String timestamp) throws IOException {
		// Entry order in the map is unspecified; init reads session entries and the data entry in
		// any order and links them afterwards.
		Map<ZipEntry, byte[]> zipEntries=new HashMap<>();
		
		zipEntries.put(createDataZipEntry(), toXML(userId, timestamp, loadedPatients).getBytes(CHARSET));
		
		for(SetAsidePatientState patient:loadedPatients){
			for(SetAsideStudyState study:patient.getStudies()){
				// One session file per study with a session, named from the session UID; two
				// studies with the same UID overwrite each other's entry.
				if(study.hasSession()){
					ZipEntry entry=createSessionZipEntry(study.getSessionUID());
					byte[] content=SetAsideUtils.toXMLAsBytes(study.getSession());
					zipEntries.put(entry, content);
				}
			}
		}
		return zipEntries;
	}

	/**
	 * Initializes this container with the given set of zip entries
	 */
	@Override
	public void init(Map<ZipEntry, byte[]> zipEntries) throws Exception {
		// Previous patients are dropped even when zipEntries is null, leaving an empty container.
		loadedPatients.clear();
		
		if(zipEntries!=null){
			Map<String, Attributes> sessions=new HashMap<>();
			for(Map.Entry<ZipEntry, byte[]> mapEntry:zipEntries.entrySet()){
				ZipEntry entry=mapEntry.getKey();
				byte[] content=mapEntry.getValue();
				
				if(isSessionZipEntry(entry)){
					Attributes session=SetAsideUtils.fromXML(new ByteArrayInputStream(content));
					// Sessions are indexed by SOPInstanceUID, which must match the session UID
					// stored in the study state for the link to succeed.
					sessions.put(session.getString(Tag.SOPInstanceUID), session);
				}
				else if(isDataZipEntry(entry)){
					loadedPatients.addAll(fromXML(content));
				}
			}
			
			for(SetAsidePatientState patient:loadedPatients){
				for(SetAsideStudyState study:patient.getStudies()){
					if(study.hasSession()){
						// A study whose session file is absent ends up with a null session.
						study.setSession(sessions.get(study.getSessionUID()));
					}
				}
			}
		}
	}
	
	/**
	 * Creates an XML string for the loaded patient list.
	 */
	private String toXML(String userId, String timestamp, Collection<SetAsidePatientState> patients) throws IOException{
		StringBuilder sbuilder=new StringBuilder();
		// User id and timestamp are written unescaped, so they must not contain quotes or markup
		// characters.
		sbuilder.append("<set-aside ");
		
		//creation date
		sbuilder.append(" creation-date=");
		sbuilder.append("\""+timestamp+"\"");
		
		//user id
		sbuilder.append(" user-id=");
		sbuilder.append("\""+userId+"\"");
		
		sbuilder.append(">");
		
		sbuilder.append("<single-patient-browsing>");
		sbuilder.append(Boolean.toString(singlePatientBrowsing));
		sbuilder.append("</single-patient-browsing>");
		
		sbuilder.append("<loaded-data>");
		if(patients!=null){
			for(SetAsidePatientState patient:patients){
				sbuilder.append(patient.toXML());
			}
		}
		sbuilder.append("</loaded-data>");
		sbuilder.append("</set-aside>");
		
		return sbuilder.toString();
	}
	
	/**
	 * Creates a patient list from the content of the data XML zip entry.
	 */
	private Collection<SetAsidePatientState> fromXML(byte[] content) throws Exception{
		InputSource source = new InputSource(new InputStreamReader(new ByteArrayInputStream(content), CHARSET));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//no document type declarations, so no external entities are resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder parser = factory.newDocumentBuilder();
			   
		Document doc = parser.parse(source);
		
		//single patient mode
		singlePatientBrowsing=Boolean.valueOf(doc.getElementsByTagName("single-patient-browsing").item(0).getTextContent());
		
		NodeList nodes=doc.getElementsByTagName("patient");
		if(nodes!=null && nodes.getLength()>0){
			
			Collection<SetAsidePatientState> list=new ArrayList<>();
			
			for(int i=0; i<nodes.getLength(); i++){
				list.add(SetAsidePatientState.createInstance(nodes.item(i)));
			}
			return list;
			
		}
		return Collections.emptyList();
	}
	
	/**
	 * Creates a new zip entry for a session XML file.
	 */
	private ZipEntry createSessionZipEntry(String uid){
		StringBuilder sbuilder=new StringBuilder();
		sbuilder.append(SESSION_FILE_PREFIX);
		sbuilder.append(uid);
		sbuilder.append(SESSION_FILE_SUFFIX);
		return new ZipEntry(sbuilder.toString());
	}
	
	/**
	 * Creates a new zip entry for a data XML file.
	 */
	private ZipEntry createDataZipEntry(){
		StringBuilder sbuilder=new StringBuilder();
		sbuilder.append(DATA_FILE_PREFIX);
		sbuilder.append(DATA_FILE_SUFFIX);
		return new ZipEntry(sbuilder.toString());
	}
	
	/**
	 * Identifies a zip entry as session XML file.
	 */
	private boolean isSessionZipEntry(ZipEntry entry){
		String name=entry.getName();
		// The data file name "set-aside-data.xml" does not start with the session prefix, so the
		// two checks never both match.
		return name.startsWith(SESSION_FILE_PREFIX) && name.endsWith(SESSION_FILE_SUFFIX);
	}
	
	/**
	 * Identifies a zip entry as data XML file.
	 */
	private boolean isDataZipEntry(ZipEntry entry){
		String name=entry.getName();
		return name.startsWith(DATA_FILE_PREFIX) && name.endsWith(DATA_FILE_SUFFIX);
	}
}
