/*
 * Wraps one secondary-capture series as an entry in the unsaved-data list. The constructor gathers
 * every frame of the series, sorts the frames by instance number, and wraps each frame's token in
 * a TToken that reports changes back to this object. newSaveItem builds a Swing panel that shows
 * those tokens and registers it with the event engine, so the panel receives export notifications.
 * When the user must act, saving runs through a button that calls the "EXPORT_SC_DIRECT" perform,
 * and the panel reports saveable only once a notification names one of the frames; otherwise
 * save() calls that perform itself.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.splitsort.FrameObjectDataComparator;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.RawDataContainerTokenCreator;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;
import com.dordarex.jvision.patinfo.TToken;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class SecondaryCaptureUnsavedItem implements ISaveItemFactory, TokenListener {
	
	/**
	 * Shared by all instances and loaded once, when the class is initialised.
	 */
	private static final Icon ICON = IAIconFactory.DEFAULT_FACTORY.loadIcon("seqlabel_notsaved.svg");
	
	/**
	 * Comes from the series' secondary-capture type string through Enum.valueOf, so a string that
	 * matches no constant makes the constructor throw.
	 */
	private final UnsavedDataTypes type;
	/**
	 * Holds one TToken per frame, in the same sorted order as objects.
	 */
	private List<TToken> tokens;
	/**
	 * Set only through the panel's setSaveManager and null until then; save() checks for null, but
	 * the button action uses it directly as the dialog parent.
	 */
	private ISaveManager saveManager;
	/**
	 * Holds just the one series; this list is the data argument handed to the export perform.
	 */
	private List<IDataObject> data = new ArrayList<IDataObject>(1);
	/**
	 * Holds the frames of all image objects in instance-number order; getVisibleName and
	 * handleEvent read from it.
	 */
	private List<IFrameObjectData> objects = new ArrayList<IFrameObjectData>();
	private IEventEngine eEngine;
	/**
	 * The numeric ID of "EXPORT_NOTIFICATION", looked up once so handleEvent can compare IDs.
	 */
	private int exportNotification;
	/**
	 * Created by each SecondaryCaptureSavePanel, so the latest call to newSaveItem replaces it;
	 * stays null before the first call.
	 */
	private JList<TToken> tokenList;
	private boolean needsUserInteractionForSave;
	
	public SecondaryCaptureUnsavedItem(ISeriesData seriesData, boolean needsUserInteractionForSave) {
		assert seriesData != null;
		// A null type string or an unknown one throws here, before any frames are collected.
		this.type = UnsavedDataTypes.valueOf(seriesData.getSecondaryCaptureType());
		this.needsUserInteractionForSave = needsUserInteractionForSave;
		
		data.add(seriesData);
		this.eEngine = EventEngineFactory.getInstance();
		// Resolved in the constructor because every panel created later compares against this ID.
		this.exportNotification = eEngine.getEventID("EXPORT_NOTIFICATION");
		
		// Flattens each image object into its frames, so a multi-frame object adds several
		// entries.
		for (IImageObjectData od : seriesData.getObjects()) {
			objects.addAll(Arrays.asList(od.frames()));
		}
		SortField instanceNumber = new SortField();
		// DICOM tag (0020,0013) Instance Number
		instanceNumber.setTag(2097171);
		// Sorts on the single field (0020,0013), so frames appear in acquisition order whatever
		// order the objects came in.
		Collections.sort(objects, new FrameObjectDataComparator(new SortField[] {instanceNumber}));
		
		this.tokens = new ArrayList<TToken>(objects.size());
		for (IFrameObjectData od : objects) {
			TokenData tokenData = od.getTokenData();
			// A token that is not final is replaced with a raw-data container token first; when
			// the new token is a RawDataContainerTokenData, it is also registered with the shared
			// creator.
			if (!tokenData.isFinalToken()) {
				od.setRawDataContainerToken();
				tokenData = od.getTokenData();
				if (tokenData instanceof RawDataContainerTokenData) {
					RawDataContainerTokenCreator.getInstance().addTokenData((RawDataContainerTokenData) tokenData);
				}
			}
			// Passing this as the listener makes token updates call tokenChanged, which repaints
			// the list.
			tokens.add(new TToken(tokenData, this));
		}
	}
	
	public Icon getIcon() {
		return ICON;
	}
	
	/**
	 * Reads the acquisition date-time of the first sorted frame and formats it as
	 * hours:minutes/day.month.year in brackets; without that tag only the plain label is returned.
	 * A series with no frames throws here.
	 */
	public String getVisibleName() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm/dd.MM.yyyy");
		// DICOM tag (0008,002A) Acquisition DateTime
		Date creation = objects.get(0).getDicomObject().getDate(524330);
		if (creation != null) {
			String dateString = sdf.format(creation);
			return "Sec. Capture (" + dateString + ")";
		}
		return "Sec. Capture";
	}
	
	public UnsavedDataTypes getType() {
		return this.type;
	}
	
	/**
	 * Each call builds a new panel and registers it under "lta.app", so one panel exists per call,
	 * each listening for export notifications.
	 */
	public ISaveItem newSaveItem(IPatientRepresentation patRep) {
		SecondaryCaptureSavePanel secCaptureSavePanel = new SecondaryCaptureSavePanel(tokens, needsUserInteractionForSave);
		IEventListenerProvider<IEventListener> prov = eEngine.createListenerProvider(secCaptureSavePanel);
		eEngine.register(prov, "lta.app");
		return secCaptureSavePanel;
	}
	
	/**
	 * Ignores which token changed and repaints the whole list; does nothing before a panel has
	 * created the list.
	 */
	public void tokenChanged(TokenData td) {
		if (tokenList != null) {
			tokenList.repaint();
		}
	}
	
	/**
	 * Starts the direct export for the user. A negative return code shows a warning, while success
	 * leaves exportSuccessful unchanged; that flag is set only once the export notification
	 * arrives.
	 */
	private class SaveSCButtonAction extends AbstractAction {
		public SaveSCButtonAction() {
			super(Messages.getString("SecondaryCaptureUnsavedItem.SaveButtonText")); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) {
			IPerform perform = DataManager.getInstance().getDataPerform("EXPORT_SC_DIRECT");
			if (perform.perform(new IPerform.DefaultPerformContext(saveManager.getComponent(), null), SecondaryCaptureUnsavedItem.this.data).getReturnCode() < 0) {
				Message.warning(Messages.getString("SecondaryCapture.SaveFailed.Title"), //$NON-NLS-1$
						Messages.getString("SecondaryCapture.SaveFailed.Message") + "\n\n" + //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getString("SecondaryCaptureUnsavedItem.SaveFailed.Message")); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Returns the TToken itself as the cell component and ignores selection and focus, so cells
	 * look the same whatever their state.
	 */
	private static class TokenRenderer implements ListCellRenderer<TToken> {
		public Component getListCellRendererComponent(JList<? extends TToken> list, TToken value, int index, boolean isSelected, boolean cellHasFocus) {
			return value;
		}
	}
	
	/**
	 * The save item shown for this capture: it lays out the token list, optionally a save button,
	 * and tracks the outcome of the export.
	 */
	private class SecondaryCaptureSavePanel extends JPanel implements ISaveItem, IEventListener {
		
		/**
		 * Becomes true only in handleEvent, and only when a notification matches a frame's SOP
		 * Instance UID.
		 */
		private boolean exportSuccessful;
		/**
		 * Holds the store handler from the latest save() call; stays null until save() runs
		 * without user interaction.
		 */
		private IStoreHandler storeHandler;
		
		public SecondaryCaptureSavePanel(List<TToken> tokens, boolean needsUserInteractionForSave) {
			super();
			this.setLayout(new BorderLayout());
			
			// create gui
			// content panel:
			JPanel controlPanel = new JPanel();
			controlPanel.setLayout(new BorderLayout());
			controlPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("SecondaryCaptureUnsavedItem.FrameText"))); //$NON-NLS-1$
			
			// Tracking the viewport width but not its height, together with HORIZONTAL_WRAP and a
			// visible row count of 0, makes the list wrap cells into as many columns as fit and
			// scroll vertically.
			tokenList = new JList<TToken>(tokens.toArray(new TToken[tokens.size()])) {
				public boolean getScrollableTracksViewportWidth() {
					return true;
				}
				public boolean getScrollableTracksViewportHeight() {
					return false;
				}
			};
			tokenList.setCellRenderer(new TokenRenderer());
			// auto-layout list (i.e. determine number of columns:
			tokenList.setVisibleRowCount(0);
			// list tracks viewport width:
			tokenList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			JScrollPane tokenPanelScrollPane = new JScrollPane(tokenList);
			Dimension prefSize = getPreferredSize();
			// Needs at least one token; a series with no frames throws here.
			int tokenWidth = tokens.get(0).getSize().width;
			// Makes room for five and a half tokens; for example, a token width of 100 gives 5*100
			// + 100/2 = 550.
			prefSize.width = 5 * tokenWidth + tokenWidth / 2;
			tokenPanelScrollPane.setPreferredSize(prefSize);
			
			// The save button exists only when saving needs the user; otherwise save() exports
			// directly.
			if (needsUserInteractionForSave) {
				JButton saveButton = new JButton(new SaveSCButtonAction());
				JPanel buttonsPanel = new JPanel();
				buttonsPanel.setBorder(SwingUtilities2.createEmptyBorder(5));
				buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
				buttonsPanel.setAlignmentX(0.5f);
				buttonsPanel.add(saveButton);
				controlPanel.add(saveButton, BorderLayout.SOUTH);
			}
			controlPanel.add(tokenPanelScrollPane, BorderLayout.CENTER);
			this.add(controlPanel, BorderLayout.CENTER);
		}
		
		public Component getComponent() {
			return this;
		}
		
		/**
		 * Returns null, not an empty list, until a save has supplied a handler.
		 */
		public List<IStoreHandler> getStoreHandlers() {
			if (storeHandler == null) {
				return null;
			}
			else {
				return Collections.<IStoreHandler> singletonList(storeHandler);
			}
		}
		
		public boolean isSaveable() {
			// In interactive mode an item counts as saveable only after a successful export was
			// confirmed; in direct mode it always counts as saveable.
			return needsUserInteractionForSave ? exportSuccessful : true;
		}
		
		public boolean save(boolean askOnError) {
			// In interactive mode save() never exports; the user has to press the button.
			if (needsUserInteractionForSave) {
				return false;
			}
			
			IPerform perform = DataManager.getInstance().getDataPerform("EXPORT_SC_DIRECT");
			Component parentComponent = null;
			if (saveManager != null) {
				parentComponent = saveManager.getComponent();
			}
			
			IPerform.IPerformResult result = perform.perform(new IPerform.DefaultPerformContext(parentComponent, null),
					SecondaryCaptureUnsavedItem.this.data);
			
			// Overwritten by every direct save, whether or not it succeeded.
			storeHandler = result.getStoreHandler();
			// Only a positive return code counts as success here, so zero means failure, while the
			// button reports a failure only for negative codes.
			return result.getReturnCode() > 0;
		}
		
		public void setSaveManager(ISaveManager sm) {
			SecondaryCaptureUnsavedItem.this.saveManager = sm;
		}
		
		public boolean handleEvent(IEvent event) {
			// Events with any other ID return true without being examined.
			if (event.getEventID() == exportNotification) {
				String sopInstanceUIDs = (String) event.getPayload();
				// A null payload, an empty payload, or one holding "/" returns false and leaves
				// the flag unset.
				if (sopInstanceUIDs == null || sopInstanceUIDs.length() == 0
						|| sopInstanceUIDs.contains("/")) {
					return false;
				}
				// Compares the payload with the SOP Instance UID (0008,0018) of each frame; the
				// first match marks the export as successful.
				for (IFrameObjectData fod : objects) {
					// DICOM tag (0008,0018) SOP Instance UID
					if (fod.getDicomObject().getString(524312).equals(sopInstanceUIDs)) {
						exportSuccessful = true;
						return true;
					}
				}
				return false;
			}
			return true;
		}
		
		/**
		 * Returns null, so no listener synchronisation is supplied.
		 */
		public IListenerSynchronization getSync() {
			return null;
		}
	}
}
