/*
 * Models a DICOM teaching file as a map from teaching-file properties to value holders, plus a
 * list of referenced objects whose element type depends on how the instance was created. Instances
 * are built by the static factories: empty, filled from configuration and series data, read from a
 * stored SR dataset, or read from a query result. An instance can then be turned into a Basic Text
 * SR dataset, into Key Object Selection manifests, or into a query dataset. It can also be written
 * back as attribute-modification datasets sent by C-STORE. createDocumentContentTree serves both
 * the SR and query paths, and fromDataset reads back the root-level items it writes. Client
 * properties carry extra per-instance data, such as source UIDs and a content date range, outside
 * the property map.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.core.app.ApplicationInformationFactory;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCStoreSCU;
import com.renvorio.pacs.data.dicom.config.DicomConfigurationFactory;
import com.renvorio.pacs.data.dicom.lw.datainfo.AbstractDicomDataInfoNode;
import com.renvorio.pacs.data.export.tce.anatomy.Anatomy;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.pathology.Pathology;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty.PropertyValue;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty.PropertyValueType;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.KeyObjectData;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.StructuredReportInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.ko.KeyObjectDocumentModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.sr.contenttree.DocumentContentTree;
import com.renvorio.pacs.listtext.dicomobject.sr.contenttree.DocumentContentTreeNode;
import com.renvorio.pacs.listtext.dicomobject.type.RelationshipType;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DateRange;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.DataWriterAdapter;
import org.dcm4che3.util.UIDUtils;

/**
 * T is the element type of the referenced-object list: Attributes for export instances,
 * ObjectReference for query and read instances, and IObjectInfo for resolved ones.
 * createSRTCEObject and createManifestObjects check the first element's runtime type.
 */
public class TeachingFile<T>
{
	// ..........................................................................
	public enum ClientProperty
	{
		DEVELOPMENT_KEYWORDS,
		RETRIEVED,
		/*
		 * UIDs (instance, series, study) of the teaching file instance this
		 * teaching file was read from.
		 */
		ATFI_IUID,
		ATFI_SUID,
		ATFI_STUID,
		
		/**
		 * FROM and UNTIL are read as Date by toQueryDataset to build the ContentDate range;
		 * fillQuery sets FROM from the auto-query age.
		 */
		CONTENT_DATE_FROM,
		CONTENT_DATE_UNTIL,
		
		NUMBER_OF_IMAGES,
	}
	// ..........................................................................
	
	private static final ALogger log = ALogger.getLogger(TeachingFile.class);

	/**
	 * Character set written into every query dataset; it is the DICOM term for UTF-8.
	 */
	private static final String DEFAULT_QUERY_CHARACTER_SET 	= "ISO_IR 192";
	
	/**
	 * Copied from the first referenced object into the generated SR and KO datasets, so they join
	 * that object's study.
	 */
	private static final int[] STUDY_TAGS = {
		Tag.StudyDate,
		Tag.StudyTime,
		Tag.StudyDescription,
		Tag.StudyInstanceUID };

	/**
	 * Patient identity copied by setSOPCommonData from one referenced object into each generated
	 * dataset.
	 */
	private static final int[] PATIENT_TAGS = {
		Tag.PatientName,
		Tag.PatientID,
		Tag.IssuerOfPatientID,
		Tag.PatientBirthDate,
		Tag.PatientSex,
		Tag.OtherPatientIDsSequence };
	
	/**
	 * Attributes of a stored SR that an edit may change; kept as originalInstance on read and
	 * compared again in saveModified.
	 */
	private static final int[] SR_MODIFICATION_TAGS = {
		Tag.SpecificCharacterSet,
		Tag.SOPInstanceUID,
		Tag.SeriesDescription,
		Tag.SeriesInstanceUID,
		Tag.ContentSequence,
		Tag.ContentLabel,
		Tag.ContentDescription,
		Tag.ContentCreatorName,
	};
	
	/**
	 * Matching wildcard that checkToAddWildcards adds around query text so values match as
	 * substrings.
	 */
	private static final String WILDCARD = "*";
	
	// ..........................................................................

	private IDicomNode target;
	/**
	 * Node the teaching file was read from; carried over to the resolved copy.
	 */
	private AbstractDicomDataInfoNode source;
		
	/**
	 * One value holder per property; setValues replaces the holder, while addValues and
	 * addValuesUnchecked append to it.
	 */
	private Map<TeachingFileProperty<? extends Object>, TeachingFilePropertyValue<? extends Object>> values;

	/**
	 * Stays null until the first addReferencedObject; getReferencedObjects then returns an empty
	 * list.
	 */
	private List<T> refs;
			
	/**
	 * Lazily created EnumMap, reset to null when its last entry is removed.
	 */
	private Map<ClientProperty, Object> clientProperties;
	
	/**
	 * Set only by fromDataset and fromDatasetQuery; saveModified refuses to run without it.
	 */
	private Attributes originalInstance;
	
	// ..........................................................................
	
	private TeachingFile() {
		// Private so that every instance comes from one of the static factories.
		originalInstance = null;
		values = new HashMap<TeachingFileProperty<? extends Object>, TeachingFilePropertyValue<? extends Object>>();
	}

	public static TeachingFile<ObjectReference> createQueryInstance() {
		// Passing null series skips fillQuery, so the instance starts with no values.
		return createQueryInstance(null, false);
	}

	public static TeachingFile<Attributes> createExportInstance() {
		return new TeachingFile<>();
	}

	/**
	 * Keeps the query instance's source and a per-holder copy of its values, and stores the given
	 * list as the referenced objects without copying it. Target, client properties and
	 * originalInstance are not carried over, so saveModified cannot run on the result.
	 */
	public static TeachingFile<IObjectInfo> createResolvedTeachingFile(TeachingFile<ObjectReference> tf, List<IObjectInfo> refs) {
		TeachingFile<IObjectInfo> resolved = new TeachingFile<>();
		resolved.source = tf.source;
		resolved.initValues(tf);
		resolved.refs = refs;
		return resolved;
	}
	
	public static TeachingFile<ObjectReference> createQueryInstance(Collection<ISeriesInfo> matchingSeries) {
		// Auto-query variant: fillQuery may also set CONTENT_DATE_FROM from the configured
		// auto-query age.
		return createQueryInstance(matchingSeries, true);
	}
	
	private static TeachingFile<ObjectReference> createQueryInstance(Collection<ISeriesInfo> matchingSeries, boolean forAutoQuery) {
		TeachingFile<ObjectReference> tf = new TeachingFile<>();
		if(matchingSeries!=null){
			tf.fillQuery(matchingSeries, forAutoQuery);
		}
		return tf;
	}
	
	/**
	 * Creates a teaching file from a stored teaching file SR dataset.
	 */
	public static TeachingFile<ObjectReference> fromDataset(Attributes dataset, AbstractDicomDataInfoNode source) {
		TeachingFile<ObjectReference> tf = new TeachingFile<>();
		// Kept so that saveModified can later diff a regenerated SR against what was read.
		tf.originalInstance = new Attributes();
		tf.originalInstance.addSelected(dataset, SR_MODIFICATION_TAGS);
		tf.source = source;
		StructuredReportInformationObject sr = StructuredReportInformationObject.createInstance(dataset);
		DocumentContentTree dct = new DocumentContentTree(sr.getContent());
		
		
		// Only direct children of the root container are read, so items nested under another item
		// are not visited. createDocumentContentTree also writes author affiliation and contact at
		// root level, which is how they come back.
		List<DocumentContentTreeNode> nodes = dct.getRoot().children();
		if(nodes!=null){
			for(DocumentContentTreeNode node : nodes){
				DocumentContent content = node.getDocumentContent();
				Code code = content.getConceptName();
				try {
					// Concept names not mapped to a property give null and are skipped without a
					// log entry.
					TeachingFileProperty<?> property = TeachingFileProperty.find(code);
					if(property!=null){
						Object value = null;
						// Only code and text content items yield a value; any other value type is
						// discarded.
						if(DocumentContent.CodeContent.class.isAssignableFrom(content.getClass())){
							value = ((DocumentContent.CodeContent)content).getConcept();
						} else if(DocumentContent.TextContent.class.isAssignableFrom(content.getClass())){
							value = ((DocumentContent.TextContent)content).getTextValue();
						}
						if(value!=null) {
							// Appending rather than replacing lets repeated items, such as several
							// keywords, accumulate under one property.
							tf.addValuesUnchecked(property, value);
						} else if(log.isDebugEnabled()) {
							log.warn("Reading content item '" + code.toString() + "' discarded: Type of content not supported (" + content.getValueType().dicom() + ")");
						}
					}
				} catch (Exception e) {
					if(log.isDebugEnabled()){
						log.warn("Reading content item '" + code.toString() + "' failed! Skipped...", e);
					}else{
						log.warn("Reading content item '" + code.toString() + "' failed! Skipped...");
					}
				}
			}
			
		}
		// References are rebuilt from the current requested procedure evidence, which
		// createSRTCEObject fills. Each referenced SOP becomes one ObjectReference, and only the
		// first retrieve AE title of its series is kept.
		List<SOPInstanceReference> refStudies = sr.getGeneral().currentRequestedProcedureEvidences();
		if(refStudies!=null){
			for(SOPInstanceReference refStudy : refStudies){
				List<ReferencedSeries> refSeries = refStudy.referencedSeries();
				if(refSeries!=null){
					for(ReferencedSeries refSerie : refSeries) {
						String[] aets = refSerie.getRetrieveAETs();
						List<ReferencedSOP> refObjects = refSerie.referencedSOP();
						if(refObjects!=null){
							for(ReferencedSOP refObject : refObjects){
								tf.addReferencedObject(new ObjectReference(
										refStudy.getStudyInstanceUID(),
										refSerie.getSeriesInstanceUID(),
										refObject.getSOPInstanceUID(), 
										refObject.getSOPClassUID(), 
										aets != null && aets.length > 0 ? aets[0] : null));
							}
						}						
					}
				}
			}
		}
		return tf;
	}
	
	public static TeachingFile<ObjectReference> fromDatasetQuery(Attributes dataset, AbstractDicomDataInfoNode node) {
		TeachingFile<ObjectReference> tf = new TeachingFile<>();
		// A query result keeps its modifiable tags as its original instance; the title falls
		// back from series description to content label to a default text.
		tf.originalInstance = new Attributes();
		tf.originalInstance.addSelected(dataset, SR_MODIFICATION_TAGS);
		tf.source = node;

		// UIDs of the stored instance are kept as client properties; the reference list stays
		// empty for query results.
		tf.putClientProperty(ClientProperty.ATFI_STUID, dataset.getString(Tag.StudyInstanceUID));
		tf.putClientProperty(ClientProperty.ATFI_SUID, dataset.getString(Tag.SeriesInstanceUID));
		tf.putClientProperty(ClientProperty.ATFI_IUID, dataset.getString(Tag.SOPInstanceUID));
		
		if(dataset.containsValue(Tag.SeriesDescription))
		{
			tf.setValues(TeachingFileProperty.Title, dataset.getString(Tag.SeriesDescription));
		}
		else if(dataset.containsValue(Tag.ContentLabel))
		{
			tf.setValues(TeachingFileProperty.Title, dataset.getString(Tag.ContentLabel));
		}
		else
		{
			tf.setValues(TeachingFileProperty.Title, Messages.getString("TeachingFileProperty.Title.DefaultTitle")); //$NON-NLS-1$
		}
		if(dataset.containsValue(Tag.ContentDescription))
		{
			tf.setValues(TeachingFileProperty.Abstract, dataset.getString(Tag.ContentDescription));
		}
		if(dataset.containsValue(Tag.ContentCreatorName))
		{
			// The stored person name is parsed and rewritten in the human-readable form produced
			// by PersonNameUtilities.
			tf.setValues(TeachingFileProperty.AuthorName, PersonNameUtilities.personNameToHRReverse(new PersonName(dataset.getString(Tag.ContentCreatorName), true)));
		}
		if(dataset.containsValue(Tag.ContentDate))
		{
			tf.setValues(TeachingFileProperty.CreatedOn, dataset.getDate(Tag.ContentDate));
		}
		
		return tf;
	}	
	
	// .........................................................................

	public boolean hasValue(TeachingFileProperty<?> property) {
		// False both when the property was never set and when its holder is present but empty.
		TeachingFilePropertyValue<?> v = values.get(property);
		return v != null && v.hasValues();
	}
	
	@SuppressWarnings("unchecked")
	public <U> U getValue(TeachingFileProperty<U> property) {
		// Unchecked cast: it holds because setValues and the other writers store holders created
		// by the same property.
		TeachingFilePropertyValue<U> v = (TeachingFilePropertyValue<U>)values.get(property);
		return v != null ? v.getValue() : null;
	}

	@SuppressWarnings("unchecked")
	public <U> List<U> getValuesAsList(TeachingFileProperty<U> property) {
		TeachingFilePropertyValue<U> v = (TeachingFilePropertyValue<U>)values.get(property);
		return v != null ? v.getValuesAsList() : null;
	}

	@SuppressWarnings("unchecked")
	public <U> U[] getValues(TeachingFileProperty<U> property) {
		TeachingFilePropertyValue<U> v = (TeachingFilePropertyValue<U>)values.get(property);
		return v != null ? v.getValues() : null;
	}

	@SuppressWarnings("unchecked")
	public <U> void setValues(TeachingFileProperty<U> property, U... values) {
		// Replaces any existing holder, discarding earlier values for the property.
		this.values.put(property, property.createValue(values));
	}

	@SuppressWarnings("unchecked")
	public <U> void setValuesUnchecked(TeachingFileProperty<U> property, Object... values) throws Exception {
		// createValueUnchecked converts the raw objects to the property's value type and may throw
		// when they cannot be converted.
		this.values.put(property, property.createValueUnchecked(values));
	}

	/**
	 * Removes all values for the given property
	 * @param p property for which the values should be removed
	 * @return true if values were removed
	 */
	public boolean removeAllValues(TeachingFileProperty<?> p) {
		return values.remove(p) != null;
	}
	
	/**
	 * Removes the given value from the property. If property does not contain
	 * the given value nothing happens.
	 * @param property the property (e.g. Keywords)
	 * @param valuesToRemove the value which should be removed from the given property
	 */
	@SuppressWarnings("unchecked")
	public <U> boolean removeValues(TeachingFileProperty<U> property, U... valuesToRemove) {
		// Returns false when the property has no holder at all.
		TeachingFilePropertyValue<U> v = (TeachingFilePropertyValue<U>) values.get(property);
		if(v!=null) {
			return v.removeValues(valuesToRemove);
		}
		return false;
	}
	
	/**
	 * Adds the given values to the property.
	 * @param property
	 * @param valuesToAdd
	 */
	@SuppressWarnings("unchecked")
	public <U> void addValues(TeachingFileProperty<U> property, U... valuesToAdd) {
		// The first add creates the holder through setValues; later adds go to the existing
		// holder.
		TeachingFilePropertyValue<U> v = (TeachingFilePropertyValue<U>) values.get(property);
		if(v==null) {
			setValues(property, valuesToAdd);
		} else {
			v.addValues(valuesToAdd);
		}
	}
	
	@SuppressWarnings("unchecked")
	private <U> void addValuesUnchecked(TeachingFileProperty<U> property, Object... valuesToAdd) throws Exception {
		// Each raw value is converted to the property's value class, using its keyword provider,
		// before it is appended. A null array on an existing holder adds nothing; on a missing
		// holder it goes to setValuesUnchecked as is.
		TeachingFilePropertyValue<U> v = (TeachingFilePropertyValue<U>) values.get(property);
		if(v==null) {
			setValuesUnchecked(property, valuesToAdd);
		} else {
			if(valuesToAdd!=null) {
				for(Object value : valuesToAdd) {
					v.addValues(TeachingFileUtilities.convert(
							value, 
							property.getValueType().getValueClass(),
							property.getKeywordProvider()));
				}
			}
		}
	}
	
	
	// ..........................................................................

	public List<T> getReferencedObjects() {
		// Read-only view; callers must use addReferencedObject to change the list.
		if(refs != null) {
			return Collections.unmodifiableList(refs);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Package-private; duplicates are kept and order of addition is preserved.
	 */
	void addReferencedObject(T ref) {
		if(refs == null) {
			refs = new ArrayList<>();
		}
		refs.add(ref);
	}
	
	// .........................................................................
		
	public IDicomNode getTargetNode() {
		return target;
	}

	public void setTarget(IDicomNode target) {
		this.target = target;
	}
	
	public AbstractDicomDataInfoNode getSourceNode() {
		return source;
	}
	
	private void initValues(TeachingFile<?> tf)
	{
		// Clears first, so the copy holds exactly the source's properties; each holder is replaced
		// by its copy() rather than shared.
		this.values.clear();
		if(tf.values!=null)
		{
			Iterator<Entry<TeachingFileProperty<? extends Object>, TeachingFilePropertyValue<? extends Object>>> itr = tf.values.entrySet().iterator();
			while(itr.hasNext())
			{
				Entry<TeachingFileProperty<? extends Object>, TeachingFilePropertyValue<? extends Object>> entry = itr.next();
				this.values.put(entry.getKey(), entry.getValue().copy());
			}
		}
	}
	
	public Object getClientProperty(ClientProperty key)
	{
		Object value = null;
		// Null when no client property was ever set or all were removed.
		if(clientProperties!=null)
		{
			value = clientProperties.get(key);
		}
		return value;
	}
	
	public void removeClientProperty(ClientProperty key)
	{
		if(clientProperties!=null)
		{
			clientProperties.remove(key);
			// Dropping the empty map keeps the null-means-empty state that getClientProperty and
			// putClientProperty rely on.
			if(clientProperties.isEmpty())
			{
				clientProperties = null;
			}
		}
	}
	
	public void putClientProperty(ClientProperty key, Object value)
	{
		// A null value acts as removal, so the map never holds null values.
		if(value==null)
		{
			removeClientProperty(key);
		}
		else
		{
			if(clientProperties==null)
			{
				clientProperties = new EnumMap<ClientProperty, Object>(ClientProperty.class);
			}
			clientProperties.put(key, value);
		}
	}
	
	// .........................................................................
	
	public void fillForExport(List<Attributes> refs) {
		// CreatedOn is set to now before filling, so an export property configured for CreatedOn
		// overwrites it.
		setValues(TeachingFileProperty.CreatedOn, new Date());
		ITeachingFileConfig config = TCEProviderFactory.getInstance().getConfiguration();
		fill(config.getProperties().getExportProperties(), refs);
	}

	private void fillQuery(Collection<ISeriesInfo> series, boolean forAutoQuery) {
		ITeachingFileConfig config = TCEProviderFactory.getInstance().getConfiguration();
		// The date bound is added only for auto queries and only when both auto-query settings are
		// enabled.
		if(forAutoQuery && config.isAutoQueryEnabled() && config.isAutoQueryAgeEnabled()) {
			putClientProperty(ClientProperty.CONTENT_DATE_FROM, config.getAutoQueryAge().toFromDate());
		}
		// All matching series are merged by DataInfoUtilities into Attributes datasets, which fill
		// reads for DicomTag properties.
		fill(config.getProperties().getQueryProperties(), DataInfoUtilities.toAttributesMerged(series));
	}

	/**
	 * Builds Key Object Selection manifests that point at the teaching-file instance and at every
	 * referenced object, returning one dataset per referenced study. Each manifest names the
	 * others as identical documents. Throws when references are not Attributes, and returns null
	 * when there are none.
	 */
	Collection<Attributes> createManifestObjects(Attributes atfi) {
		// Only the first element is checked; an export instance holds Attributes throughout.
		if(this.refs!=null && !this.refs.isEmpty() && !(this.refs.get(0) instanceof Attributes)) {
			throw new UnsupportedOperationException();
		}
		KeyObjectData ko = new KeyObjectData();
		// The manifest's own instance is listed both as evidence and as a referenced composite, so
		// it is always reachable from the manifest.
		ko.setDocumentTitle(TeachingFilePropertyValue.Purpose.ForTeaching.toDicomCode());
		ko.setObservationDateTime(new Date());
		ko.addCurrentEvidenceReference(atfi.getString(Tag.SOPClassUID), atfi.getString(Tag.SOPInstanceUID), atfi.getString(Tag.SeriesInstanceUID), atfi.getString(Tag.StudyInstanceUID));
		ko.referencedComposites().add(new ReferencedSOP(atfi.getString(Tag.SOPClassUID), atfi.getString(Tag.SOPInstanceUID)));
		@SuppressWarnings("unchecked") 
		List<Attributes> objects = (List<Attributes>)getReferencedObjects();
		if(objects==null || objects.isEmpty()) {
			return null;
		}
		Map<String, SOPInstanceReference> studyMap = new HashMap<>();
		Map<String, ReferencedSeries> seriesMap = new HashMap<>();
		for(Attributes object : objects) {
			ko.addCurrentEvidenceReference(object.getString(Tag.SOPClassUID), object.getString(Tag.SOPInstanceUID), object.getString(Tag.SeriesInstanceUID), object.getString(Tag.StudyInstanceUID));
			// Image SOP classes go to the referenced images; other composite classes go to the
			// referenced composites.
			if(UIDUtilities.isType(object.getString(Tag.SOPClassUID), UIDType.Image)) {
				ko.referencedImages().add(new SRReferencedImage(object.getString(Tag.SOPClassUID), object.getString(Tag.SOPInstanceUID), null));				
			} else if(UIDUtilities.isType(object.getString(Tag.SOPClassUID), UIDType.Composite)) {
				ko.referencedComposites().add(new ReferencedSOP(object.getString(Tag.SOPClassUID), object.getString(Tag.SOPInstanceUID)));								
			}
			// Objects are grouped by study UID and then by series UID. A series is attached to the
			// study of the first object seen in it.
			SOPInstanceReference studyRef = studyMap.get(object.getString(Tag.StudyInstanceUID));
			if(studyRef==null) {
				studyRef = new SOPInstanceReference(object.getString(Tag.StudyInstanceUID));
				studyMap.put(object.getString(Tag.StudyInstanceUID), studyRef);
			}
			ReferencedSeries seriesRef = seriesMap.get(object.getString(Tag.SeriesInstanceUID));
			if(seriesRef==null) {
				seriesRef = new ReferencedSeries(object.getString(Tag.SeriesInstanceUID));
				seriesMap.put(object.getString(Tag.SeriesInstanceUID), seriesRef);
				studyRef.addReferencedSeries(seriesRef);
			}
			seriesRef.addReferencedSOPs(Collections.singletonList(
					new ReferencedSOP(
						object.getString(Tag.SOPClassUID),
						object.getString(Tag.SOPInstanceUID))));
		}
		// With more than one study, each study reference is also listed among the manifest's
		// identical documents.
		if(studyMap.size()>1) {
			for(SOPInstanceReference studyRef : studyMap.values()) {
				ko.identicalDocuments().add(studyRef);
			}
		}
		// Common SOP, series and patient data come from the first object; Modality and SOP class
		// are set afterwards so they override anything copied.
		Attributes koDataset = ko.toInformationObject().toDataset();
		setSOPCommonData(koDataset, objects.get(0));
		koDataset.setString(Tag.Modality, VR.CS, "KO");
		koDataset.setString(Tag.SOPClassUID, VR.UI, UID.KeyObjectSelectionDocumentStorage);
		List<Attributes> list = new ArrayList<>(studyMap.size());
		// One copy per study, each given that study's UID and fresh series and instance UIDs. For
		// example, objects from two studies yield two manifests with distinct instance UIDs.
		for(String stuid : studyMap.keySet()) {
			Attributes copy = new Attributes(koDataset);
			copy.setString(Tag.StudyInstanceUID, VR.UI, stuid);
			copy.setString(Tag.SeriesInstanceUID, VR.UI, UIDUtils.createUID());
			copy.setString(Tag.SOPInstanceUID, VR.UI, UIDUtils.createUID());
			if(log.isTraceEnabled())
			{
				log.trace("--- Created manifest (KO) ---");
				log.trace(copy.toString());
			}
			list.add(copy);
		}
		// Each copy references every other copy as an identical document: none with one study, one
		// with two, n minus one with n.
		for(Attributes instance : list) {
			KeyObjectDocumentModule module = new KeyObjectDocumentModule();
			for(Attributes other : list) {
				if(instance!=other) {
					ReferencedSOP object = new ReferencedSOP(other.getString(Tag.SOPClassUID), other.getString(Tag.SOPInstanceUID));
					ReferencedSeries series = new ReferencedSeries(other.getString(Tag.SeriesInstanceUID));
					series.addReferencedSOPs(Collections.singletonList(object));
					SOPInstanceReference study = new SOPInstanceReference(other.getString(Tag.StudyInstanceUID));
					study.addReferencedSeries(series);
					module.identicalDocuments().add(study);
				}
			}
			module.writeTo(instance);
		}		
		return list;				
	}

	/**
	 * Sets values from configured properties. Empty entries are skipped, Constant entries use the
	 * configured value, and DicomTag entries read the tag from the datasets. A failing property is
	 * logged and the loop moves on to the next one.
	 */
	@SuppressWarnings("unchecked")
	private void fill(Collection<TeachingFileConfigProperty> list, Collection<Attributes> data) {
		if(list!=null){
			for(TeachingFileConfigProperty prop : list){
				try {
					PropertyValue pValue = prop.getPropertyValue();
					if(PropertyValueType.Empty.equals(pValue.getValueType())) {
						//do nothing
					}
					else if(PropertyValueType.Constant.equals(pValue.getValueType())){
						// Replaces any existing holder for the property with the constant.
						values.put(prop.getProperty(), (TeachingFilePropertyValue<?>) prop.getProperty().createValueUnchecked(pValue.getValue()));
					} else 
					if(PropertyValueType.DicomTag.equals(pValue.getValueType())){
						TeachingFileDicomTag dicomTag = (TeachingFileDicomTag) pValue.getValue();
						if(dicomTag==null) {
							log.warn("utom. filling teaching-file with property '" + prop + 
									"' discarded: You have configured to fill by dicom tag, however, please check if really have specified a dicom tag to use!");
						} else {
							int tag = dicomTag.getTag();
							for(Attributes dataset : data) {
								// Modality values from every dataset are appended, leaving out KO,
								// PR and SR so that only acquisition modalities remain. KO is
								// compared ignoring case, PR and SR exactly.
								if(tag==Tag.Modality || tag==Tag.ModalitiesInStudy){
									String[] tagStrings = (tag==Tag.Modality?new String[]{dataset.getString(tag)}:dataset.getStrings(tag));
									if(tagStrings!=null) {
										for(String modality : tagStrings){
											if(modality!=null && !"KO".equalsIgnoreCase(modality) && !"PR".equals(modality) && !"SR".equals(modality)){
												addValuesUnchecked(prop.getProperty(), modality);
											}
										}
									}
								} else if(TeachingFileProperty.PatientAge.equals(prop.getProperty()) && tag==Tag.PatientBirthDate){
									// patient age in days at the time of the study
									if(dataset.containsValue(Tag.PatientBirthDate) && dataset.containsValue(Tag.StudyDate)) {
										// The age is taken in whole days, truncated, and negative
										// spans clamp to zero. For example, a difference of
										// 864,000,000 ms gives 10, and a birth date after the
										// study date gives 0. Each dataset having both dates
										// overwrites the last, so the final one wins.
										long studyTime = dataset.getDate(Tag.StudyDate).getTime();
										long birthTime = Dcm4cheUtils.getDate(Tag.PatientBirthDate, dataset).getTime();
										long diffDays = TimeUnit.MILLISECONDS.toDays(Math.max(studyTime-birthTime, 0));
										values.put(prop.getProperty(), (TeachingFilePropertyValue<?>) prop.getProperty().createValueUnchecked(diffDays));
									}
								} else {
									// For all other tags the first dataset with a non-null value
									// wins and the loop stops.
									Object tagValue = DicomUtils.getObject(dataset, tag);
									if(tagValue!=null){
										values.put(prop.getProperty(), (TeachingFilePropertyValue<?>) prop.getProperty().createValueUnchecked(tagValue));
										break;
									}
								}
							}
						}
						
					}
				} catch (Exception e) {
					log.warn("Autom. filling teaching-file with property '" + prop + "' failed!", e);
				}
			}
			
		}				
	}
		
	private DocumentContentTreeNode createTextNode(Code code, String text, RelationshipType rt, boolean forQuery) {
		// Wildcards are added only when building a query, so stored SR text keeps its exact value.
		if(forQuery) {
			text = checkToAddWildcards(text);
		}
		return DocumentContentTreeNode.createText(code, text, rt);
	}

	private DocumentContentTreeNode createCodeNode(Code conceptName, Code conceptValue, RelationshipType rt) {
		return DocumentContentTreeNode.createCode(conceptName, conceptValue, rt);
	}
	
	/**
	 * Returns null for a null keyword, or for a keyword with no code and empty text. With an
	 * exclusive keyword provider and a code, it builds a code node; otherwise a code is written as
	 * text in the form "(value) meaning", and without a code the trimmed text is used.
	 */
	private DocumentContentTreeNode createTextOrCodeNode(Code conceptName, IKeyword keyword, RelationshipType rt, boolean forQuery, TeachingFileProperty<?> p) {
		if(keyword !=null ){
			String text = keyword.getText();
			Code code = keyword.getDicomCode();
			
			if((keyword instanceof Anatomy || keyword instanceof Pathology) && p.getKeywordProvider()!=null && !p.isKeywordProviderExclusive()) {
				text = keyword.toString(); // non-exclusive keyword provider: use the keyword's string form instead of its text
			}
			
			// A code node needs both a code and an exclusive provider; a non-exclusive or missing
			// provider always gives text.
			if(code!=null && (p.getKeywordProvider()!=null && p.isKeywordProviderExclusive())){
				return createCodeNode(conceptName, code, rt);
			} else {
				if(code!=null) {
					StringBuilder sbuilder = new StringBuilder();
					// For example, code value X1 with meaning Abc becomes the text "(X1) Abc".
					sbuilder.append("(").append(code.getCodeValue()).append(")");
					sbuilder.append(" ");
					sbuilder.append(code.getCodeMeaning());
					
					return createTextNode(conceptName, sbuilder.toString(), rt, forQuery);
				} else if(text!=null){
					text = text.trim();
					if(!text.isEmpty()){
						return createTextNode(conceptName, text, rt, forQuery);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Surrounds the given text with wildcards where not already present.
	 */
	private String checkToAddWildcards(String s) {
		// For example, "abc" becomes "*abc*", "*abc" becomes "*abc*", "*abc*" is unchanged and
		// null stays null.
		if(s!=null)	{
			if(!s.startsWith(WILDCARD)){
				s = WILDCARD + s;
			}
			if(!s.endsWith(WILDCARD)){
				s = s + WILDCARD;
			}		
		}
		return s;
	}
	
	/**
	 * Builds the root container and adds one child per set property in a fixed order.
	 * Single-valued properties give one node, and list properties give one node per element. The
	 * same tree serves the stored SR (forQuery false) and the query keys (forQuery true, text
	 * wrapped in wildcards).
	 */
	private DocumentContentTree createDocumentContentTree(TeachingFile<?> tf, boolean forQuery) {
	
		DocumentContentTreeNode root = DocumentContentTreeNode.createContainer(TeachingFileDicomCode.AdditionalTeachingFileInformation, null, RelationshipType.Contains);
		final String authorName 				= tf.getValue(TeachingFileProperty.AuthorName);				
		final String authorAffiliation 	= tf.getValue(TeachingFileProperty.AuthorAffiliation);				
		final String authorContact 			= tf.getValue(TeachingFileProperty.AuthorContact);				
		
		if(authorName != null)
		{
			// Affiliation and contact are nested under the author when an author exists.
			final DocumentContentTreeNode authorNode = createTextNode(TeachingFileProperty.AuthorName.getCode(), authorName, RelationshipType.Contains, forQuery);
			root.addChild(authorNode);
			if(authorAffiliation != null)
			{
				authorNode.addChild(createTextNode(TeachingFileProperty.AuthorAffiliation.getCode(), authorAffiliation, RelationshipType.HasProperties, forQuery));
			}
			if(authorContact != null)
			{
				authorNode.addChild(createTextNode(TeachingFileProperty.AuthorContact.getCode(), authorContact, RelationshipType.HasProperties, forQuery));
			}
		}
		// They are also added at root level, even without an author, because fromDataset reads
		// only root children.
		if(authorAffiliation != null)
		{
			root.addChild(createTextNode(TeachingFileProperty.AuthorAffiliation.getCode(), authorAffiliation, RelationshipType.Contains, forQuery));
		}
		if(authorContact != null)
		{
			root.addChild(createTextNode(TeachingFileProperty.AuthorContact.getCode(), authorContact, RelationshipType.Contains, forQuery));
		}
		final String abstracts				= tf.getValue(TeachingFileProperty.Abstract);
		if(abstracts != null)
		{
			root.addChild(createTextNode(TeachingFileProperty.Abstract.getCode(), abstracts, RelationshipType.Contains, forQuery));
		}
		final IKeyword anatomy			= tf.getValue(TeachingFileProperty.Anatomy);
		// Unspecified anatomy or pathology is left out rather than written as a value.
		if(anatomy != null && !Anatomy.Unspecified.equals(anatomy))
		{
			DocumentContentTreeNode node = createTextOrCodeNode(TeachingFileProperty.Anatomy.getCode(), anatomy, RelationshipType.Contains, forQuery, TeachingFileProperty.Anatomy);
			if(node!=null)
			{
				root.addChild(node);
			}
		}
		final IKeyword pathology			= tf.getValue(TeachingFileProperty.Pathology);
		if(pathology != null && !Pathology.Unspecified.equals(pathology))
		{
			DocumentContentTreeNode node = createTextOrCodeNode(TeachingFileProperty.Pathology.getCode(), pathology, RelationshipType.Contains, forQuery, TeachingFileProperty.Pathology);
			if(node!=null)
			{
				root.addChild(node);
			}
		}
		final Collection<IKeyword> keywords 		= tf.getValuesAsList(TeachingFileProperty.Keywords);
		if(keywords != null && !keywords.isEmpty())
		{
			for(IKeyword keyword : keywords)
			{
				DocumentContentTreeNode node = createTextOrCodeNode(TeachingFileProperty.Keywords.getCode(), keyword, RelationshipType.Contains, forQuery, TeachingFileProperty.Keywords);
				if(node!=null)
				{
					root.addChild(node);
				}
			}
		}
		final String history = tf.getValue(TeachingFileProperty.History);
		if(history != null)
		{
			root.addChild(createTextNode(TeachingFileProperty.History.getCode(), history, RelationshipType.Contains, forQuery));
		}
		final Collection<IKeyword> findings = tf.getValuesAsList(TeachingFileProperty.Findings);
		if(findings != null)
		{
			for(IKeyword finding : findings)
			{
				DocumentContentTreeNode node = createTextOrCodeNode(TeachingFileProperty.Findings.getCode(), finding, RelationshipType.Contains, forQuery, TeachingFileProperty.Findings);
				if(node!=null)
				{
					root.addChild(node);
				}
			}
		}
		final String discussion = tf.getValue(TeachingFileProperty.Discussion);
		if(discussion != null)
		{
			root.addChild(createTextNode(TeachingFileProperty.Discussion.getCode(), discussion, RelationshipType.Contains, forQuery));
		}
		final Collection<IKeyword> differentialDiagnosis = tf.getValuesAsList(TeachingFileProperty.DifferentialDiagnosis);
		if(differentialDiagnosis != null)
		{
			for(IKeyword differentialDiagnosisItem : differentialDiagnosis)
			{
				DocumentContentTreeNode node = createTextOrCodeNode(TeachingFileProperty.DifferentialDiagnosis.getCode(), differentialDiagnosisItem, RelationshipType.Contains, forQuery, TeachingFileProperty.DifferentialDiagnosis);
				if(node!=null)
				{
					root.addChild(node);
				}
			}
		}
		final Collection<IKeyword> diagnosis = tf.getValuesAsList(TeachingFileProperty.Diagnosis);
		if(diagnosis != null)
		{
			for(IKeyword diagnosisItem : diagnosis)
			{
				DocumentContentTreeNode node = createTextOrCodeNode(TeachingFileProperty.Diagnosis.getCode(), diagnosisItem, RelationshipType.Contains, forQuery, TeachingFileProperty.Diagnosis);
				if(node!=null)
				{
					root.addChild(node);
				}
			}
		}
		final TeachingFilePropertyValue.YesNo diagnosisConfirmed = tf.getValue(TeachingFileProperty.DiagnosisConfirmed);
		if(diagnosisConfirmed != null)
		{
			// Enumerated values such as this are always written as coded items, with no wildcards
			// even in queries.
			root.addChild(createCodeNode(TeachingFileProperty.DiagnosisConfirmed.getCode(), diagnosisConfirmed.toDicomCode(), RelationshipType.Contains));
		}
		final Collection<IKeyword> organSystems = tf.getValuesAsList(TeachingFileProperty.OrganSystems);
		if(organSystems != null)
		{
			for(IKeyword organSystem : organSystems)
			{
				DocumentContentTreeNode node =  createTextOrCodeNode(TeachingFileProperty.OrganSystems.getCode(), organSystem, RelationshipType.Contains, forQuery, TeachingFileProperty.OrganSystems);
				if(node!=null)
				{
					root.addChild(node);
				}
			}
		}
		final Collection<String> modalities = tf.getValuesAsList(TeachingFileProperty.AcquisitionModalities);
		if(modalities != null && !modalities.isEmpty())
		{
			for(String modality : modalities)
			{
				if(modality!=null)
				{
					// Modalities known to the acquisition-modality dictionary become coded items;
					// unknown ones fall back to plain text.
					final Code code = CodeDictionary.AcquisitionModality.getCodeForValue(modality); 
					if(code != null)
					{
						root.addChild(createCodeNode(TeachingFileProperty.AcquisitionModalities.getCode(), code, RelationshipType.Contains));
					}
					else
					{
						root.addChild(createTextNode(TeachingFileProperty.AcquisitionModalities.getCode(), modality, RelationshipType.Contains, forQuery));
					}
				}
			}
		}
		final TeachingFilePropertyValue.Category category = tf.getValue(TeachingFileProperty.Category);
		if(category!=null)
		{
			root.addChild(createCodeNode(TeachingFileProperty.Category.getCode(), category.toDicomCode(), RelationshipType.Contains));
		}		
		final TeachingFilePropertyValue.Level level = tf.getValue(TeachingFileProperty.Level);
		if(level!=null)
		{
			root.addChild(createCodeNode(TeachingFileProperty.Level.getCode(), level.toDicomCode(), RelationshipType.Contains));
		}
		final Integer patientAge = tf.getValue(TeachingFileProperty.PatientAge);
		if(patientAge!=null)
		{
			// Age in days as decimal text; in a query, 10 becomes "*10*".
			root.addChild(createTextNode(TeachingFileProperty.PatientAge.getCode(), patientAge.toString(), RelationshipType.Contains, forQuery));
		}
		final TeachingFilePropertyValue.PatientSex patientSex = tf.getValue(TeachingFileProperty.PatientSex);
		if(patientSex!=null)
		{
			root.addChild(createTextNode(TeachingFileProperty.PatientSex.getCode(), patientSex.toDicomString(), RelationshipType.Contains, forQuery));
		}
		final String patientRace = tf.getValue(TeachingFileProperty.PatientSpecies);
		if(patientRace!=null)
		{
			root.addChild(createTextNode(TeachingFileProperty.PatientSpecies.getCode(), patientRace, RelationshipType.Contains, forQuery));
		}
		final TeachingFilePropertyValue.Purpose purpose = tf.getValue(TeachingFileProperty.Purpose);
		if(purpose!=null)
		{
			root.addChild(createCodeNode(TeachingFileProperty.Purpose.getCode(), purpose.toDicomCode(), RelationshipType.Contains));
		}
		final String title				= tf.getValue(TeachingFileProperty.Title);
		if(title != null)
		{
			root.addChild(createTextNode(TeachingFileProperty.Title.getCode(), title, RelationshipType.Contains, forQuery));
		}
		final Collection<String> bibliographicReferences = tf.getValuesAsList(TeachingFileProperty.BibliographicReferences);
		if(bibliographicReferences != null && !bibliographicReferences.isEmpty())
		{
			for(String bibliographicReference : bibliographicReferences)
			{
				root.addChild(createTextNode(TeachingFileProperty.BibliographicReferences.getCode(), bibliographicReference, RelationshipType.Contains, forQuery));
			}
		}
				
		return new DocumentContentTree(root);
	}
		
	// ..........................................................................
	
	private void setSOPCommonData(Attributes target, Attributes oneImage) {
		Date now = new Date();
		target.setString(Tag.SpecificCharacterSet, VR.CS, getCharacterSet(oneImage));
		target.setString(Tag.SOPInstanceUID, VR.UI, UIDUtils.createUID());
		target.setInt(Tag.InstanceNumber, VR.IS, 1);
		target.setDate(Tag.ContentDate, VR.DA, now);
		target.setDate(Tag.ContentTime, VR.TM, now);
		target.setString(Tag.SeriesInstanceUID, VR.UI, UIDUtils.createUID());
		target.setDate(Tag.SeriesDate, VR.DA, now);
		target.setDate(Tag.SeriesTime, VR.TM, now);
		target.setInt(Tag.SeriesNumber, VR.IS, 1);
		target.setString(Tag.Manufacturer, VR.LO, Product.getProductVendor());
		target.setString(Tag.ManufacturerModelName,VR.LO, Product.getProductName());
		target.setString(Tag.SoftwareVersions, VR.LO, Product.getVersionString());
		target.addSelected(oneImage, PATIENT_TAGS);
		target.addSelected(oneImage, STUDY_TAGS);
	}
	
	
	private static String getCharacterSet(Attributes attrs) {
		// The referenced object's own character set is preferred, so copied patient and study text
		// stays readable; otherwise the configured default is used.
		if (attrs.containsValue(Tag.SpecificCharacterSet))
			return attrs.getString(Tag.SpecificCharacterSet);
		else
			return DicomConfigurationFactory.getConfiguration().getDefaultCharacterSet();
	}
	
	/**
	 * Sends two attribute-modification datasets for the stored instance: an image-level one with
	 * the SR attributes that changed, and a series-level one carrying the title as series
	 * description. Both go to the target node by C-STORE over one association.
	 */
	public void saveModified(IDicomNode targetNode) throws DicomException {
		if(originalInstance == null)
		{
			throw new IllegalArgumentException("Object not initialised");
		}
		// A fresh SR is generated from the current values, restricted to the modifiable tags so it
		// can be compared with originalInstance.
		Attributes sr = new Attributes();
		sr.addSelected(createSRTCEObject(), SR_MODIFICATION_TAGS);
		Attributes srModification = new Attributes();
		// The original SOP instance UID identifies which stored instance the modification applies
		// to.
		srModification.addSelected(originalInstance, new int[]
		                                          {
			Tag.SpecificCharacterSet,
			Tag.SOPInstanceUID
		                                          });
		// The changed attributes come from getModified against the original. Character set, SOP
		// instance UID and series UID are excluded because createSRTCEObject always generates new
		// UIDs and the original values are kept instead.
		srModification.addNotSelected(sr.getModified(originalInstance, null), new int[]
		                                                                           {
			Tag.SpecificCharacterSet,
			Tag.SOPInstanceUID,
			Tag.SeriesInstanceUID
		                                                                           }
		);
		
		Attributes seriesModification = new Attributes();
		// The series-level change is identified by the original series UID and carries only the
		// new series description.
		seriesModification.addSelected(originalInstance, new int[]
		                                           {
			Tag.SpecificCharacterSet,
			Tag.SeriesInstanceUID,
		                                           }
		);
		seriesModification.setString(Tag.SeriesDescription, VR.LO, getValue(TeachingFileProperty.Title));
		
		// Both datasets are tagged with a query/retrieve level, a reason and the modifying system.
		ensureModificationTags(srModification, QueryRetrieveLevel.Image);
		ensureModificationTags(seriesModification, QueryRetrieveLevel.Series);

		final String cuid = "1.2.40.0.13.1.3.1.2.3.1.1";
		DicomCompositeCStoreSCU storeSCU = null;
		try {
			storeSCU = new DicomCompositeCStoreSCU(targetNode, cuid);
			storeSCU.connect();
			
			// Each modification dataset is stored under its own newly generated SOP instance UID.
			storeSCU.store(cuid, UIDUtils.createUID(), UID.ExplicitVRLittleEndian, new DataWriterAdapter(srModification));
			storeSCU.store(cuid, UIDUtils.createUID(), UID.ExplicitVRLittleEndian, new DataWriterAdapter(seriesModification));
		} finally {
			if(storeSCU!=null) {
				// Close errors are ignored, so they cannot hide an exception thrown by connect or
				// store.
				try{ storeSCU.close(); }catch (DicomException e) {}
			}
		}		
	}
	
	private static void ensureModificationTags(Attributes modification, QueryRetrieveLevel level) {
		IApplicationInformation appInfo = ApplicationInformationFactory.getInstance().getApplicationInformation();
		modification.setString(Tag.QueryRetrieveLevel, VR.CS, level.dicom());				
		modification.setString(Tag.ReasonForTheAttributeModification, VR.CS, "CORRECT");
		// Uses the application name and version when application information exists, otherwise the
		// application type name.
		modification.setString(Tag.ModifyingSystem, VR.LO, appInfo!= null ? appInfo.getName() + " " + appInfo.getVersion() : ApplicationManagement.getInstance().getApplicationType().name());
	}
	
	@SuppressWarnings("unchecked")
	public Attributes createSRTCEObject() {
		DocumentContentTree dct = createDocumentContentTree(this, false);
		StructuredReportInformationObject report = StructuredReportInformationObject.createBasicTextSR(null);
		report.getGeneral().readFrom(new Attributes());
		dct.putTo(report.getContent());
		
		// Because the content tree is built before this check, an instance without references
		// still builds a tree, then returns null.
		List<?> references = this.getReferencedObjects();
		if(references.isEmpty()) {
			return null;
		}
		List<Attributes> objects = null;
		if(references.get(0) instanceof Attributes) {
			// ObjectReference entries are turned into Attributes carrying just their four UIDs,
			// enough for grouping and for setSOPCommonData.
			objects = (List<Attributes>)references;
		} else if(references.get(0) instanceof ObjectReference) {
			objects = new ArrayList<>(references.size());
			for(ObjectReference ref : (List<ObjectReference>)references) {
				objects.add(ref.toAttribute());
			}
		} else {
			throw new IllegalArgumentException("Unsupported Teaching File type");	
		}
		if(objects.isEmpty()) {
			return null;
		}
		Map<String, SOPInstanceReference> studyMap = new HashMap<>();
		Map<String, ReferencedSeries> seriesMap = new HashMap<>();
		for(Attributes object : objects) {
			SOPInstanceReference studyRef = studyMap.get(object.getString(Tag.StudyInstanceUID));
			if(studyRef==null) {
				studyRef = new SOPInstanceReference(object.getString(Tag.StudyInstanceUID));
				studyMap.put(object.getString(Tag.StudyInstanceUID), studyRef);
				// Each new study is added to the current requested procedure evidence, the
				// sequence fromDataset reads references back from.
				report.getGeneral().currentRequestedProcedureEvidences().add(studyRef);
			}
			ReferencedSeries seriesRef = seriesMap.get(object.getString(Tag.SeriesInstanceUID));
			if(seriesRef==null) {
				seriesRef = new ReferencedSeries(object.getString(Tag.SeriesInstanceUID));
				seriesMap.put(object.getString(Tag.SeriesInstanceUID), seriesRef);
				studyRef.addReferencedSeries(seriesRef);
			}
			seriesRef.addReferencedSOPs(Collections.singletonList(
					new ReferencedSOP(
						object.getString(Tag.SOPClassUID),
						object.getString(Tag.SOPInstanceUID))));
		}
		Attributes sr = report.toDataset();
		setSOPCommonData(sr, objects.get(0));
		sr.setString(Tag.ContentLabel, VR.CS, getValue(TeachingFileProperty.Title));

		sr.setString(Tag.SeriesDescription, VR.LO, getValue(TeachingFileProperty.Title));
		sr.setString(Tag.ContentDescription, VR.LO, getValue(TeachingFileProperty.Abstract));
		sr.setString(Tag.ContentCreatorName, VR.PN, getValue(TeachingFileProperty.AuthorName));
		sr.setString(Tag.Modality, VR.CS, "SR");
		sr.setString(Tag.SOPClassUID, VR.UI, UID.BasicTextSRStorage);
		sr.addSelected(objects.get(0), STUDY_TAGS);
		
		if(log.isTraceEnabled()) {
			log.trace("--- Created ATFI (SR) ---");
			log.trace(sr.toString());
		}
		
		return sr;
	}
	
	// ..........................................................................

	public Attributes toQueryDataset() {
		Attributes dataset = new Attributes();
		dataset.setSpecificCharacterSet(DEFAULT_QUERY_CHARACTER_SET);
		dataset.setString(Tag.SOPClassUID, VR.UI, UID.BasicTextSRStorage);
		dataset.setString(Tag.QueryRetrieveLevel, VR.CS, QueryRetrieveLevel.Image.dicom());
		dataset.setNull(Tag.SOPInstanceUID, VR.UI);
		dataset.setNull(Tag.SeriesInstanceUID, VR.UI);
		dataset.setNull(Tag.StudyInstanceUID, VR.UI);

		dataset.setNull(Tag.SeriesDescription, VR.LO);
		dataset.setNull(Tag.ContentLabel, VR.CS);
		dataset.setNull(Tag.ContentDescription, VR.LO);
		
		dataset.setNull(Tag.ContentTime, VR.TM);
		//Datumsbereich
		Date from = (Date)getClientProperty(TeachingFile.ClientProperty.CONTENT_DATE_FROM);
		Date until = (Date)getClientProperty(TeachingFile.ClientProperty.CONTENT_DATE_UNTIL);
		// Without either bound, ContentDate is only requested back, not matched.
		if(from==null && until==null) {
			dataset.setNull(Tag.ContentDate, VR.DA);
		} else {
			// A missing lower bound becomes the epoch and a missing upper bound becomes now;
			// reversed bounds are swapped. For example, only FROM set gives the range FROM to now.
			if(from==null) {
				from = new Date(0);
			}
			if(until==null) {
				until = new Date();
			}
			if(until.compareTo(from)<0) {
				Date tmp = from;
				from = until;
				until = tmp;
			}
			dataset.setDateRange(Tag.ContentDate, VR.DA, new DateRange(from, until));
		}
		dataset.setNull(Tag.ContentCreatorName, VR.PN);

		DocumentContentTree dct = createDocumentContentTree(this, true);
		
		// The content items of the wildcard tree are merged into the keys, so the query matches on
		// teaching-file content.
		dataset.addAll(dct.toContent().toDataset());
		return dataset;
	}
	
	/**
	 * UIDs of one referenced instance plus the first retrieve AE title of its series. The private
	 * constructor means only fromDataset creates these.
	 */
	public static class ObjectReference {
		final String studyUID;
		public final String seriesInstanceUID;
		public final String instanceUID;
		public final String sopClassUID;
		public final String retrieveAET;
		
		private ObjectReference(String studyInstanceUID, String seriesUID, String instanceUID, String sopClassUID, String retrieveAET) {
			this.studyUID = studyInstanceUID;
			this.seriesInstanceUID = seriesUID;
			this.instanceUID = instanceUID;
			this.sopClassUID = sopClassUID;
			this.retrieveAET = retrieveAET;
		}
		
		/**
		 * Carries the four UIDs only; the retrieve AE title is not written.
		 */
		public Attributes toAttribute() {
			Attributes attr = new Attributes();
			attr.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
			attr.setString(Tag.SOPInstanceUID, VR.UI, instanceUID);
			attr.setString(Tag.SeriesInstanceUID, VR.UI, seriesInstanceUID);
			attr.setString(Tag.SOPClassUID, VR.UI, sopClassUID);			
			return attr;
		}
	}

}
