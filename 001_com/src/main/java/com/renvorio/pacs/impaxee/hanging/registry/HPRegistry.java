package com.renvorio.pacs.impaxee.hanging.registry;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.AbstractRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.hanging.impl.DefaultHangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.DefaultHangingProtocolType;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedRole;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.utils.Checksumm;
import com.renvorio.pacs.impaxee.utils.StorageStamp;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Singleton registry of hanging protocols loaded from configuration. The list position of each
 * protocol is its priority, and a cached list of active protocols for the current role is dropped
 * whenever the list changes.
 */
public class HPRegistry extends AbstractRegistry<HangingProtocol> {

	private static final ALogger log = ALogger.getLogger(HPRegistry.class);

	/**
	 * Sort the hanging protocols by priority ascending. HPs with missing priority value are the last in list.
	 */
	private static class PriorityComparator implements Comparator<IHangingProtocolDefinition> {
		/**
		 * Null protocols and protocols without a priority sort after all prioritised ones. For
		 * example, priorities 2, null, 0 sort as 0, 2, null.
		 */
		@Override
		public int compare(IHangingProtocolDefinition hp1, IHangingProtocolDefinition hp2) {
			if ((hp1 == null || hp1.getPriority() == null)) {
				if (hp2 == null || hp2.getPriority() == null) {
					return 0;
				} else {
					return 1;
				}
			}

			if (hp2 == null || hp2.getPriority() == null) {
				return -1;
			}

			return hp1.getPriority().compareTo(hp2.getPriority());
		}
	}

	private DefaultHangingProtocol defaultHangingProtocol = null;

	/**
	 * Built eagerly, so the constructor's configuration load runs when the class is first used.
	 */
	private static HPRegistry instance = new HPRegistry();

	private boolean hpCouldBeEdited = false;

	/**
	 * To modify the active state of HP's outside of HPEditor dialog, the HPRegistry keeps a state of HP's where it can be edited.
	 * Under normal condition we cannot store the HP in the hospital config => it stays there only in memory and is forgotten when the application is shutdown.
	 */
	public void couldBeEdited() {
		hpCouldBeEdited = true;
	}

	public static HPRegistry getInstance() {
		return instance;
	}

	private List<HangingProtocol> currentActiveHP = null;

	private HPRegistry() {
		super(null);
		loadFromConfig();
	}

	public void addHangingProtocol(HangingProtocol hangingProtocol) {
		// Clear the cached active list first, because adding a protocol changes the set the cache
		// was built from.
		currentActiveHP = null;

		// store added hanging protocol always at the end
		int pos = this.addElement(hangingProtocol);
		// Renumber priorities from the insertion position onward, so each protocol's priority
		// equals its index.
		setPriority(pos);
	}

	@Override
	protected int addElementInternal(int pos, HangingProtocol obj) {
		currentActiveHP = null;
		pos = super.addElementInternal(pos, obj);
		// Renumbers from 0 rather than from pos, so every index shifts. For example, inserting at
		// 1 into a list of three gives priorities 0..3.
		setPriority(0);
		return pos;
	}

	@Override
	public void addAll(Collection<HangingProtocol> objs) {

		currentActiveHP = null;
		super.addAll(objs);
		setPriority(0);
	}

	@Override
	public boolean removeElement(HangingProtocol item) {
		currentActiveHP = null;

		return super.removeElement(item);
	}

	@Override
	protected HangingProtocol removeElementAtInternal(int index) {
		currentActiveHP = null;
		return super.removeElementAtInternal(index);
	}

	public void deleteHangingProtocol(HangingProtocol hangingProtocol) {
		this.removeElement(hangingProtocol);
	}

	@Override
	protected void fireListChanged() {
		super.fireListChanged();

		currentActiveHP = null;
	}

	/**
	 * Lazily built and cached. It is rebuilt only after some mutation or resetCurrentActiveHPs
	 * sets the cache to null. The role is read only when the cache is rebuilt, so a role change
	 * needs a reset.
	 */
	public synchronized List<HangingProtocol> getActiveHangingProtocolsForCurrentRole() {
		// Check if the current list is still valid
		if (currentActiveHP == null) {
			// list is invalid => create a new one
			currentActiveHP = Collections.unmodifiableList(
					getActiveHangingProtocolsForRole(
							URLProviderFactory.getProvider().getLoginInformation().getRole()));
		}
		// Return the current list (which is valid)
		return currentActiveHP;
	}


	/**
	 * Read through all hpList and validate if we can show the hp to the role
	 *
	 */
	private List<HangingProtocol> getActiveHangingProtocolsForRole(String rolePath) {
		// A null or empty role sees every active protocol. Otherwise the role entry whose name is
		// the longest prefix of the role path decides. An exact name match wins at once, and with
		// no matching entry the protocol is hidden.
		List<HangingProtocol> result = new ArrayList<>();
		for (HangingProtocol hp : getAll()) {
			int lengthOfPrefix = 0;
			int lengthOfLargestPrefix = 0;
			boolean isForbidden = true;
			if (!hp.getActive())
				continue;
			// check if the hp is available for this role
			if (rolePath == null || rolePath.length() == 0) {
				// virtual role 'Default' - Display all hangings
				result.add(hp);
				continue;
			}

			// For example, with role path "A/B/C", the entries "A" (allowed) and "A/B" (forbidden)
			// resolve to forbidden, because "A/B" is longer.
			for (ReferencedRole referencedRole : hp.getHangingAccessAuthorization().roles()) {
				if (rolePath.startsWith(referencedRole.getName())) {
					lengthOfPrefix = referencedRole.getName().length();
					// An exact match beats any prefix, so stop searching.
					if( rolePath.length()==lengthOfPrefix)
					{
						isForbidden = referencedRole.getForbidden();
						break;
					}
					if (lengthOfPrefix > lengthOfLargestPrefix) {
						// We found a more specific match, use it and disregard the inherited ones
						lengthOfLargestPrefix = lengthOfPrefix;
						isForbidden = referencedRole.getForbidden();
					}
				}
			}
			if (!isForbidden) {
				result.add(hp);
			}
		}
		return result;

	}

	public void importHangingProtocol(HangingProtocol hangingProtocol) {
		// Rename before adding so an import never collides with an existing protocol name.
		hangingProtocol.setName(createUniqueName(hangingProtocol.getName()));
		this.addHangingProtocol(hangingProtocol);
	}

	private void loadFromConfig() {
		// Clears previous entries and stamps so a reload does not leave duplicates or stale
		// checksums behind.
		removeAll();
		storageStamps.clear();

		IConfigurationList configList = Config.impaxee.jvision.HANGMAN.hangingProtocols.getList();
		XmlLoader xmlLoader = new XmlLoader();

		List<HangingProtocol> tempList = new ArrayList<>();
		boolean serverConfig = ConfigurationProviderFactory.getConfig().isSupportingRoles();

		for (Map.Entry<String, IConfigurationProvider> entry : configList.getChildrenItems().entrySet() ) {
			IConfigurationProvider cp = entry.getValue();
			// Entries without content are skipped silently. Parse failures are logged and skipped,
			// so one bad entry does not stop the others loading.
			if (!cp.exists("content")) {
				continue;
			}

			String xml = cp.getText("content");

			try {
				HangingProtocol newHangingProtocol = (HangingProtocol) xmlLoader.load( xml, HangingProtocol.class);

				if(	newHangingProtocol != null) {
					// Records the config key and a checksum of the raw XML for each protocol,
					// keyed by that protocol object.
					storageStamps.put(newHangingProtocol, new StorageStamp( entry.getKey(), Checksumm.getChecksumm(xml)));
					tempList.add(newHangingProtocol);
					if( serverConfig) {
						// When the configuration supports roles, enterprise role entries are
						// forced to non-inherited state.
						newHangingProtocol.getHangingAccessAuthorization().forceNonInheritedStateForEnterpriseRoles();
					}
				} else {
					log.error("Cannot parse hanging protocol: " + xml);
				}
			} catch (MarshalException e) {
				log.error("Cannot parse hanging protocol: " + xml, e);
			}
		}

		// Be sure list contains HP in correct order!
		Collections.sort(tempList, new PriorityComparator());

		// Finally adding all to the registry
		this.addAll(tempList);
	}

	public void save() {
		// Protocols are written back only after couldBeEdited has been called. Otherwise edits
		// stay in memory.
		if( hpCouldBeEdited) {
			writeToConfig(Config.impaxee.jvision.HANGMAN.hangingProtocols.getKey());
		}

		XmlSaver xmlSaver = new XmlSaver(getDefaultHangingProtocol());

		try {
			String defHP = xmlSaver.toXmlString();

			// The enterprise entry is written only when the serialised default protocol differs
			// from the configured text.
			if( !Config.impaxee.jvision.HANGMAN.defaultHangingProtocol.get().equals(defHP)) {
				IConfigurationProvider cpEnterprise = ConfigUtils.getEnterpriseLevelConfiguration();
				// lookup call before writing, result unused
				cpEnterprise.exists("xyz");
				cpEnterprise.setText(Config.impaxee.jvision.HANGMAN.defaultHangingProtocol.getKey(), defHP);
			}
		} catch (Exception e) {
			log.error("Cannot save default HP to config...", e);
		}
	}


	/**
	 * Set the priority property starting with 0-based startPos of the found hpList list. All hanging protocols created later
	 * will be appended at the end and therefore will have the highest priority
	 */
	private void setPriority(int startPos){
		for (int i=startPos; i<getSize(); ++i ) {
			HangingProtocol hangingProtocol = getElementAt(i);
			hangingProtocol.setPriority(i);
		}
	}

	public DefaultHangingProtocol getDefaultHangingProtocol() {
		// Built once on first request and kept for later calls.
		if (defaultHangingProtocol == null) {
			defaultHangingProtocol = createDefaultHangingProtocol();
		}

		return defaultHangingProtocol;
	}

	private DefaultHangingProtocol createDefaultHangingProtocol() {
		XmlLoader xmlLoader = new XmlLoader();
		DefaultHangingProtocol newHangingProtocol = null;

		String xml = Config.impaxee.jvision.HANGMAN.defaultHangingProtocol.get();

		try {
			newHangingProtocol = (DefaultHangingProtocol) xmlLoader.load(xml, DefaultHangingProtocol.class);

			if(	newHangingProtocol == null) {
				log.error("Cannot parse default hanging protocol: " + xml);
				newHangingProtocol = createEmptyHangingProtocol();
			}
			// A saved BLANK protocol has no hanging definition (checkAndCorrectHP drops it)
			if (newHangingProtocol.getHangingDefinition() == null) {
				newHangingProtocol.setHangingDefinition(new HangingDefinition());
			}
			// Makes sure at least one snapshot named "1" exists and the type defaults to BLANK
			// before checkAndCorrectHP runs.
			if (newHangingProtocol.getHangingDefinition().snapshots().length == 0) {
				log.info("Found no snapshot in default hanging... add a new");
				newHangingProtocol.getHangingDefinition().addSnapshot(new Snapshot("1"));
			}
			if (newHangingProtocol.getType() == null) {
				log.info("Found missing type");
				newHangingProtocol.setType(DefaultHangingProtocolType.BLANK);
			}
			newHangingProtocol.checkAndCorrectHP();
		} catch (MarshalException e) {
			log.error("Cannot parse default hanging protocol: " + xml, e);
			// Any parse exception falls back to an empty protocol, so this method does not return
			// null on that path.
			newHangingProtocol = createEmptyHangingProtocol();
		}

		return newHangingProtocol;
	}

	public static DefaultHangingProtocol createEmptyHangingProtocol() {
		DefaultHangingProtocol newHangingProtocol = new DefaultHangingProtocol();

		newHangingProtocol.setCreatedBy("Example Imaging GmbH");
		newHangingProtocol.setLastModifiedBy("Example Imaging GmbH");
		// A new protocol has no hanging definition: the one set here starts without snapshots.
		newHangingProtocol.setHangingDefinition(new HangingDefinition());

		return newHangingProtocol;
	}

	public static DefaultHangingProtocol createDefaultOrderHanging() {
		DefaultHangingProtocol newHangingProtocol = HPRegistry.createEmptyHangingProtocol();
		Snapshot snapshot = new Snapshot();
		snapshot.setLayout(null);

		snapshot.setOrderHanging(new OrderHanging());

		newHangingProtocol.getHangingDefinition().addSnapshot(snapshot);

		return newHangingProtocol;
	}

	public synchronized void resetCurrentActiveHPs() {
		currentActiveHP = null;
	}
}
