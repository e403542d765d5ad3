/*
 * Loads teaching-file settings from a configuration provider into fields, exposes them through
 * getters and setters, and writes them back on save. Nodes, properties and keyword mappings are
 * stored as XML strings under keys below a common root. Nodes and properties are parsed when the
 * object is built or init is called again, while keyword mappings are parsed only on first use.
 * Save writes the properties only when they are marked modified. It writes audit, ethnic-group,
 * node and keyword settings only when the provider's role string contains no slash, and otherwise
 * removes them. A static shared instance is tied to the runtime configuration provider, and any
 * other provider gets its own instance.
 */
package com.renvorio.pacs.impaxee.tce;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.FileServiceUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.dicom.lw.datainfo.AbstractDicomDataInfoNode;
import com.renvorio.pacs.data.export.tce.ITeachingFileConfig;
import com.renvorio.pacs.data.export.tce.TCEProviderFactory;
import com.renvorio.pacs.data.export.tce.TeachingFileProperty;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperties;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.Pattern;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.net.Connection;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every field below is filled by init from rootCp, so an instance shows the provider's values as
 * of construction or of the last init call, plus any edits made since.
 */
public class TeachingFileConfig implements ITeachingFileConfig {
	static final private ALogger log = ALogger.getLogger(TeachingFileConfig.class);

	/**
	 * Every key in this class is built from this prefix, so changing it moves where all
	 * teaching-file settings are read and stored.
	 */
	private static final String RootPath = "listtext.lta.teachingfile";
	
	/**
	 * Configured teaching-file nodes.
	 */
	private static final String NodePath = RootPath + ".nodesXML";
	
	/**
	 * Contains the properties which are defined on the teaching-file archive.
	 */
	public static final String PropertiesPath = RootPath + ".propertiesXML";
	/**
	 * Specifies whether a query should be automatically done when viewing a
	 * study.
	 */
	public static final String AutoQueryPath = RootPath + ".autoQuery";
	
	/**
	 * Specifies whether the age based filter is part of the Autoquery-feature or not.
	 */
	public static final String AutoQueryAgeEnabledPath = RootPath + ".autoQueryAgeEnabled";
	
	/**
	 * Specifies the range of the AutoQueryAge in which studies should be downloaded automatically.
	 */
	public static final String AutoQueryAgePath = RootPath + ".autoQueryAge";
	
	/**
	 * Specifies whether the current user should be automatically added
	 * as an author.
	 */
	public static final String CurrentUserAuthorPath = RootPath
			+ ".authorCurrentUser";

	/**
	 * Contains the keyword mapping for each property of the teaching-file
	 * properties.
	 * 
	 * @see #getKeywordProvider(TeachingFileProperty)
	 * @see #setKeywordProvider(TeachingFileProperty, IKeywordProvider)
	 */
	private static final String KeywordProvidersPath = RootPath + ".keywordProvidersXML";

	/**
	 * All of these audit keys are read by init, but save writes back only the enabled flag, host,
	 * protocol and port; the application name, the TLS flag and the cipher suites are never
	 * written here.
	 */
	private static final String AuditHostPath = RootPath + ".audit.syslog.host";
	private static final String AuditPortPath = RootPath + ".audit.syslog.port";
	private static final String AuditProtocolPath = RootPath + ".audit.syslog.protocol";
	private static final String AuditApplicationNamePath = RootPath + ".audit.syslog.applicationName";
	private static final String AuditEnabledPath = RootPath + ".audit.enabled";
	private static final String AuditTLSEnabledPath = RootPath + ".audit.tls.enabled";
	private static final String AuditTLSCipherSuitesPath = RootPath + ".audit.tls.cipherSuites";
	
	/**
	 * The ethnic groups are kept as one string with one entry per line; see toOptionString and
	 * fromOptionString.
	 */
	private static final String EthnicGroupsPath = RootPath + ".ethnicGroups";
	
	/**
	 * Shared instance for the runtime configuration.
	 */
	static private TeachingFileConfig runtimeInstance;

	/**
	 * Both the source and the target of every value, and its role decides which settings save
	 * persists.
	 */
	private IConfigurationProvider rootCp;
	/**
	 * A mutable list filled by readNodes; addTCENode and removeTCENode change it directly, and
	 * getTCENodes wraps this same list, so callers holding that view see later changes.
	 */
	private List<SimpleTeachingFileNode> nodes;
	private TeachingFileConfigProperties properties;
	private boolean isAutoQueryEnabled;
	private boolean isCurrentUserAuthor;
	private boolean isAutoQueryAgeEnabled;
	/**
	 * Parsed by TeachingFileAge.valueOf from the stored string and never written back by save.
	 */
	private TeachingFileAge autoQueryAge;

	private boolean auditEnabled;
	private String auditApplicationName;
	private String auditHost;
	private String auditProtocol;
	private int auditPort;
	private boolean isAuditTLSEnabled;
	/**
	 * Empty rather than null when no cipher suites are configured.
	 */
	private String[] tlsCipherSuites;

	/**
	 * Contains all keyword mappings for the teaching-file properties
	 */
	private Map<TeachingFileProperty<? extends Object>, KeywordProviderItem> keywordProviders;
	
	/**
	 * setEthnicGroups stores the caller's list itself, so later changes to that list show up here
	 * and are written on save.
	 */
	private List<String> ethnicGroups;
	
	/**
	 * Reads the runtime configuration and then registers itself as the shared instance, replacing
	 * any earlier one, so a second call changes what getRuntimeInstance returns.
	 */
	public TeachingFileConfig() {
		this(ConfigurationProviderFactory.getConfig());
		runtimeInstance = this;
	}

	/**
	 * Used for providers other than the runtime one and does not touch the shared instance.
	 */
	private TeachingFileConfig(IConfigurationProvider rootCp) {
		this.rootCp = rootCp;
		init();
	}
	
	/**
	 * The mappings are parsed once; init does not reset this map, so edits to it stay until save
	 * even if the other settings are reloaded.
	 */
	private void initKeywordProvider() {
		if (keywordProviders == null) {
			keywordProviders = readKeywordProviders(rootCp,KeywordProvidersPath);
		}
	}

	/**
	 * Gets a shared {@linkplain TeachingFileConfig} instance.
	 * 
	 * @return the shared TCE configuration
	 */
	public static TeachingFileConfig getRuntimeInstance() {
		// On the first call the public constructor runs, and it already assigns runtimeInstance
		// itself.
		if (runtimeInstance == null) {
			runtimeInstance = new TeachingFileConfig();
		}
		return runtimeInstance;
	}
	
	/**
	 * Reads the TCE configuration from a {@linkplain IConfigurationProvider}
	 * instance.
	 * 
	 * @param cp the configuration source
	 * @return the TCE configuration
	 */
	public static TeachingFileConfig createInstance(IConfigurationProvider cp) {
		// This is a reference comparison, so only the exact object from the factory maps to the
		// shared instance; any other provider gets a new, unshared instance that reads from it.
		if (cp == ConfigurationProviderFactory.getConfig()) {
			return getRuntimeInstance();
		}
		return new TeachingFileConfig(cp);
	}

	final public IConfigurationProvider getConfigProvider() {
		return rootCp;
	}

	public boolean isAutoQueryEnabled() {
		return isAutoQueryEnabled;
	}

	public boolean isAutoQueryAgeEnabled() {
		return isAutoQueryAgeEnabled;
	}

	public TeachingFileAge getAutoQueryAge() {
		return autoQueryAge;
	}

	public void setAutoQueryAge(TeachingFileAge age) {
		// A null age is ignored, so the previous value stays.
		if (age != null) {
			this.autoQueryAge = age;
		}
	}

	/**
	 * Builds a data-info node for each enabled node, named by the node's toString; a node that
	 * fails is logged and skipped, so the others are still returned.
	 */
	public List<AbstractDicomDataInfoNode> getSourceNodes() {
		List<AbstractDicomDataInfoNode> result = new ArrayList<AbstractDicomDataInfoNode>();
		for (SimpleTeachingFileNode el : nodes) {
			try {
				if (el.isEnabled()) {
					result.add((AbstractDicomDataInfoNode) (Object) DicomUtils.createDataInfoNode(el.toString(), el));
				}
			} catch (Exception e) {
				log.error("Could not create an appropriate source node", e);
			}
		}

		return result;
	}
	
	/**
	 * Gets the list of configured teaching-file nodes for the target-AEs.
	 * 
	 * @return buddy AEs
	 */
	public List<SimpleTeachingFileNode> getTCENodes() {
		return Collections.unmodifiableList(nodes);
	}
	
	/**
	 * Adds a new teaching-file destination AE.
	 * 
	 * @param node the buddy AE to add
	 */
	public void addTCENode(SimpleTeachingFileNode node) {
		nodes.add(node);
	}
	
	/**
	 * Removes a teaching-file destination AE.
	 * 
	 * @param node the buddy AE to remove
	 */
	public void removeTCENode(SimpleTeachingFileNode node) {
		nodes.remove(node);
	}

	/**
	 * Returns a new list of only the enabled nodes; the disabled ones stay configured but are left
	 * out.
	 */
	public List<IDicomNode> getTargetNodes() {
		List<IDicomNode> result = new ArrayList<IDicomNode>();
		for (SimpleTeachingFileNode el : nodes) {
			if (el.isEnabled())
				result.add(el);
		}
		return result;
	}

	public boolean isCurrentUserAuthor() {
		return isCurrentUserAuthor;
	}

	@Override
	public TeachingFileConfigProperties getProperties() {
		return properties;
	}

	public boolean isAuditingEnabled() {
		return auditEnabled;
	}

	public void setAuditingEnabled(boolean b) {
		auditEnabled = b;
	}

	public String getAuditHost() {
		return auditHost;
	}

	public int getAuditPort() {
		return auditPort;
	}

	public Connection.Protocol getAuditProtocol() {
		// The comparison ignores case, so "udp" gives SYSLOG_UDP, and any other text, "TCP"
		// included, gives SYSLOG_TLS.
		return auditProtocol.equalsIgnoreCase("UDP") ? Connection.Protocol.SYSLOG_UDP
				: Connection.Protocol.SYSLOG_TLS;
	}

	public String getAuditApplicationName() {
		return auditApplicationName;
	}

	public void setAuditHost(String auditHost) {
		// A null host is stored as an empty string, so save writes a string rather than null.
		if (auditHost == null) {
			auditHost = "";
		}
		this.auditHost = auditHost;
	}

	public void setAuditPort(int auditPort) {
		this.auditPort = auditPort;
	}

	public void setAuditProtocol(String auditProtocol) {
		// A null protocol falls back to "UDP", which getAuditProtocol maps to SYSLOG_UDP.
		if (auditProtocol == null) {
			auditProtocol = "UDP";
		}
		this.auditProtocol = auditProtocol;
	}

	public boolean isAuditTLSEnabled() {
		return isAuditTLSEnabled;
	}

	public String[] getTLSCipherSuites() {
		return tlsCipherSuites;
	}
	
	/**
	 * Finds the {@link IKeywordProvider} associated with a property.
	 * 
	 * @param p
	 *            the property
	 * @return the keyword provider or null
	 * @see #setKeywordProvider(TeachingFileProperty, IKeywordProvider)
	 */
	public IKeywordProvider getKeywordProvider(TeachingFileProperty<? extends Object> p) {
		// Loads the mappings if needed; a property with no mapping gives null.
		initKeywordProvider();
		KeywordProviderItem item = keywordProviders
				.get(p);
		return item != null ? item.getProvider() : null;
	}

	/**
	 * Tells whether only the values of the keyword provider associated with a
	 * property may be used.
	 * 
	 * @param p
	 *            the property
	 * @return true if exclusive, false if no provider is associated or
	 *         self entered values are allowed
	 */
	public boolean isKeywordProviderExclusive(TeachingFileProperty<? extends Object> p) {
		initKeywordProvider();
		KeywordProviderItem item = keywordProviders
				.get(p);
		// A property with no mapping counts as not exclusive.
		return item != null ? item.isExclusive() : false;
	}

	/**
	 * Associates a particular {@link IKeywordProvider} with a
	 * {@link TeachingFileProperty}. If a keyword provider is associated the
	 * user can pick values from the provided list when editing the teaching-
	 * file properties using a dialog.
	 * 
	 * @param p
	 *            the property
	 * @param prov
	 *            the keyword provider (or null to remove mapping)
	 */
	public void setKeywordProvider(TeachingFileProperty<? extends Object> p,
			IKeywordProvider prov) {
		initKeywordProvider();
		KeywordProviderItem item = keywordProviders
				.get(p);
		// Keeps the current exclusive flag of an existing mapping; a new mapping is exclusive by
		// default.
		setKeywordProvider(p, prov, item != null ? item.isExclusive() : true);
	}

	/**
	 * Associates a particular {@link IKeywordProvider} with a
	 * {@link TeachingFileProperty}. If a keyword provider is associated the
	 * user can pick values from the provided list when editing the teaching-
	 * file properties using a dialog.
	 * 
	 * @param p
	 *            the property to be used as key
	 * @param prov
	 *            the keyword provider (or null to remove mapping)
	 * @param exclusive
	 *            true if only the values provided by the keyword provider
	 *            should be used, false if a combination of both keywords
	 *            provided by the keyword provider and self entered values is
	 *            allowed
	 */
	public void setKeywordProvider(TeachingFileProperty<? extends Object> p,
			IKeywordProvider prov, boolean exclusive) {
		initKeywordProvider();
		KeywordProviderItem item = keywordProviders
				.get(p);
		IKeywordProvider keyprov = item != null ? item.getProvider() : null;
		// Providers are compared by reference; only a real change of provider resets the property
		// below, and passing the same provider just updates the flag.
		if (keyprov != prov) {
			if (prov == null) {
				// A null provider removes the mapping; the flag argument is then unused.
				keywordProviders.remove(p);
			} else if (item != null) {
				// setProvider may adjust the flag itself, but the explicit setExclusive right
				// after it wins.
				item.setProvider(prov);
				item.setExclusive(exclusive);
			} else {
				keywordProviders.put(p, new KeywordProviderItem(prov,exclusive));
			}

			// After any change of provider, the matching property is cleared and left out of both
			// export and query, so a value entered under the old provider is not carried over.
			TeachingFileConfigProperty prop = properties.find(p);
			if (prop != null) {
				prop.setUseInExport(false);
				prop.setUseInQuery(false);
				prop.getPropertyValue().setEmptyValue();
			}
		}else if (item != null) {
			// Same provider as before: only the flag changes; for a property with no mapping and a
			// null provider nothing happens.
			item.setExclusive(exclusive);
		}
	}

	public List<String> getEthnicGroups() {
		// A read-only view; use setEthnicGroups or setEthnicGroupsAsString to change the list.
		return Collections.unmodifiableList(ethnicGroups);
	}
	
	public String getEthnicGroupsAsString() {
		return toOptionString(ethnicGroups);
	}
	
	/**
	 * Parses text with one entry per line, for example "A\nB" becomes ["A", "B"].
	 */
	public void setEthnicGroupsAsString(String opt) {
		ethnicGroups = fromOptionString(opt);
	}
	
	
	public void setEthnicGroups(List<String> options) {
		ethnicGroups = options;
	}

	/**
	 * Resets/deletes the TCE property configuration of this role.
	 */
	public void resetPropertiesToRole() {
		// Deletes this role's stored properties, saves all configuration and refreshes the cached
		// key before re-reading, so the new in-memory properties come from the refreshed provider
		// and any unsaved property edits are lost.
		if(rootCp.exists(PropertiesPath)) {
			rootCp.removeValue(PropertiesPath);
		}
		rootCp.storeAllConfiguration();
		rootCp.updateCache(PropertiesPath);
		properties = readProperties(rootCp, PropertiesPath);
	}
	
	/**
	 * Saves the configuration. Audit, ethnic group, node and keyword settings
	 * are only stored for enterprise roles; for other roles they are removed.
	 */
	public void save() {
		// Properties are written only when modified; the write logs and swallows its own failures
		// and resets the flag only when it succeeds, so failed changes are retried on the next save.
		if(properties.isModified()) {
			writeProperties(properties, rootCp, PropertiesPath);
		}
		
		// A role with no slash, such as "admin", counts as enterprise; a role such as "admin/x",
		// or no role at all, does not.
		String role = rootCp.getRole();
		boolean isEnterpriseRole = role != null
				&& role.indexOf('/') < 0;
		if (isEnterpriseRole) {
			rootCp.setBoolean(AuditEnabledPath, auditEnabled);
			rootCp.setString(AuditHostPath, auditHost);
			rootCp.setString(AuditProtocolPath, auditProtocol);
			// The int port widens to the long that the provider stores; init narrows it back.
			rootCp.setLong(AuditPortPath,auditPort);
			
			// An empty list is written as an empty string, which fromOptionString reads back as an
			// empty list.
			rootCp.setString(EthnicGroupsPath, toOptionString(ethnicGroups));
			
			// writeNodes repeats the role check on its own, so it can also be called outside this
			// branch.
			writeNodes(rootCp, NodePath);
			// A null map means the mappings were never loaded, so the stored ones are left as they
			// are instead of being overwritten.
			if (keywordProviders != null) {
				writeKeywordProviders(keywordProviders,rootCp,KeywordProvidersPath);
			}
		} else {
			// Each removal is guarded by exists; unlike resetPropertiesToRole, save does not call
			// storeAllConfiguration itself.
			if(rootCp.exists(AuditEnabledPath)) {
				rootCp.removeValue(AuditEnabledPath);
			}
			if(rootCp.exists(AuditHostPath)) {
				rootCp.removeValue(AuditHostPath);
			}
			if(rootCp.exists(AuditProtocolPath)) {
				rootCp.removeValue(AuditProtocolPath);
			}
			if(rootCp.exists(AuditPortPath)) {
				rootCp.removeValue(AuditPortPath);
			}

			if(rootCp.exists(EthnicGroupsPath)) {
				rootCp.removeValue(EthnicGroupsPath);
			}
			
			if(rootCp.exists(NodePath)) {
				rootCp.removeValue(NodePath);
			}
			if(rootCp.exists(KeywordProvidersPath)) {
				rootCp.removeValue(KeywordProvidersPath);
			}
		}
	}

	/**
	 * Public so that settings can be reloaded; a reload replaces the nodes and properties and
	 * drops unsaved edits to them, but leaves the keyword mappings alone.
	 */
	public void init() {
		nodes = readNodes(rootCp, NodePath);
		properties = readProperties(rootCp, PropertiesPath);

		ethnicGroups = fromOptionString(rootCp.getString(EthnicGroupsPath));
		isAutoQueryEnabled = rootCp.getBoolean(AutoQueryPath);
		isCurrentUserAuthor = rootCp.getBoolean(CurrentUserAuthorPath);
		isAutoQueryAgeEnabled = rootCp.getBoolean(AutoQueryAgeEnabledPath);
		autoQueryAge = TeachingFileAge.valueOf(rootCp
				.getString(AutoQueryAgePath));
		auditApplicationName = rootCp.getString(AuditApplicationNamePath);
		auditHost = rootCp.getString(AuditHostPath);
		auditProtocol = rootCp.getString(AuditProtocolPath);
		// The port is stored as a long and narrowed to int here.
		auditPort = (int) rootCp.getLong(AuditPortPath);
		auditEnabled = rootCp.getBoolean(AuditEnabledPath);
		isAuditTLSEnabled = rootCp.getBoolean(AuditTLSEnabledPath);
		tlsCipherSuites = validateTLSCipherSuitesFromConfig(rootCp.getString(AuditTLSCipherSuitesPath));
	}
	
	private static String[] validateTLSCipherSuitesFromConfig(String tlsCipherSuites) {
		// A null or empty value gives an empty array; any other value is split with Pattern.COMMA.
		if (tlsCipherSuites == null || tlsCipherSuites.isEmpty()) {
			return new String[0];
		}
		return Pattern.COMMA.split(tlsCipherSuites);
	}
	
	/**
	 * Expects "node" elements whose "type" attribute is IMPAXEE in any case; other types are
	 * logged at debug level and skipped. A node that fails to parse is logged and left out, a
	 * document that fails as a whole gives an empty list, and a missing key gives an empty list
	 * too.
	 */
	private static List<SimpleTeachingFileNode> readNodes(IConfigurationProvider rootConfig, String key) {
		final List<SimpleTeachingFileNode> nodes = new ArrayList<SimpleTeachingFileNode>();
		if (rootConfig.exists(key)) {
			try {
				Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(rootConfig,key);
				NodeList list = doc.getElementsByTagName("node");
				for (int i = 0; i < list.getLength(); ++i) {
					try {
						NamedNodeMap attrs = list.item(i).getAttributes();
						String type = attrs.getNamedItem("type").getTextContent();
						if(!type.equalsIgnoreCase("IMPAXEE")) {
							log.debug("Unknown TCE Archive type:"+type);
							continue;
						}
						
						// The node's settings come from its first child, which toXML writes as the
						// attrs element with no whitespace in front of it.
						nodes.add(create(list.item(i).getFirstChild()));
					} catch (Exception e) {
						log.error("Creating teaching-file node failed!", e);
					}
				}
			} catch (Exception e) {
				log.error("Reading teaching-file nodes from configuration failed!",e);
			}
		}
		return nodes;
	}

	/**
	 * Reads back the attributes written by toXML. A missing host, called AET or calling AET gives
	 * null, and a missing port gives -1. The name is read only when an id attribute is present,
	 * and toXML always writes id="1".
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "Null pointer infeasible at that point")
	private static SimpleTeachingFileNode create(Node node) {
		NamedNodeMap attrs = node.getAttributes();

		String name =attrs.getNamedItem("id") != null ? attrs.getNamedItem(
				"name").getTextContent()
				: null;
		String host = attrs.getNamedItem("host") != null ? attrs.getNamedItem(
				"host").getTextContent()
				: null;
		int port = attrs.getNamedItem("port") != null ? Integer
				.valueOf(attrs.getNamedItem("port").getTextContent()) : -1;
		String calledAET = attrs.getNamedItem("called-aet") != null ? attrs
				.getNamedItem("called-aet").getTextContent() : null;
		String callingAET = attrs.getNamedItem("calling-aet") != null ? attrs
				.getNamedItem("calling-aet").getTextContent() : null;
		boolean enabled = attrs.getNamedItem("enabled") != null ? Boolean
				.valueOf(attrs.getNamedItem("enabled").getTextContent()) : null;

		return new SimpleTeachingFileNode(name, host, port, calledAET,
				callingAET, enabled);
	}

	/**
	 * Builds each "property" element with TeachingFileConfigProperty.create and skips failures
	 * with a warning. A document that fails as a whole is logged without its stack trace. The
	 * result is never null; it is an empty set when nothing could be read.
	 */
	private TeachingFileConfigProperties readProperties(IConfigurationProvider cp, String key) {
		List<TeachingFileConfigProperty> list = new ArrayList<TeachingFileConfigProperty>();
		if(cp.exists(key)) {
			try {
				Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(cp,key);
				NodeList nodeList = doc.getElementsByTagName("property");
				if (nodeList != null) {
					for (int i = 0; i < nodeList.getLength(); ++i) {
						try {
							list.add(TeachingFileConfigProperty.create(nodeList.item(i)));
						} catch (Exception e) {
							log.warn("Can't read property value! Skipped...",e);
						}
					}
				}
			} catch (Exception e) {
				log.error("Can't read property values for config key '"+key+"'");
			}
		}
		return new TeachingFileConfigProperties(list);
	}

	/**
	 * Resolves each "keyword-mapping" element by its property name through
	 * TeachingFileProperty.valueOf, and its provider id through TCEProviderFactory. A mapping is
	 * kept only when both resolve to non-null values, and it is exclusive unless an "exclusive"
	 * attribute says otherwise. A failing entry is logged and skipped.
	 */
	private Map<TeachingFileProperty<? extends Object>, KeywordProviderItem> readKeywordProviders(
			IConfigurationProvider rootConfig, String key) {
		final Map<TeachingFileProperty<? extends Object>, KeywordProviderItem> providers 
			= new HashMap<TeachingFileProperty<? extends Object>, KeywordProviderItem>();
		if(rootConfig.exists(key)) {
			try {
				Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(rootConfig,key);
				NodeList nodeList = doc.getElementsByTagName("keyword-mapping");
				if (nodeList != null) {
					for (int i = 0; i < nodeList.getLength(); ++i) {
						try {
							Node node = nodeList.item(i);
							NamedNodeMap attrs = node.getAttributes();
							TeachingFileProperty<? extends Object> p 
								= TeachingFileProperty.valueOf(attrs.getNamedItem("property-name").getTextContent());
							IKeywordProvider prov = TCEProviderFactory.getInstance().getKeywordProvider(attrs.getNamedItem("keyword-provider").getTextContent());
							if (p != null && prov != null) {
								boolean exclusive = attrs.getNamedItem("exclusive") != null ? Boolean.valueOf(attrs.getNamedItem("exclusive").getNodeValue()) : true;
								providers.put(p, new KeywordProviderItem(prov,exclusive));
							}
						}catch(Exception e) {
							log.error("Can't create/initialize keyword provider!",e);
						}
					}
				}
			} catch (Exception e) {
				log.error("Can't initiate keyword provider mapping!",e);
			}
		}
		return providers;
	}
	
	/**
	 * Writes, for example, <nodes><node type="IMPAXEE"><attrs .../></node></nodes>; the outer type
	 * is the one readNodes checks, and an empty node list still writes the empty root.
	 */
	private void writeNodes(IConfigurationProvider cp, String key) {
		try {
			String role = cp.getRole();
			boolean isEnterpriseRole = role != null
					&& role.indexOf('/') < 0;
			if(!isEnterpriseRole) {
				if (cp.exists(key)) {
					cp.removeValue(key);
				}
			}else {
				StringBuilder sbuilder = new StringBuilder();
				sbuilder.append("<nodes>");
				for(SimpleTeachingFileNode node : nodes) {
					sbuilder.append("<node type=\"IMPAXEE\">");
					sbuilder.append(toXML(node));
					sbuilder.append("</node>");
				}
				sbuilder.append("</nodes>");
				
				ConfigUtilities.saveToConfigAsXML_UTF16(cp, key, sbuilder.toString());
			}
		} catch (Exception e) {
			log.error("Saving teaching-file nodes to configuration failed!", e);
		}
	}

	/**
	 * Always writes id="1" and takes the name from the node's toString, escaping text for XML 1.0.
	 * The calling AET is left out when null or empty, so readNodes reads it back as null.
	 * ihetceCompatibility is written but not read by create.
	 */
	private String toXML(SimpleTeachingFileNode node) {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("<attrs");
		sbuilder.append(" type=\"IMPAXEE\"");
		sbuilder.append(" id=\"1\"");
		sbuilder.append(" name=\"" + StringEscapeUtils.escapeXml10(node.toString()) + "\"");
		sbuilder.append(" host=\"" + StringEscapeUtils.escapeXml10(node.getHost()) + "\"");
		sbuilder.append(" port=\"" + node.getPort() + "\"");
		sbuilder.append(" called-aet=\"" + StringEscapeUtils.escapeXml10(node.getCalledAET()) + "\"");
		if (node.getCallingAET() != null && !node.getCallingAET().isEmpty()) {
			sbuilder.append(" calling-aet=\"" + StringEscapeUtils.escapeXml10(node.getCallingAET()) + "\"");
		}
		sbuilder.append(" enabled=\"" + node.isEnabled() + "\"");
		sbuilder.append(" ihetceCompatibility=\"true\"");
		sbuilder.append("/>");
		
		return sbuilder.toString();
	}

	/**
	 * The modified flag is reset only after a successful save, so a failed write is tried again on
	 * the next save.
	 */
	private void writeProperties(TeachingFileConfigProperties props, IConfigurationProvider rootConfig, String key) {
		try {
			ConfigUtilities.saveToConfigAsXML_UTF16(rootConfig,key, props.toXML());
			props.resetModified();
		} catch (Exception e) {
			log.error("Saving properties failed for config key '"+key+"'", e);
		}
	}
	
	/**
	 * Writes, for example, <keyword-mappings><keyword-mapping property-name="P"
	 * keyword-provider="id" exclusive="true"/></keyword-mappings>. An empty map still writes the
	 * empty root element, which replaces any stored mappings.
	 */
	private void writeKeywordProviders(Map<TeachingFileProperty<? extends Object>,KeywordProviderItem> map,IConfigurationProvider cp, String key) {
		try {
			String role = cp.getRole();
			boolean isEnterpriseRole = role != null
					&& role.indexOf('/') < 0;
			if(!isEnterpriseRole) {
				if (cp.exists(key)) {
					cp.removeValue(key);
				}
			}else {
				StringBuilder sbuilder = new StringBuilder();
				sbuilder.append("<keyword-mappings>");
				if (map != null && !map.isEmpty()) {
					for(Map.Entry<TeachingFileProperty<? extends Object>,KeywordProviderItem> me : map.entrySet()) {
						sbuilder.append("<keyword-mapping");
						sbuilder.append(" property-name=\""+me.getKey().name()+ "\"");
						sbuilder.append(" keyword-provider=\""+me.getValue().getProvider().getId() + "\"");
						sbuilder.append(" exclusive=\""+Boolean.toString(me.getValue().isExclusive()) + "\"");
						sbuilder.append("/>");
					}
				}
				sbuilder.append("</keyword-mappings>");
				ConfigUtilities.saveToConfigAsXML_UTF16(cp, key, sbuilder.toString());
			}
		} catch (Exception e) {
			log.error("Saving keyword-mappings to configuration failed!",e);
		}
	}
	
	/**
	 * A blank or null string gives an empty list. Only the whole string is trimmed before
	 * splitting on newlines, so " A\nB \n" becomes "A\nB" and then ["A", "B"], while spaces inside
	 * the string stay.
	 */
	private static List<String> fromOptionString(String s) {
		List<String> options = new ArrayList<String>();
		if (StringUtils.isNotBlank(s)) {
			options.addAll(Arrays.asList(s.trim().split("\n")));
		}
		return options;
	}
	
	/**
	 * Joins the entries with newlines, with no trailing one; a null or empty list gives "".
	 */
	private static String toOptionString(List<String> options) {
		StringBuilder s = new StringBuilder();
		if (options != null && !options.isEmpty()) {
			s.append(options.get(0));
			for (int i = 1; i < options.size(); ++i) {
				s.append("\n").append(options.get(i));
			}
		}
		return s.toString();
	}
	
	/**
	 * Pairs a provider with its exclusive flag; one item is held per mapped property.
	 */
	private static class KeywordProviderItem {
		private IKeywordProvider prov;
		private boolean exclusive;
		
		public KeywordProviderItem(IKeywordProvider prov,boolean exclusive) {
			this.prov = prov;
			this.exclusive = exclusive;
		}
		
		public IKeywordProvider getProvider() {
			return prov;
		}
		
		public boolean isExclusive() {
			return exclusive;
		}
		
		/**
		 * Going from no provider to a provider makes the item exclusive, and going from a provider
		 * to none makes it not exclusive; replacing one provider with another keeps the flag.
		 */
		public void setProvider(IKeywordProvider prov) {
			if (this.prov == null && prov != null) {
				exclusive = true;
			} else if (this.prov != null && prov == null) {
				exclusive = false;
			}
			this.prov = prov;
		}
		
		public void setExclusive(boolean exclusive) {
			this.exclusive = exclusive;
		}
	}
	
	/**
	 * Lists the coding-system files whose names end in ".xml". The CD viewer product, or any
	 * failure, gives an empty list.
	 */
	public Collection<String> getXMLKeywordProviderNames() {
		try {
			if(!Product.isCDViewer()) {
				return CodingSystemsFileServiceUtil.getInstance().getCodingSystemFileNames(".*\\.xml");
			}
		} catch (Exception e) {
			log.error("Could not retrieve XML catalogs",e);
		}
		return Collections.emptyList();
	}
	
	public InputStream getXMLKeyProviderStream(String name) throws Exception {
		return CodingSystemsFileServiceUtil.getInstance().getCodingSystemFile(name);
	}
	
	/**
	 * A lazily created, synchronized single instance on the "coding-systems" file service; its
	 * helpers pass null as the first argument of the inherited lookups.
	 */
	private static class CodingSystemsFileServiceUtil extends FileServiceUtil {
		private static CodingSystemsFileServiceUtil instance;
		private CodingSystemsFileServiceUtil() {
			super("coding-systems");
		}

		public static synchronized CodingSystemsFileServiceUtil getInstance() {
			if (instance == null) {
				instance = new CodingSystemsFileServiceUtil();
			}
			return instance;
		}
		
		public Collection<String> getCodingSystemFileNames(String filePattern) throws Exception {
			return this.getFileNames(null, filePattern);
		}
		
		public InputStream getCodingSystemFile(String fileName) throws Exception {
			return this.getDataStream(null, fileName);
		}
	}
	
    /**
     * Gets the DICOM codes of all non-retired modalities.
     * 
     * @return the modality codes
     */
    public String[] getAvailableModalities() {
    	// The codes follow the order of Modality.valuesNonRetired.
    	List<String> result = new ArrayList<String>();
    	for(Modality mod : Modality.valuesNonRetired()) {
    		result.add(mod.dicom());
    	}
    	return result.toArray(new String[result.size()]);
    }


    /**
     * Gets a human-readable tag name for the specified tagId.
     * 
     * @param tagId The DicomTag id.
     * @return The human-readable tag name.
     */
    public String getLocalizedTagName(int tagId) {
        // Looks the tag up in the dictionary for the current locale.
        return DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(tagId);
    }
}
