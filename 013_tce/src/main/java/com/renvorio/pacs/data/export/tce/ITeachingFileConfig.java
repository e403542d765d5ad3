package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperties;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.dcm4che3.net.Connection;

public interface ITeachingFileConfig {
	
    /**
     * Identifier of the extension point the Eclipse factory reads to find the single configuration
     * implementation.
     */
    public final static String EXT_PT = "com.renvorio.pacs.data.export.tce.TeachingFileConfig";

    public boolean isAutoQueryEnabled();
    
    public boolean isAutoQueryAgeEnabled();
    
    public TeachingFileAge getAutoQueryAge();
    
    /**
     * Checks if the current user should be checked for authorship
     * @return true, if the current user should be checked for authorship
     */
    public boolean isCurrentUserAuthor();
    
    /**
     * Gets the teaching file configuration properties
     * @return the properties
     */
    public TeachingFileConfigProperties getProperties();

    /**
     * Checks if the auditing is enabled
     * @return true, if auditing is enabled
     */
    public boolean isAuditingEnabled();

    /**
     * Gets the host name of the audit server
     * @return the host name
     */
    public String getAuditHost();

    /**
     * Gets the port of the audit server
     * @return the port
     */
    public int getAuditPort();

    /**
     * Gets the protocol of the audit socket
     * @return the protocol
     */
    public Connection.Protocol getAuditProtocol();

    /**
     * Gets the application identifier for auditing
     * @return the application name
     */
    public String getAuditApplicationName();

    /**
     * Checks if the audit connection should be TLS enabled
     * @return true, if TLS should be used
     */
    public boolean isAuditTLSEnabled();

    /**
     * Gets the cipher suites for TLS 
     * @return an array containing the cipher suites
     */
    public String[] getTLSCipherSuites();
    
    /**
     * Gets a keyword provider instance for a property
     * @param prop the property
     * @return the keyword provider instance
     */
    public IKeywordProvider getKeywordProvider(TeachingFileProperty<? extends Object> prop);
  
    /**
     * Checks if a property is exclusive, means no free text except
     * values from dict can be entered
     * 
     * @param prop the property
     * @return true, if strict mode is requested
     */
    public boolean isKeywordProviderExclusive(TeachingFileProperty<? extends Object> prop);

	/**
	 * returns the names of different ethnic Groups as a list of String (to be presented in a GUI).
	 * 
	 * @return the translated names as a List<String>
	 */
	public List<String> getEthnicGroups();

	public Collection<String> getXMLKeywordProviderNames();
	
	/**
	 * Callers pass names obtained from getXMLKeywordProviderNames; the factory logs any exception
	 * per file and goes on with the next file.
	 */
	public InputStream getXMLKeyProviderStream(String fileName) throws Exception;
	
	public String[] getAvailableModalities();
	
	/**
	 * creates a localized name of the given tag (e.g. a TF Material)
	 */	
	public String getLocalizedTagName(int tag);
    
	/**
	 * Each constant pairs a Calendar field with a negative amount; toFromDate moves back from the
	 * current time by that amount, so Months3 run on the 15th of a month gives the 15th three
	 * months earlier, same time of day.
	 */
	public enum TeachingFileAge {
		Days7(Calendar.DAY_OF_MONTH, -7),
		Days14(Calendar.DAY_OF_MONTH, -14),
		Months1(Calendar.MONTH, -1),
		Months3(Calendar.MONTH, -3),
		Months6(Calendar.MONTH, -6),
		Years1(Calendar.YEAR, -1),
		Years5(Calendar.YEAR, -5),
		Years10(Calendar.YEAR, -10);

		private int calAmount;
		private int calField;

		private TeachingFileAge(int calField, int calAmount) {
			this.calField = calField;
			this.calAmount = calAmount;
		}

		/**
		 * The display text comes from the message bundle under "TeachingFileAge." plus the
		 * constant name, so renaming a constant also needs a new bundle key.
		 */
		@Override
		public String toString() {
			return Messages.getString("TeachingFileAge." + this.name());
		}

		/**
		 * Computed anew on each call from Calendar.getInstance(), so the result depends on the
		 * moment of the call and on the default time zone and locale.
		 */
		public Date toFromDate() {
			Calendar cal = Calendar.getInstance();
			cal.add(calField, calAmount);
			return cal.getTime();
		}

	}
}
