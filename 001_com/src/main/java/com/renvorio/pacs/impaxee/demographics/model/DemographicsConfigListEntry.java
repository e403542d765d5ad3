/*
 * Binds one demographics mapping entry to a configuration provider, which stores its name,
 * condition text, auto-sort flag and XML mapping definition under the keys of
 * DemographicsConfigListEntryKeys. On construction, missing keys are filled with defaults. The
 * stored XML is then parsed into a MappingConfiguration, and a DemographicsDefinition wraps it so
 * edits can be made in memory. saveMappingConfiguration serializes that model back to XML and
 * writes it only when it differs from the stored text; after a write it flags a restart and
 * rewrites every key through forceThisLevel. The copy constructor carries another entry's settings
 * and model into a new provider and saves at once.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import com.renvorio.pacs.base.swing.util.RestartNotifier;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.demographics.model.xml.Demographics;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.Line;
import com.dordarex.config.mappingfonts.model.MappingConfiguration;
import com.dordarex.config.mappingfonts.model.Paragraph;
import com.dordarex.config.mappingfonts.model.Wordgroup;
import com.dordarex.config.mappingfonts.model.enums.ParagraphLocation;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import java.io.IOException;
import java.util.Locale;

public class DemographicsConfigListEntry {
	/**
	 * default condition is empty
	 */
	public static final String DEFAULT_CONDITION_TEXT = "";
	/**
	 * Written by ensureDefaultFields only when no auto-sort value is stored yet.
	 */
	private static final boolean DEFAULT_AUTO_SORT = false;
	private IConfigurationProvider configurationProvider;
	private String configListItemId;
	private String name;
	private DemographicsDefinition demographicsDefinition;
	/**
	 * Set to true when a save is refused for a missing patient name and to false after any save
	 * that passes that check; hasWarning() computes it from the model only while it is null.
	 */
	private Boolean hasWarning = false;
	/**
	 * When true, saving requires some word group whose substitute contains PATIENTNAME, and the
	 * definition is given all four corner paragraphs instead of just the top-left one.
	 */
	private final boolean isQuadMapping;
	/**
	 * Passed to each DemographicsDefinition as its parent font, so levels without their own font
	 * inherit from it.
	 */
	private Font generalMappingFont;

	/**
	 * Both flags are stored before setConfigurationProvider because that call builds the
	 * DemographicsDefinition from them; called earlier, it would see false and null.
	 */
	public DemographicsConfigListEntry(IConfigurationProvider configurationProvider, String configListItemId, boolean isQuadMapping, Font generalMappingFont) {
		this.isQuadMapping = isQuadMapping;
		this.generalMappingFont = generalMappingFont;
		setConfigurationProvider(configurationProvider, configListItemId);
	}

	/**
	 * The full load runs first, so setName replaces any name read from the provider and writes the
	 * new one back.
	 */
	DemographicsConfigListEntry(String name, boolean isQuadMapping, Font generalMappingFont, IConfigurationProvider configurationProvider, String configListItemId) {
		this(configurationProvider, configListItemId,  isQuadMapping, generalMappingFont);
		setName(name);
	}

	/**
	 * Copies auto-sort and condition from the other entry into the new provider, then replaces the
	 * definition loaded by the delegated constructor with one built from the other entry's
	 * in-memory model, and stores it as XML.
	 */
	DemographicsConfigListEntry(DemographicsConfigListEntry otherMappingConfigListEntry, String name, IConfigurationProvider configurationProvider, String configListItemId) {
		this(name, otherMappingConfigListEntry.isQuadMapping, otherMappingConfigListEntry.generalMappingFont, configurationProvider, configListItemId);
		configurationProvider.setBoolean(DemographicsConfigListEntryKeys.AUTOSORTKEY, otherMappingConfigListEntry.getAutoSort());
		configurationProvider.setText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY, otherMappingConfigListEntry.getCondition());
		this.demographicsDefinition = new DemographicsDefinition(otherMappingConfigListEntry.generalMappingFont,
		                                                         new MappingConfiguration(otherMappingConfigListEntry.getMappingDefinition().getMappingConfiguration()),
		                                                         otherMappingConfigListEntry.isQuadMapping);
		saveMappingConfiguration();
	}

	/**
	 * Defaults are ensured before reading, so DEFINITIONKEY always has text to parse. On a
	 * MarshalException an empty MappingConfiguration is used, which DemographicsDefinition then
	 * fills with empty corner paragraphs. The name field is only assigned if NAMEKEY exists;
	 * otherwise it keeps its current value, which is null on first construction.
	 */
	private void setConfigurationProvider(IConfigurationProvider configurationProvider, String configListItemId) {
		this.configurationProvider = configurationProvider;
		this.configListItemId = configListItemId;

		ensureDefaultFields();

		String definition = configurationProvider.getText(DemographicsConfigListEntryKeys.DEFINITIONKEY);
		MappingConfiguration mappingConfiguration;
		try {
			mappingConfiguration = (MappingConfiguration) new XmlLoader().load(definition, MappingConfiguration.class);
		} catch (MarshalException ex ) {
			ALogger.getLogger(DemographicsConfigListEntry.class).error("Save error", ex);
			mappingConfiguration = new MappingConfiguration();
		}
		demographicsDefinition = new DemographicsDefinition(generalMappingFont, mappingConfiguration, isQuadMapping);
		if (configurationProvider.exists(DemographicsConfigListEntryKeys.NAMEKEY)) {
			name = configurationProvider.getString(DemographicsConfigListEntryKeys.NAMEKEY);
		}
	}

	public String getConfigListItemId() {
		return configListItemId;
	}

	/**
	 * Returns MISSING_PATIENT_NAME without writing when quad mapping lacks a patient name,
	 * CANNOT_CREATE_XML if serialization fails, and NONE otherwise. A write, restart flag and
	 * forceThisLevel happen when no definition key exists, when the stored text is null and the
	 * new XML is not, or when the two differ. An identical definition writes nothing and requests
	 * no restart.
	 */
	public DemographicsStoreError saveMappingConfiguration() {
		MappingConfiguration mappingConfiguration = demographicsDefinition.getMappingConfiguration();

		if ((isQuadMapping && !hasPatientName(mappingConfiguration))) {
			hasWarning = true;
			return DemographicsStoreError.MISSING_PATIENT_NAME;
		}

		XmlSaver xmlSaver = new XmlSaver(mappingConfiguration);

		try {
			String definition= xmlSaver.toXmlString();
			if (configurationProvider.exists(DemographicsConfigListEntryKeys.DEFINITIONKEY)) {
				String storedDefinition = configurationProvider.getText(DemographicsConfigListEntryKeys.DEFINITIONKEY);
				if (storedDefinition != null) {
					if (!storedDefinition.equals(definition)) {
						configurationProvider.setText(DemographicsConfigListEntryKeys.DEFINITIONKEY, definition);
						RestartNotifier.setRestartRequired();
						forceThisLevel();
					}
				} else if (definition != null){
					configurationProvider.setText(DemographicsConfigListEntryKeys.DEFINITIONKEY, definition);
					RestartNotifier.setRestartRequired();
					forceThisLevel();
				}
			} else {
				configurationProvider.setText(DemographicsConfigListEntryKeys.DEFINITIONKEY, definition);
				RestartNotifier.setRestartRequired();
				forceThisLevel();
			}
			// Also reached when nothing changed, which clears a warning left by an earlier refused
			// save.
			hasWarning = false;
			return DemographicsStoreError.NONE;
		} catch (MarshalException | IOException e) {
			return DemographicsStoreError.CANNOT_CREATE_XML;
		}

	}

	/**
	 * Case-insensitive substring search over every word group of every paragraph; for example the
	 * substitute "PatientName" upper-cases to "PATIENTNAME" and matches. Locale.ENGLISH keeps the
	 * upper-casing independent of the default locale. A configuration without word groups yields
	 * false.
	 */
	private boolean hasPatientName(MappingConfiguration mappingConfiguration) {
		for (Paragraph paragraph : mappingConfiguration.getParagraphs()) {
			for (Line line : paragraph.getLines()) {
				for (Wordgroup wordGroup : line.getWordgroups()) {
					if (wordGroup.getSubstitute().toUpperCase(Locale.ENGLISH).contains("PATIENTNAME")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only fills keys that are absent and never overwrites an existing value. A stored legacy
	 * CONDITIONKEY counts as present, so no CONDITIONTEXTKEY is added next to it. If the default
	 * definition cannot be serialized, a bare empty mappingConfiguration element is stored
	 * instead.
	 */
	public void ensureDefaultFields() {
		if (!configurationProvider.exists(DemographicsConfigListEntryKeys.DEFINITIONKEY)) {
			String definition = createDefaultMappingDefinition();
			configurationProvider.setText(DemographicsConfigListEntryKeys.DEFINITIONKEY, definition == null ? "<mappingConfiguration></mappingConfiguration>" : definition);
		}
		if (!(configurationProvider.exists(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY)
			  || configurationProvider.exists(DemographicsConfigListEntryKeys.CONDITIONKEY))) {
			configurationProvider.setText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY, DEFAULT_CONDITION_TEXT);
		}
		if (!configurationProvider.exists(DemographicsConfigListEntryKeys.AUTOSORTKEY)) {
			configurationProvider.setBoolean(DemographicsConfigListEntryKeys.AUTOSORTKEY, DEFAULT_AUTO_SORT);
		}

	}

	public String getName() {
		return name;
	}

	/**
	 * Writes the name through to the provider at once, then forceThisLevel rewrites every key.
	 */
	public void setName(String name) {
		this.name = name;
		configurationProvider.setString(DemographicsConfigListEntryKeys.NAMEKEY, name);
		forceThisLevel();
	}

	/**
	 * Read from the provider on each call, not cached in a field.
	 */
	public boolean getAutoSort() {
		return configurationProvider.getBoolean(DemographicsConfigListEntryKeys.AUTOSORTKEY);
	}

	/**
	 * Reads only CONDITIONTEXTKEY; a value held only under CONDITIONKEY is not returned until
	 * forceThisLevel moves it.
	 */
	public String getCondition() {
		return configurationProvider.getText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY);
	}

	/**
	 * Builds one top-left paragraph with one line holding one word group, whose substitute is the
	 * name of a dictionary tag, and serializes it. Returns null on failure so ensureDefaultFields
	 * can fall back.
	 */
	private String createDefaultMappingDefinition() {
		MappingConfiguration newMapping = new MappingConfiguration();
		Paragraph paragraph = new Paragraph();
		Line line = new Line();
		Wordgroup wordGroupName = new Wordgroup();

		wordGroupName.setSubstitute(TagDictionary.getInstance().getDicomTag(0x100010).getName());

		line.addWordgroup(wordGroupName);
		paragraph.addLine(line);
		paragraph.setLocation(ParagraphLocation.TOPLEFT);
		newMapping.addParagraph(paragraph);
		XmlSaver xmlSaver = new XmlSaver(newMapping);
		try {
			return xmlSaver.toXmlString();
		} catch (MarshalException | IOException e) {
			ALogger.getLogger(DemographicsConfigListEntry.class).error("Creating default mapping definition failed", e);
			return null;
		}
	}

	public IConfigurationProvider getConfigurationProvider() {
		return configurationProvider;
	}

	/**
	 * Delegates so the definition re-merges fonts down its paragraph tree.
	 */
	public void mappingFontChanged() {
		demographicsDefinition.mappingFontChanged();
	}

	public boolean hasWarning() {
		if (hasWarning == null) {
			hasWarning = !hasPatientName(demographicsDefinition.getMappingConfiguration());
		}
		return hasWarning;
	}

	public DemographicsDefinition getMappingDefinition() {
		return demographicsDefinition;
	}

	/**
	 * Writes each value first changed and then restored, so the provider gets a set call for every
	 * key while the stored values end as they began. For example, autosort false becomes true and
	 * then false, and the name "CT" becomes "CTtemp" and then "CT".
	 */
	public void forceThisLevel() {
		boolean autoSort = configurationProvider.getBoolean(DemographicsConfigListEntryKeys.AUTOSORTKEY);
		configurationProvider.setBoolean(DemographicsConfigListEntryKeys.AUTOSORTKEY,!autoSort);
		configurationProvider.setBoolean(DemographicsConfigListEntryKeys.AUTOSORTKEY,autoSort);

		String condition;
		if (configurationProvider.exists(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY)){
			condition = configurationProvider.getText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY);
			configurationProvider.setText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY, condition + "temp");
			configurationProvider.setText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY, condition);
		} else {
			condition = configurationProvider.getText(DemographicsConfigListEntryKeys.CONDITIONKEY);
			configurationProvider.removeValue(DemographicsConfigListEntryKeys.CONDITIONKEY);
			configurationProvider.setText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY, condition);
		}

		String definition = configurationProvider.getText(DemographicsConfigListEntryKeys.DEFINITIONKEY);
		configurationProvider.setText(DemographicsConfigListEntryKeys.DEFINITIONKEY, definition + "temp");
		configurationProvider.setText(DemographicsConfigListEntryKeys.DEFINITIONKEY, definition);

		String entryName = configurationProvider.getString(DemographicsConfigListEntryKeys.NAMEKEY);
		configurationProvider.setString(DemographicsConfigListEntryKeys.NAMEKEY, entryName + "temp");
		configurationProvider.setString(DemographicsConfigListEntryKeys.NAMEKEY, entryName);
	}

	/**
	 * Overwrites name, condition and auto-sort in the provider from a Demographics element,
	 * turning a null condition into "" and a null auto-sort into false. The definition XML is not
	 * written here; a later saveMappingConfiguration does that.
	 */
	public void initFrom(Demographics demographics) {
		configurationProvider.setString(DemographicsConfigListEntryKeys.NAMEKEY, demographics.getName());
		name = demographics.getName();
		configurationProvider.setText(DemographicsConfigListEntryKeys.CONDITIONTEXTKEY, demographics.getCondition()==null?"":demographics.getCondition());
		configurationProvider.setBoolean(DemographicsConfigListEntryKeys.AUTOSORTKEY, demographics.getAutoSort()==null?false:demographics.getAutoSort() );

		// Wraps the element's configuration directly, so DemographicsDefinition adds any missing
		// corner paragraphs to that object.
		demographicsDefinition = new DemographicsDefinition(generalMappingFont, demographics.getMappingConfiguration(), isQuadMapping);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Every key this entry uses, including the legacy CONDITIONKEY.
	 */
	public String[] getKeyList(){
		return new String[]{DemographicsConfigListEntryKeys.NAMEKEY,
		DemographicsConfigListEntryKeys.DEFINITIONKEY,
		DemographicsConfigListEntryKeys.CONDITIONKEY,
		DemographicsConfigListEntryKeys.CONDITIONTEXTKEY,
		DemographicsConfigListEntryKeys.AUTOSORTKEY};
	}
}
