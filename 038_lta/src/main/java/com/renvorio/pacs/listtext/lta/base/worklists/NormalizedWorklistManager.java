/*
 * Keeps the process-wide state of the list area's worklists: which worklist is opened, whether it
 * is expanded, whether the search worklist is shown, and which worklist items are selected. State
 * changes go through setters that compare against the current value, persist the whole state as
 * XML in the configuration, restart background refresh tasks and then notify registered listeners.
 * An event handler feeds open, refresh, study-status and selection events into the same state. On
 * first access, init() restores saved settings, falling back to older configuration layouts, and
 * installs selection listeners that open a stored worklist once it becomes selected.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.listtext.lta.util.WeakListenerSupport;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.dcm4che3.data.VR;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class NormalizedWorklistManager {
	/**
	 * Callbacks run synchronously on the thread that changed the state; searchWorklistChanged
	 * receives null when the search worklist is hidden or not found.
	 */
	public static interface INormalizedWorklistManagerListener {
		void searchWorklistChanged(INormalizedWorklist worklist);
		void openedWorklistChanged(INormalizedWorklist worklist, boolean expanded);
	}
	
	private static final ALogger log = ALogger.getLogger(NormalizedWorklistManager.class);
	
	/**
	 * Root key for persisted settings: '.worklists' holds the opened-worklist XML and
	 * '.searchVisible' holds the search flag.
	 */
	private static final String CONFIG_PATH = "listtext.lta.listarea.openedWorklists";
	
	private static NormalizedWorklistManager instance;

	/**
	 * Lazily created singleton; persisted state is loaded once the instance is set, which may start refresh tasks.
	 */
	public static synchronized NormalizedWorklistManager getInstance() {
		if (instance == null) {
			// Assigned before init() so that handlers installed during init, which call
			// getInstance() again on the same thread, get this instance instead of creating a
			// second one; the monitor is reentrant.
			instance = new NormalizedWorklistManager();
			instance.init();
		}
		
		return instance;
	}
	
	
	/**
	 * Compared by identity in setOpenedWorklist; null means nothing is open, and
	 * isOpenedWorklistExpanded then reports false whatever openedWorklistExpanded holds.
	 */
	private INormalizedWorklist openedWorklist;
	private boolean openedWorklistExpanded;
	private boolean searchVisible;
	
	private WeakListenerSupport<INormalizedWorklistManagerListener> listenerSupport = new WeakListenerSupport<>();

	/**
	 * Refilled in place by the selection-change event; getSelectedItems hands out a read-only view
	 * that reflects later refills.
	 */
	private List<INormalizedWorklistItem> selectedItems;
	
	private NormalizedWorklistManager() {	
		selectedItems = new ArrayList<>(8);
		// listen to UWL item selection ...
		EventEngineFactory.getInstance().register(
				EventEngineFactory.getInstance().createListenerProvider(new OpenedWorklistEventHandler()), "lta.listarea.ui");
		
		// init() runs from getInstance() after the event listener is registered, so events may
		// arrive while settings are still loading.
	}

	/**
	 * True as soon as one provider is available and not of a search type; search providers are
	 * checked by isSearchAvailable instead.
	 */
	public boolean isWorklistAvailable() {
		for (INormalizedWorklistProvider provider : NormalizedWorklistProviderFactory.get().getProviders()) {
			if (provider.isAvailable() && ! provider.getType().isSearchType()) {
				return true;
			}
		}

		return false;
	}
	
	public boolean isSearchAvailable() {
		return findSearchWorklist() != null;
	}
	
	public boolean isSearchVisible() {
		return searchVisible;
	}

	public void setSearchVisible(boolean visible) {
		if (searchVisible != visible) {
			this.searchVisible = visible;
			save();
			// Listeners receive the search worklist when it was just shown, or null when hidden,
			// because getSearchWorklist returns null while searchVisible is false.
			fireSearchWorklistChanged(getSearchWorklist());
		}
	}

	public INormalizedWorklist getSearchWorklist() {
		if (searchVisible) {
			return findSearchWorklist();
		}
		
		return null;
	}
	
	public INormalizedWorklist getOpenedWorklist() {
		return openedWorklist;
	}

	public INormalizedWorklistProvider.IWorklistType getOpenedWorklistType() {
		return (openedWorklist != null) ? openedWorklist.getBundle().getProvider().getType() : null;
	}

	public INormalizedWorklistBundle getOpenedWorklistBundle() {
		return (openedWorklist != null) ? openedWorklist.getBundle() : null;
	}

	/**
	 * Takes the first worklist the provider's selection model reports as selected for the bundle;
	 * yields null for a null bundle, a provider without a selection model, or an empty selection,
	 * which setOpenedWorklist treats as closing.
	 */
	private static INormalizedWorklist getWorklistToOpen(INormalizedWorklistBundle bundle) {
		if (bundle != null) {
			INormalizedWorklistSelectionModel selectionModel = bundle.getProvider().getSelectionModel();
			if (selectionModel != null) {
				Collection<? extends INormalizedWorklist> worklists = selectionModel.getSelectedWorklists(bundle);
				if (worklists != null && ! worklists.isEmpty()) {
					return worklists.iterator().next();
				}
			}
		}
		
		return null;
	}
	
	public INormalizedWorklist getExpandedWorklist() {
		// When the opened worklist is collapsed or absent, the search worklist counts as expanded,
		// and that is null while search is hidden.
		return (isOpenedWorklistExpanded()) ? getOpenedWorklist() : getSearchWorklist();
	}
	
	public void closeOpenedWorklistBundleIfEqualTo(INormalizedWorklistBundle bundle) {
		INormalizedWorklistBundle openedBundle = getOpenedWorklistBundle();
		// Matches by bundle ID rather than identity, so another object with the same ID also
		// closes it; bundle must be non-null whenever a bundle is open.
		if ((openedBundle != null) && openedBundle.getID().equals(bundle.getID())) {
			setOpenedWorklist(null, false);
		}
	}
	
	public void setOpenedWorklist(INormalizedWorklist worklist, boolean expand) {
		// A delay of -1 makes the first refresh run immediately, because scheduleOnce only delays
		// for positive values.
		setOpenedWorklist(worklist, expand, -1);
	}

	public void setOpenedWorklistBundle(INormalizedWorklistBundle bundle, boolean expand) {
		setOpenedWorklist(getWorklistToOpen(bundle), expand);
	}
	
	private void setOpenedWorklist(INormalizedWorklist worklist, boolean expand, long refreshDelay) {
		// Nothing happens, not even a save, when both the worklist instance and the flag are
		// unchanged.
		if ((this.openedWorklist != worklist) || (this.openedWorklistExpanded != expand)) {
			// cancel refresh-task of previously opened UWL ...
			if (this.openedWorklist != null) {
				try {
					// The provider's CANCEL action, when present, stops work for the worklist
					// being replaced; failures are only logged so the switch still goes ahead.
					INormalizedWorklistAction action = openedWorklist.getBundle().getProvider().getAction("CANCEL");
					if (action != null) {
						action.execute(this.openedWorklist, null);
					}
				} catch (Exception e) {
					log.error(null, e);
				}
			}
			
			this.openedWorklist = worklist;
			this.openedWorklistExpanded = expand;
			save();
			
			// start new refresh-task for new opened UWL ...
			if (worklist != null) {
				// Every newly opened worklist is refreshed once; only DEMO-type worklists also get
				// a periodic refresh, while passing null shuts the executor down. A one-shot task
				// already queued still runs, since a scheduled executor by default executes
				// existing delayed and submitted tasks after shutdown.
				RefreshWorklistService.get().scheduleOnce(worklist, refreshDelay);
				if (NormalizedWorklistUtils.isOfType(worklist, "DEMO")) {
					RefreshWorklistService.get().schedulePeriodically(worklist);
				} else {
					RefreshWorklistService.get().schedulePeriodically(null);
				}
			} else {
				// Closing stops the executor; the next scheduleOnce creates a fresh one through
				// getExecutor.
				RefreshWorklistService.get().shutdown();
			}
			
			fireOpenedWorklistChanged(getOpenedWorklist(), isOpenedWorklistExpanded());
		}
	}
	
	public boolean isWorklistOpened(INormalizedWorklist worklist) {
		// Identity comparison with both the opened and the visible search worklist; a null
		// argument matches when nothing is opened or search is hidden.
		return (worklist == getOpenedWorklist()) || (worklist == getSearchWorklist());
	}
	
	public boolean isOpenedWorklistExpanded() {
		return (openedWorklist != null) && openedWorklistExpanded;
	}
	
	public void setOpenedWorklistExpanded(boolean expanded) {
		// Does not require an opened worklist; the flag is stored anyway, but
		// isOpenedWorklistExpanded still reports false until one is opened.
		if (this.openedWorklistExpanded != expanded) {
			this.openedWorklistExpanded = expanded;
			save();
			fireOpenedWorklistChanged(getOpenedWorklist(), isOpenedWorklistExpanded());
		}
	}
	
	public List<INormalizedWorklistItem> getSelectedItems() {
		return Collections.unmodifiableList(selectedItems);
	}
	
	public List<IDataInfo> getSelectedInfos() {
		// Flattens the data infos of every selected item, in selection order, into a new list;
		// infos shared by several items appear more than once.
		List<IDataInfo> infos = new ArrayList<>();
		if (selectedItems != null) {
			for (INormalizedWorklistItem item : selectedItems) {
				infos.addAll(item.getDataInfos());
			}
		}
		return infos;
	}
	
	public void addListener(INormalizedWorklistManagerListener l) {
		listenerSupport.addListener(l);
	}

	public void addListener(INormalizedWorklistManagerListener l, boolean weak) {
		listenerSupport.addListener(l, weak);
	}

	public void removeListener(INormalizedWorklistManagerListener l) {
		listenerSupport.removeListener(l);
	}
	
	
	private void fireSearchWorklistChanged(INormalizedWorklist worklist) {
		for (INormalizedWorklistManagerListener l : listenerSupport.getAllListeners()) {
			l.searchWorklistChanged(worklist);
		}
	}

	private void fireOpenedWorklistChanged(INormalizedWorklist worklist, boolean expanded) {
		for (INormalizedWorklistManagerListener l : listenerSupport.getAllListeners()) {
			l.openedWorklistChanged(worklist, expanded);
		}
	}

	private static INormalizedWorklist findSearchWorklist() {
		// Scans providers in factory order and returns the first worklist of the first bundle of
		// the first available search provider that has one; a search provider with no bundles or
		// an empty first bundle is passed over.
		for (INormalizedWorklistProvider provider : NormalizedWorklistProviderFactory.get().getProviders()) {
			if (provider.getType().isSearchType() && provider.isAvailable()) {
				List<? extends INormalizedWorklistBundle> bundles = provider.getBundles();
				if (! bundles.isEmpty()) {
					List<? extends INormalizedWorklist> worklists = bundles.get(0).getWorklists();
					if (worklists != null && ! worklists.isEmpty()) {
						return worklists.get(0);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes the whole state each time, e.g. opened bundle B of type T, expanded, gives
	 * <opened-worklists><opened-worklist type-id="T" bundle-id="B"
	 * expanded="true"/></opened-worklists>, and nothing open gives an empty
	 * <opened-worklists></opened-worklists>.
	 */
	private void save() {
		try {
			StringBuilder settings = new StringBuilder();
			
			settings.append("<opened-worklists>");
			if (openedWorklist != null) {
				INormalizedWorklistBundle bundle = openedWorklist.getBundle();
				settings.append("<opened-worklist");
				settings.append(" type-id=\"").append(bundle.getProvider().getType().getID()).append("\"");
				settings.append(" bundle-id=\"").append(bundle.getID()).append("\"");
				settings.append(" expanded=\"").append(openedWorklistExpanded).append("\"");
				settings.append("/>");
			}
			settings.append("</opened-worklists>");
			IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			// The search flag is written in the same save, so both settings are persisted
			// together; any exception is logged and the in-memory state stays as set.
			setSearchVisible(searchVisible, rootCp);
			
			ConfigUtilities.saveToConfigAsXML_UTF16(
					rootCp, CONFIG_PATH + ".worklists", settings.toString());
			
		} catch (Exception e) {
			log.error("Failed to save list-area opened worklist settings!", e);
		}
	}
	
	/**
	 * Fires searchWorklistChanged once a search worklist can be found, covering a search provider
	 * whose bundles are not ready when init runs.
	 */
	private static class DelayedSearchInitializationHandler implements INormalizedWorklistSelectionModel.IWorklistSelectionListener {
		private static DelayedSearchInitializationHandler ref; 
		
		public static synchronized void install() {
			// Registers only on the first available search provider's selection model and calls
			// selectionChanged right away, so listeners are told at once if the worklist already
			// exists; while ref is set, further installs do nothing.
			if (ref == null) {
				for (INormalizedWorklistProvider provider : NormalizedWorklistProviderFactory.get().getProviders()) {
					if (provider.getType().isSearchType() && provider.isAvailable()) {
						ref = new DelayedSearchInitializationHandler();
						provider.getSelectionModel().addSelectionListener(ref, true);
						ref.selectionChanged(provider.getSelectionModel());
						break;
					}
				}
			}
		}

		@Override
		public final void selectionChanged(INormalizedWorklistSelectionModel model) {
			INormalizedWorklist searchWorklist = findSearchWorklist();
			if (searchWorklist != null) {
				// notify listeners about (now) available search-UWL ...
				NormalizedWorklistManager.getInstance().fireSearchWorklistChanged(searchWorklist);
				// ref is cleared only when a worklist is also opened, which allows a later
				// install; the listener is not removed from the selection model here.
				if (NormalizedWorklistManager.getInstance().getOpenedWorklist() != null) {
					ref = null;
				}
			}
		}
	}
	
	/**
	 * Opens a saved worklist whose bundle was not yet selected when settings were read; the
	 * anonymous subclass decides how to find it and whether to expand it.
	 */
	private static abstract class DelayedInitializationHandler implements INormalizedWorklistSelectionModel.IWorklistSelectionListener {
		private static DelayedInitializationHandler ref; 
		
		public static synchronized void install(
				final INormalizedWorklistProvider provider,
				final String id,
				final boolean isBundleID,
				final boolean isWorklistExpanded) {
			INormalizedWorklistSelectionModel selectionModel = provider.getSelectionModel();
			// Only one such handler exists at a time; a second install while ref is set, or for a
			// provider without a selection model, does nothing.
			if (ref == null && selectionModel != null) {
				ref = new DelayedInitializationHandler() {
					@Override
					public boolean isWorklistExpanded() {
						return isWorklistExpanded;
					}
					@Override
					public INormalizedWorklist findWorklist() {
						for (INormalizedWorklistBundle bundle : selectionModel.getSelectedBundles()) {
							// isBundleID chooses between matching a selected bundle's ID and then
							// opening that bundle's selected worklist, or matching a worklist ID
							// inside any selected bundle and opening that worklist itself.
							if (isBundleID) {
								if (id.equals(bundle.getID())) {
									return getWorklistToOpen(bundle);
								}
							} else {
								for (INormalizedWorklist worklist : bundle.getWorklists()) {
									if (id.equals(worklist.getID())) {
										return worklist;
									}
								}
							}
						}
						return null;
					}
				};
				selectionModel.addSelectionListener(ref, true);
			}
		}

		@Override
		public final void selectionChanged(INormalizedWorklistSelectionModel model) {
			// open the stored worklist once it became available ...
			INormalizedWorklist worklist = findWorklist();
			if (worklist != null) {
				// Search-type worklists are never opened this way; the search worklist is shown
				// through searchVisible instead.
				if (! NormalizedWorklistUtils.isOfType(worklist, INormalizedWorklist.NormalizedWorklistType.SEARCH.toString())) {
					// The 3000 ms delay postpones the first refresh; the restore paths in init use
					// 2000 ms.
					NormalizedWorklistManager.getInstance().setOpenedWorklist(worklist, isWorklistExpanded(), 3000);
				}
			}
			checkToUninstall();
		}

		private static void checkToUninstall() {
			if (NormalizedWorklistManager.getInstance().getOpenedWorklist() != null) {
				ref = null;
			}
		}
		
		protected abstract INormalizedWorklist findWorklist();
		protected abstract boolean isWorklistExpanded();
	}

	
	private class OpenedWorklistEventHandler implements IEventListener {
		/**
		 * Event IDs are resolved once by name when the handler is built and compared with each
		 * incoming event.
		 */
		private int refreshEventId = EventEngineFactory.getInstance().getEventID("LISTAREA_REFRESH_EXPANDED_WORKLIST");
		private int openEventId = EventEngineFactory.getInstance().getEventID("LISTAREA_EXPAND_WORKLIST_REQUEST");
		private int studyStatusChangedEventId = EventEngineFactory.getInstance().getEventID("STUDY_STATUS_CHANGED");
		private int itemSelectionChangedEventId = EventEngineFactory.getInstance().getEventID("DATAINFO_SELECTION_CHANGED");
		
		public OpenedWorklistEventHandler() {
			
		}
		
		@Override
		public boolean handleEvent(IEvent event) {
			if (event.getEventID() == openEventId) {
				try {
					Object payload = event.getPayload();
					if (payload instanceof INormalizedWorklist) {
						// Open requests always expand; a bundle payload opens that bundle's
						// selected worklist, and other payload types are ignored.
						setOpenedWorklist((INormalizedWorklist) payload, true);
					} else if (payload instanceof INormalizedWorklistBundle) {
						setOpenedWorklistBundle((INormalizedWorklistBundle) payload, true);
					}
				} catch (Exception e) {
					log.error(null, e);
				}
				
			} else if (event.getEventID() == refreshEventId) {
				INormalizedWorklist worklist = getOpenedWorklist();
				if (worklist != null) {
					try {
						worklist.refresh();
					} catch (Exception e) {
						log.error("Failed to refresh worklist!", e);
					}
				}
			} else if (event.getEventID() == studyStatusChangedEventId) {
				INormalizedWorklist worklist = getOpenedWorklist();
				if (worklist != null) {
					// Finds every study with the same key in any item of the opened worklist and
					// copies the new status into its attributes, updating cached items in place
					// instead of calling refresh().
					IStudyInfo study = (IStudyInfo) event.getPayload();
					INormalizedWorklistItemWalker walker = worklist.createItemWalker();
					if (walker != null && study != null) {
						while (walker.hasNextItem()) {
							INormalizedWorklistItem item = walker.getNextItem();
							List<IStudyInfo> studies = DataInfoUtilities.getLevel(item.getDataInfos(), IStudyInfo.class);
							for (IStudyInfo st : studies) {
								if (st.getKey().equals(study.getKey())) {
									// copy Study Status ID (0032,000A)
									st.getAttributes().setString(3276810, VR.CS, study.getAttributes().getString(3276810));
								}
							}
						}
					}
				}
			} else if (event.getEventID() == itemSelectionChangedEventId) {
				// Clearing first means a null payload leaves an empty selection rather than the
				// previous one.
				selectedItems.clear();
				@SuppressWarnings("unchecked")
				List<INormalizedWorklistItem> items = (List<INormalizedWorklistItem>) event.getPayload();
				if (items!=null) {
					selectedItems.addAll(items);
				}
			}
			
			return false;
		}

		@Override
		public IListenerSynchronization getSync() {
			return null;
		}
	}
	

	/**
	 * Owns a single-thread scheduler shared by one-shot and periodic refreshes; all methods lock
	 * on the single instance, and the executor is recreated lazily after shutdown.
	 */
	private static final class RefreshWorklistService {
		private static RefreshWorklistService instance;
		private ScheduledExecutorService executor;
		
		public static synchronized RefreshWorklistService get() {
			if (instance == null) {
				instance = new RefreshWorklistService();
			}
			
			return instance;
		}
		
		public synchronized void scheduleOnce(INormalizedWorklist worklist, long delayMsec) {
			
			ScheduledExecutorService service = getExecutor();
			// Non-positive delays, such as the -1 from the public setOpenedWorklist, submit the
			// refresh for immediate execution.
			if (delayMsec > 0) {
				service.schedule(new RefreshWorklistService.RefreshWorklistRunnable(worklist), delayMsec, TimeUnit.MILLISECONDS);
			} else {
				service.submit(new RefreshWorklistService.RefreshWorklistRunnable(worklist));
			}
		}
		
		public synchronized void schedulePeriodically(INormalizedWorklist worklist) {
			// Stops any earlier periodic task together with the old executor, so at most one
			// periodic refresh is active.
			shutdown();
			
			if (worklist != null) {
				// The period serves as both initial delay and interval: with 5 minutes the first
				// run is 5 minutes after opening, then every 5; a value of zero or less is
				// rejected by scheduleAtFixedRate with IllegalArgumentException.
				long periodInMinutes = getConfiguredRefreshPeriodInMinutes();
				getExecutor().scheduleAtFixedRate(
						new RefreshWorklistService.RefreshWorklistRunnable(worklist),
						periodInMinutes, periodInMinutes, TimeUnit.MINUTES);
			}
		}
		
		public synchronized void shutdown() {
			if (executor != null) {
				executor.shutdown();
				executor = null;
			}
		}
		
		private static long getConfiguredRefreshPeriodInMinutes() {
			try {
				final IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
				// Falls back to 5 minutes whenever reading this key throws.
				return config.getLong("uwl.Demo.auto-refresh-period-minutes");
			} catch (Exception e) {
				return 5;
			}
		}

		
		private synchronized ScheduledExecutorService getExecutor() {
			// A shut-down executor cannot accept tasks, so a new single-thread scheduler replaces
			// it.
			if (executor == null || executor.isShutdown()) {
				executor = Executors.newSingleThreadScheduledExecutor();
			}
			
			return executor;
		}
		
		private final static class RefreshWorklistRunnable implements Runnable {
			private INormalizedWorklist toRefresh;
		
			public RefreshWorklistRunnable(INormalizedWorklist worklist) {
				toRefresh = worklist;
			}
			
			@Override
			public void run() {
				try {
					// A null worklist is skipped; exceptions are caught because a periodic task
					// that throws is never run again.
					if (toRefresh != null) {
						log.debug("Executing autom. refresh of worklist content...");
						toRefresh.refresh();
					}
				} catch (Exception e) {
					log.error("Failed to refresh worklist " + toRefresh, e);
				}
				
			}
		}
	}

	/**
	 * Reads the current flag when present; otherwise the legacy key decides: false only when the
	 * legacy base node exists and its opened flag is false, true in every other case. E.g. no
	 * current key and no legacy node gives true; any error gives false.
	 */
	public boolean isSearchVisible(IConfigurationProvider rootCp) {
		try {
			final String PATH = CONFIG_PATH + ".searchVisible";
			if (rootCp.exists(PATH)) {
				return rootCp.getBoolean(PATH);
			}
			
			// read legacy setting ...
			final String BASE_PATH = "listtext.lta.listarea.searchWorklist";
			final String OPENED_PATH = BASE_PATH + ".opened";

			IConfigurationProvider cp = ConfigurationProviderFactory.getConfig();
			if (cp.exists(BASE_PATH)) {
				if (! cp.getBoolean(OPENED_PATH)) {
					return false;
				}
			}
			
			return true;
		} catch (Exception e) {
			log.error(null, e);
			return false;
		}
	}

	/**
	 * Only writes the configuration value; unlike setSearchVisible(boolean), it neither changes
	 * the field nor notifies listeners.
	 */
	public void setSearchVisible(boolean visible, IConfigurationProvider rootCp) {
		final String PATH = CONFIG_PATH + ".searchVisible";
		rootCp.setBoolean(PATH, visible);
	}

	private void init() {
		// Defaults kept when no settings are stored or reading fails; search starts visible.
		searchVisible = true;
		openedWorklist = null;
		openedWorklistExpanded = false;
		
		try {
			String path = CONFIG_PATH + ".worklists";

			IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			searchVisible = isSearchVisible(rootCp);
			// Without the current key, older layouts are tried in turn: the legacy opened/expanded
			// worklist first, then the legacy UWL setting if that opened nothing.
			if (! rootCp.exists(path)) {
				// read legacy-settings ...
				initOpenedLegacyWorklistBackwardCompatible();
				if (openedWorklist == null) {
					initOpenedUWLBackwardCompatible();
				}
				return;
			}
			
			Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(rootCp, path);
			// Only the first opened-worklist element is used; a missing type-id or bundle-id
			// attribute throws and is logged by the catch below.
			NodeList nodes = doc.getElementsByTagName("opened-worklist");
			if (nodes.getLength() > 0) {
				NamedNodeMap attrs = nodes.item(0).getAttributes();
				INormalizedWorklistProvider provider =
					NormalizedWorklistProviderFactory.get().getProvider(attrs.getNamedItem("type-id").getNodeValue());
				if (provider == null) {
					log.warn(
							"Failed to read/init list-area opened/expanded worklist settings: Worklist type not found!");
					return;
				}

				String bundleId = attrs.getNamedItem("bundle-id").getNodeValue();
				if (bundleId != null) {
					INormalizedWorklistSelectionModel selectionModel = provider.getSelectionModel();
					if (selectionModel != null) {
						boolean bundleFound = false;
						// The bundle must already be among the selection model's selected bundles;
						// when found, its selected worklist opens with a 2000 ms delay before the
						// first refresh.
						for (INormalizedWorklistBundle bundle : selectionModel.getSelectedBundles()) {
							if (bundleId.equals(bundle.getID())) {
								bundleFound = true;
								setOpenedWorklist(getWorklistToOpen(bundle),
										Boolean.valueOf(attrs.getNamedItem("expanded").getNodeValue()),
										2000);
								break;
							}
						}
						if (! bundleFound) {
							// install handler to delay init of opened worklist (bundle is not added to selection yet) ...
							DelayedInitializationHandler.install(provider, bundleId, true,
									Boolean.valueOf(attrs.getNamedItem("expanded").getNodeValue()));
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Failed to read/init list-area opened/expanded worklist settings!", e);
			return;
		} finally {
			// Runs on every exit, including the early returns and after an exception, so the
			// search handler is installed whenever searchVisible ended up true.
			if (searchVisible) {
				// install handler to notify listeners about (now) available search-UWL ...
				DelayedSearchInitializationHandler.install();
			}
		}
	}
	
	/**
	 * Restores from the older layout: the expanded flag is read first and kept in
	 * openedWorklistExpanded even if no worklist is found, then the worklist XML comes from the
	 * base node when its opened flag is set, or else from the older expanded-worklist node.
	 */
	private void initOpenedLegacyWorklistBackwardCompatible() {
		try {
			// read legacy-setting ...
			final String LEGACY_PATH = "listtext.lta.listarea.expandedWorklistXML";
			
			final String BASE_PATH = "listtext.lta.listarea.openedWorklist";
			final String OPENED_PATH = BASE_PATH + ".opened";
			final String EXPANDED_PATH = BASE_PATH + ".expanded";


			IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			
			if (rootCp.exists(EXPANDED_PATH)) {
				openedWorklistExpanded = (rootCp.getBoolean(EXPANDED_PATH));
			}
	
			IConfigurationProvider cp = null;
			if (rootCp.exists(BASE_PATH)) {
				if (rootCp.getBoolean(OPENED_PATH)) {
					cp = rootCp.getNode(BASE_PATH);
				}
			} else {
				if (rootCp.exists(LEGACY_PATH)) {
					cp = rootCp.getNode(LEGACY_PATH);
				}
			}
			
			if (cp != null) {
				Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(cp, "worklistIdXML");
				// library-id names the provider; a document without it throws here and is logged
				// as a warning.
				String libId = doc.getElementsByTagName("library-id").item(0).getTextContent();
				
				INormalizedWorklistProvider provider = 
					NormalizedWorklistProviderFactory.get().getProvider(libId);
				
				if (provider != null) {
					NodeList nodes = doc.getElementsByTagName("bundle-id");
					if (nodes.getLength() > 0) {
					    final String bundleId = nodes.item(0).getTextContent();
					    if (bundleId != null) {
					    	boolean bundleFound = false;
					    	// Unlike init, the bundle is looked up among all the provider's
					    	// bundles, not only the selected ones.
					    	for (INormalizedWorklistBundle bundle : provider.getBundles()) {
								if (bundleId.equals(bundle.getID())) {
									bundleFound = true;
									// try to find "current" worklist from opened bundle ...
									setOpenedWorklist(getWorklistToOpen(bundle), openedWorklistExpanded, 2000);
									break;
								}
					    	}
							if (! bundleFound) {
								// bundle is not added to selection yet ...
								// install handler to delay init of opened worklist ...
								DelayedInitializationHandler.install(provider, bundleId, true, openedWorklistExpanded);
							}
					    }
					}
				}
			}
		} catch (Exception e) {
			log.warn(
					"Reading expanded worklist flag from configuration failed! Search is going to be expanded by default...", e);
		}		
	}
		
	/**
	 * Restores from the UWL-based layout, which stores a worklist ID instead of a bundle ID.
	 */
	private void initOpenedUWLBackwardCompatible() {
		// read legacy-setting of opened UWL ...
		final String OPENED_UWL_PATH = "listtext.lta.listarea.openedWorklist.uwl";
		try {
			IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			if (rootCp.exists(OPENED_UWL_PATH)) {
				Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(rootCp, OPENED_UWL_PATH);
				NodeList nodes = doc.getElementsByTagName("opened-worklist");
				if (nodes.getLength() > 0) {
					NamedNodeMap attrs = nodes.item(0).getAttributes();
					INormalizedWorklistProvider provider =
						NormalizedWorklistProviderFactory.get().getProvider(attrs.getNamedItem("type-id").getNodeValue());
					if (provider == null) {
						log.warn(
								"Failed to read/init list-area opened/expanded UWL settings: Type of UWL not found!");
						return;
					}

					String uwlId = attrs.getNamedItem("uwl-id").getNodeValue();
					if (uwlId != null) {
						// find UWL ...
						boolean uwlFound = false; 
						for (INormalizedWorklistBundle bundle : provider.getBundles()) {
							for (INormalizedWorklist uwl : bundle.getWorklists()) {
								if (uwlId.equals(uwl.getID())) {
									uwlFound = true;
									// Opens the selected worklist of the bundle containing the
									// matching UWL, which may differ from that UWL.
									setOpenedWorklist(getWorklistToOpen(uwl.getBundle()), 
											Boolean.valueOf(attrs.getNamedItem("expanded").getNodeValue()), 2000);
									break;
								}
							}
						}
						// If no bundle holds the ID, the delayed handler later matches the
						// worklist ID among selected bundles and opens that worklist itself.
						if (! uwlFound) {
							// UWL not added to selection yet ...
							// install handler to delay init of opened worklist ...
							DelayedInitializationHandler.install(provider, uwlId, false,
									Boolean.valueOf(attrs.getNamedItem("expanded").getNodeValue()));
						}
					}
				}
			}

		} catch (Exception e) {
			log.error("Failed to read/init list-area opened/expanded UWL settings!", e);
		}
	}
}
