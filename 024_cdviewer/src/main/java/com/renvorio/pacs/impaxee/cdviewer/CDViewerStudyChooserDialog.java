/*
 * Shows a modal dialog with one checkbox table per patient, listing that patient's studies, and
 * loads the checked studies into the cycle list. The constructor sorts the shared static patient
 * list and builds one PatientTableModel and JTable per patient. Each checkbox edit makes the model
 * send an IS_SELECTED event to this dialog, which clears checks in the other patients' tables,
 * warns and undoes the edit when memory is short, and updates the Load button. Load makes the
 * cycle list match the checked studies, while a double-click adds just that row's study.
 * valueChanged keeps the row selection in one table at a time.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.base.util.StudyComparators;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.PatientComparatorFactory;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.cycling.ImpaxEECycleListProvider;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * Shows a study selection dialog.
 * <p><b>N.b.:</b> on using this class: {@linkplain javax.swing.JDialog#setVisible(boolean) setVisible(boolean)} blocks execution!</p>
 */
public class CDViewerStudyChooserDialog extends JDialog implements ListSelectionListener, PropertyChangeListener
{
	private static final ALogger log = ALogger.getLogger(CDViewerStudyChooserDialog.class);
	/** An event ID for the PropertyChangeListener model. */
	private static final String EVENTID_IS_SELECTED = "IS_SELECTED";


	/**
	 * Holds the very list passed to the most recently built dialog, not a copy, so getPatients can
	 * return it without an instance; the constructor sorts this list in place.
	 */
	private static List<IPatientInfo> pats;

	/**
	 * One table per patient; the listeners walk these values to clear the other tables, and
	 * generateSelectedStudiesList reads checks from them, in HashMap order rather than panel
	 * order.
	 */
	Map<IPatientInfo, JTable> patInfoTableMap;
	JPanel panelButtonsBottom;
	JButton btnLoad;
	JButton btnCancel;


	/**
	 * Overridden so that any caller querying the close operation gets DISPOSE_ON_CLOSE, whatever
	 * value was set.
	 */
	@Override
	public int getDefaultCloseOperation() {
		return JDialog.DISPOSE_ON_CLOSE;
	}

	/**
	 * Creates a new dialog for the study selection.
	 * 
	 * @param pats
	 *            the list of patients to show
	 * @param parent
	 *            the window from which the dialog is displayed
	 */
	public CDViewerStudyChooserDialog( List<IPatientInfo> pats, Window parent ) {
		super( parent );

		CDViewerStudyChooserDialog.pats = pats;
		// The sort reorders the caller's own list, so the patient panels appear in comparator
		// order and the caller sees that order too.
		Collections.sort( CDViewerStudyChooserDialog.pats, PatientComparatorFactory.getPatientInfoComparator() );

		// Components are built before setModal; the caller blocks only later, in setVisible(true).
		createAndInstallComponents();

		setModal( true );
		setTitle( Product.getProductName() + " - " + Messages.getString( "DialogNotForDiagnost.StudySelection" ) );
	}

	private void createAndInstallComponents() {
		this.patInfoTableMap = new HashMap<>();

		JPanel panel = ComponentFactory.instance.createPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(layout);

		// Starts false and turns true once any patient's model has a study that was checked in
		// advance because it is already displayed; this sets Load's initial enabled state.
		boolean isOneSelected = false;
		for (IPatientInfo patInfo : pats) {
			JPanel patientPanel = ComponentFactory.instance.createPanel( new BorderLayout() );
			PersonName pn = new PersonName(patInfo.getString(Tag.PatientName), true);
			Border border = ComponentFactory.instance.createTitledBorder( PersonNameUtilities.personNameToHRReverse(pn) );
			patientPanel.setBorder(border);

			PatientTableModel ptm = new PatientTableModel(patInfo);
			// Same as isOneSelected || ptm.isOneSelected(); once true it stays true for the rest
			// of the loop.
			isOneSelected = (isOneSelected || ptm.isOneSelected()) ? true : false;
			// The dialog listens to every model, so a check in one patient's table can clear the
			// checks in all the others.
			ptm.addPropertyChangeListener(this);
			JTable patientTable = ComponentFactory.instance.createTable(ptm);
			// Column 0 is the checkbox, 1 the date and 2 the modality; their widths are capped
			// after scaling, so column 3 (description) takes the remaining width.
			patientTable.getColumnModel().getColumn(0).setMaxWidth( GUI.getScaledDiagnosticInt( 26 ) );
			patientTable.getColumnModel().getColumn(0).setPreferredWidth( GUI.getScaledDiagnosticInt( 26 ) );

			patientTable.getColumnModel().getColumn(1).setMaxWidth( GUI.getScaledDiagnosticInt( 140 ) );
			patientTable.getColumnModel().getColumn(1).setPreferredWidth( GUI.getScaledDiagnosticInt( 140 ) );

			patientTable.getColumnModel().getColumn(2).setMaxWidth( GUI.getScaledDiagnosticInt( 140 ) );
			patientTable.getColumnModel().getColumn(2).setPreferredWidth( GUI.getScaledDiagnosticInt( 140 ) );

			this.patInfoTableMap.put(patInfo, patientTable);
			// This listener is for row highlighting, not checkboxes; valueChanged uses it to keep
			// one table's row selected at a time.
			patientTable.getSelectionModel().addListSelectionListener( this );

			patientTable.setFillsViewportHeight(true);
			patientTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			patientTable.getTableHeader().setReorderingAllowed( false );

			// column header listener
			patientTable.getTableHeader().addMouseListener(new CDViewerStudyChooserDialog.ColumnHeaderListener());
			// double click loads the clicked study
			patientTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked( MouseEvent e ) {
					// A double-click adds only the clicked row's study to the cycle list and
					// leaves the studies already there, unlike Load, which also removes studies
					// that are not checked.
					if( e.getClickCount() == 2 ){
						JTable table = (JTable) e.getSource();
						int selectedRow = table.getSelectedRow();
						// No row is selected if the click did not land on a row; nothing is loaded
						// then.
						if( selectedRow != -1 ){
							IStudyInfo studyInfo = ( (PatientTableModel) table.getModel() ).getStudyInfo(selectedRow);
							loadStudy(studyInfo);
						}
					}
				}
			});

			// The header is added by hand because the table does not sit in its own scroll pane,
			// which is where JTable normally shows its header.
			patientPanel.add(patientTable.getTableHeader(), BorderLayout.PAGE_START);
			patientPanel.add(patientTable, BorderLayout.CENTER);

			panel.add(patientPanel);
		}
		// One outer scroll pane holds all patient panels and scrolls only vertically, so the
		// tables are sized to the dialog width.
		JScrollPane sp = ComponentFactory.instance.createScrollPane( panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, false, false);
		sp.getVerticalScrollBar().setUnitIncrement( 5 );
		add( sp , BorderLayout.CENTER);

		// button panel
		this.panelButtonsBottom = ComponentFactory.instance.createPanel( new FlowLayout( FlowLayout.CENTER ) );

		this.btnLoad = ComponentFactory.instance.createButton( this.new LoadAction() );
		// Load starts enabled only if some study was already checked when the models were built.
		this.btnLoad.setEnabled( isOneSelected );
		this.btnCancel = ComponentFactory.instance.createButton( this.new CancelAction() );
		this.panelButtonsBottom.add(this.btnLoad);
		this.panelButtonsBottom.add(this.btnCancel);

		add( this.panelButtonsBottom , BorderLayout.SOUTH);

		pack(); //this sets it to the preferred size
		// Width is a fixed scaled 800, while the height is the packed preferred height plus 20%,
		// for example 500 becomes 600 before scaling.
		setSize( GUI.getScaledDiagnosticDimension( 800, (int)( this.getPreferredSize().height * 1.2 ) ) ); // extend the height of the dialog by 20%
	}

	/**
	 * Adds the given study to the cycle list and closes the dialog.
	 *
	 * @param selectedStudyInfo
	 *            the study to load
	 */
	private void loadStudy( IStudyInfo selectedStudyInfo ) {
		// Wraps the single study in a list for the cycle list call; dispose runs only if the call
		// succeeds, otherwise the error is logged and the dialog stays open.
		List<IStudyInfo> listToLoad = new ArrayList<>();
		listToLoad.add(selectedStudyInfo);
		try {
			CycleListProviderFactory.getInstance().getCycleListProvider().addToCycleListAndDisplay( listToLoad, false );
			dispose();
		} catch (Exception e) {
			log.error("Error adding study infos to cycle list!", e);
		}
	}
	/**
	 * Makes the cycle list contain exactly the selected studies and closes the dialog.
	 *
	 * @param studiesSelected
	 *            the studies to show
	 */
	private void loadStudies( List<IStudyInfo> studiesSelected ) {
		// Works out a difference by UID: loaded studies that are not checked are removed, checked
		// studies that are not loaded are added, and studies in both are left alone. Example:
		// loaded {A,B} and checked {B,C} give remove {A} and add {C}.
		try {
			// get studies currently added
			ICycleListProvider clp = CycleListProviderFactory.getInstance().getCycleListProvider();
			// Copies the provider's array into a list so it can be searched by
			// listContaintsElement.
			List<IStudyInfo> studiesLoaded = new ArrayList<>( Arrays.asList( clp.getStudies() ) );
			List<IStudyInfo> studiesToRemove = new ArrayList<>();
			List<IStudyInfo> studiesToLoad = new ArrayList<>();

			// figure out what is new and what is to remove
			for( IStudyInfo studyLoaded : studiesLoaded )
				if( ! listContaintsElement(studiesSelected, studyLoaded) )
					studiesToRemove.add(studyLoaded);
			for( IStudyInfo studySelected : studiesSelected )
				if( ! listContaintsElement(studiesLoaded, studySelected) )
					studiesToLoad.add(studySelected);

			// Removal runs before adding; if the add then throws, the removal stays in effect, the
			// error is logged and the dialog is not disposed.
			clp.removeFromCycleList( studiesToRemove, false );
			clp.addToCycleListAndDisplay( studiesToLoad, false );
			dispose();
		} catch (Exception e) {
			log.error("Error adding study infos to cycle list!", e);
		}
	}
	/**
	 * Checks whether there is enough memory left for loading the given studies.
	 * @param studiesSelected the studies to check
	 * @return true if the required memory is below the available memory
	 */
	private boolean isMemoryEnough( List<IStudyInfo> studiesSelected ) {
		// Adds up the instance count of every study and compares the memory needed for that count
		// against the available limit. The check is strict, so exactly equal counts as not enough.
		int instanceCount = 0;
		for( IStudyInfo study: studiesSelected ){
			int numberOfStudyRelatedInstances = study.getAttributes().getInt( Tag.NumberOfStudyRelatedInstances, 0 );
			// If the study-level count is absent (read as 0) or not positive, the object-level
			// entries under the study are counted instead.
			if( numberOfStudyRelatedInstances <= 0 )
				numberOfStudyRelatedInstances = DataInfoUtilities.getLevel( study, Level.Object ).size();
			instanceCount += numberOfStudyRelatedInstances;
		}
		return DataManager.getInstance().getRequiredMemory(instanceCount) < ImpaxEECycleListProvider.AVAILABLE_MEMORY;
	}
	/**
	 * Linear search comparing UIDs with equals, so different objects for the same study match;
	 * each study in the list needs a non-null UID.
	 */
	private boolean listContaintsElement( List<IStudyInfo> studies, IStudyInfo compareStudy ){
		boolean found = false;
		for( IStudyInfo study : studies ){
			if( study.getUID().equals(compareStudy.getUID()) ){
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Returns the list of the last dialog built, or null if none has been built yet.
	 */
	public static List<IPatientInfo> getPatients() {
		return pats;
	}

	/**
	 * The constraints take effect only if the panel uses GridBagLayout; the cell fills both
	 * directions with 3-pixel insets on every side.
	 */
	public void addComponent( JPanel panel, int gridx, int gridy, Component addedComp ) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = gridx;
		gridBagConstraints.gridy = gridy;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		panel.add(addedComp, gridBagConstraints);
	}

	/**
	 * A click on the checkbox column header flips all checks in that table; clicks on other
	 * headers do nothing.
	 */
	public static class ColumnHeaderListener extends MouseAdapter {
		@Override
		public void mouseClicked( MouseEvent evt ) {
			JTable table = ( (JTableHeader) evt.getSource() ).getTable();
			TableColumnModel colModel = table.getColumnModel();

			// The index of the column whose header was clicked
			int vColIndex = colModel.getColumnIndexAtX(evt.getX());
			int mColIndex = table.convertColumnIndexToModel(vColIndex);

			// Return if not clicked on any column header
			if( vColIndex == -1 ) {
				return;
			}

			// Column reordering is turned off, so model column 0 is always the visible checkbox
			// column.
			if( mColIndex == 0 ){
				( (PatientTableModel) table.getModel() ).selectAll();
			}
		}
	}

	/**
	 * Holds one row per study of a patient, sorted by the study comparator, with a Boolean check
	 * in column 0 and display values in columns 1 to 3. row2StudyInfoMap maps each row index back
	 * to its study. Check changes go to its own listener list as IS_SELECTED events.
	 */
	private static class PatientTableModel extends AbstractTableModel {
		Object[][] data;
		String[] columnNames = {
				"[x]",// selection = 0,
				DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag( Tag.StudyDate ),// date = 1,
				DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag( Tag.Modality ),// modality = 2,
				DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag( Tag.StudyDescription ) };// description = 3
		Map<Integer, IStudyInfo> row2StudyInfoMap = new HashMap<>();

		private PatientTableModel(IPatientInfo patInfo) {
			// The row count comes from the patient's study count, and rows are filled in sorted
			// order.
			this.data = new Object[patInfo.getStudies().size()][4];

			int studyIndex = 0;
			List<IStudyInfo> studies = new ArrayList<>(patInfo.getStudies());
			Collections.sort( studies, StudyComparators.getStudyInfoComparator() );
			for (IStudyInfo studyInfo : studies) {
				this.row2StudyInfoMap.put(studyIndex, studyInfo);

				Date studyDate = DateTimeUtils.getStudyDateTime(studyInfo);
				StringBuilder modalities = new StringBuilder();
				for (ISeriesInfo seriesInfo : studyInfo.getSeries()) {
					String modalityInSeries = seriesInfo.getString(Tag.Modality);
					// A modality is appended only if its text is not already in the joined string,
					// so series CT, MR, CT give "CT,MR".
					if( modalities.indexOf(modalityInSeries) < 0) {
						if( modalities.length() != 0)
							modalities.append(',');
						modalities.append(modalityInSeries);
					}
				}
				String desc = studyInfo.getString(Tag.StudyDescription);

				// Checks studies the cycle list already displays, so the dialog opens showing the
				// current cycle list.
				this.data[studyIndex][0] = CycleListProviderFactory.getInstance().getCycleListProvider().isStudyDisplayed( studyInfo.getUID() );
				if( studyDate != null) {
					this.data[studyIndex][1] = DateTimeUtils.dateTime2String(studyDate);
				}
				else {
					this.data[studyIndex][1] = "N/A";
				}
				// Stores the StringBuilder itself; the default renderer shows it through toString.
				this.data[studyIndex][2] = modalities;
				this.data[studyIndex][3] = desc;

				studyIndex++;
			}
		}

		public void selectAll() {
			// If every row is checked, all become unchecked, otherwise all become checked. The
			// event uses -1 as its old value to mark a change to the whole table, which the dialog
			// undoes by calling selectAll again.
			boolean toSelect = areAllSelected();
			// loop over all elements and switch the selection state
			for (int row = 0; row < this.data.length; row++) {
				this.data[row][0] = !toSelect;
				fireTableCellUpdated( row, 0 );
			}
			propertyChange( new PropertyChangeEvent( this, EVENTID_IS_SELECTED, -1, isOneSelected() ) );
		}

		@Override
		public boolean isCellEditable( int rowIndex, int columnIndex ) {
			// Only the checkbox column can be edited; the other columns are display only.
			return columnIndex == 0;
		}

		public IStudyInfo getStudyInfo( int selectedRow ) {
			// Returns null for a row index that has no study.
			return this.row2StudyInfoMap.get(selectedRow);
		}

		//- AbstractTableModel specific methods ---------------------------------
		@Override
		public String getColumnName( int column ) {
			return this.columnNames[column];
		}
		@Override
		public int getRowCount() {
			return this.data.length;
		}
		@Override
		public int getColumnCount() {
			return this.columnNames.length;
		}
		@Override
		public Object getValueAt( int rowIndex, int columnIndex ) {
			return this.data[rowIndex][columnIndex];
		}
		@Override
		public Class<?> getColumnClass( int columnIndex ) {
			// Declaring Boolean makes JTable render and edit column 0 as a checkbox.
			if( columnIndex == 0 ) return Boolean.class;
			else return super.getColumnClass(columnIndex);
		}
		@Override
		public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
			// The event carries the edited row as its old value and, as its new value, whether any
			// row in this table is now checked.
			if( columnIndex == 0 ){
				this.data[rowIndex][columnIndex] = aValue;
				// Listeners run before the cell-updated event fires, so the dialog's listener may
				// already have set this cell back to false by the time the table repaints.
				propertyChange( new PropertyChangeEvent( this, EVENTID_IS_SELECTED, rowIndex, isOneSelected() ) );
			}else{
				super.setValueAt( aValue, rowIndex, columnIndex );
			}
			super.fireTableCellUpdated(rowIndex, columnIndex);
		}

		/**
		 * Unchecks every row without telling property listeners, so the dialog can call it while
		 * handling an event without causing another event.
		 */
		public void clearSelection() {
			for (int row = 0; row < this.data.length; row++) {
				this.data[row][0] = false;
				fireTableCellUpdated( row, 0 );
			}
		}
		public boolean isOneSelected() {
			boolean selected = false;
			for (int row = 0; row < this.data.length; row++) {
				// Any single checked row makes the result true; an empty table gives false.
				selected = selected || ((Boolean) this.data[row][0]).booleanValue();
			}
			return selected;
		}
		/**
		 * Returns true for a table with no rows.
		 */
		public boolean areAllSelected() {
			for (int row = 0; row < this.data.length; row++) {
				if( ! ((Boolean) this.data[row][0]).booleanValue() )
					return false;
			}
			return true;
		}

		// simple listener management for PropertyChangeListeners
		private List<PropertyChangeListener> propertyChangeListeners = null;

		/**
		 * Removes a PropertyChangeListener.
		 *
		 * @param cl
		 *            a PropertyChangeListener
		 */
		public void removePropertyChangeListener( PropertyChangeListener cl ) {
			if( this.propertyChangeListeners == null ) {
				return;
			}
			this.propertyChangeListeners.remove(cl);
		}

		/**
		 * Adds a PropertyChangeListener .
		 *
		 * @param cl
		 *            a PropertyChangeListener
		 */
		public void addPropertyChangeListener( PropertyChangeListener cl ) {
			if( this.propertyChangeListeners == null ) {
				this.propertyChangeListeners = new Vector<>();
			}
			// A listener already in the list is not added a second time.
			if( this.propertyChangeListeners.indexOf(cl) < 0 ) {
				this.propertyChangeListeners.add(cl);
			}
		}

		/**
		 * Informs all listeners about a PropertyChangeEvent.
		 *
		 * @param e
		 *            PropertyChangeEvent
		 */
		public void propertyChange( PropertyChangeEvent e ) {
			if( this.propertyChangeListeners != null ) {
				for( int i = 0; i < this.propertyChangeListeners.size(); i++ ) {
					this.propertyChangeListeners.get(i).propertyChange(e);
				}
			}
		}
	}

	@Override
	public void valueChanged( ListSelectionEvent event ) {
		// Acts only on the final event of a selection gesture. It clears the row selection in
		// every other patient table, and the listener is removed while clearing so those
		// clearSelection events do not call this method again.
		if( event.getValueIsAdjusting() == false ){
			ListSelectionModel model = (ListSelectionModel) event.getSource();
			for (JTable patTable : this.patInfoTableMap.values()) {
				ListSelectionModel otherModel = patTable.getSelectionModel();
				if( otherModel != model ){
					patTable.getSelectionModel().removeListSelectionListener( this );
					patTable.clearSelection();
					patTable.getSelectionModel().addListSelectionListener( this );
				}
			}
		}
	}

	/**
	 * "Load" action in the button panel below the patient list.
	 */
	private class LoadAction extends AbstractAction {
		public LoadAction(){
			super( Messages.getString("DialogNotForDiagnost.Load") );
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DialogNotForDiagnost.LoadTT") );
		}
		@Override
		public void actionPerformed( ActionEvent e ) {
			// Makes the cycle list match the studies checked in all tables.
			List<IStudyInfo> studyInfos = generateSelectedStudiesList();
			loadStudies(studyInfos);
		}
	}

	/**
	 * "Cancel" action in the button panel below the patient list.
	 */
	 private class CancelAction extends AbstractAction {
		public CancelAction(){
			super( Messages.getString("Close") );
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DialogNotForDiagnost.CloseTT") );
		}
		@Override
		public void actionPerformed( ActionEvent e ) {
			// Only hides the dialog, which lets the caller blocked in setVisible continue.
			CDViewerStudyChooserDialog.this.setVisible(false);
		}
	}

	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		// Keeps checks within one patient by clearing the checks and row selections of every other
		// table. If more than one study is then checked and memory is short, it warns and undoes
		// the change that raised the event.
		if( EVENTID_IS_SELECTED.equals( evt.getPropertyName() ) ){
			JTable tableSelected = null;
			// remove selection from all other tables
			for( JTable patTable : this.patInfoTableMap.values() ){
				if( patTable.getModel() != evt.getSource() ){
					// The selection listener is removed during clearSelection so valueChanged does
					// not run for this programmatic change.
					patTable.getSelectionModel().removeListSelectionListener( this );
					patTable.clearSelection();
					( (PatientTableModel) patTable.getModel() ).clearSelection();
					patTable.getSelectionModel().addListSelectionListener( this );
				}
				else tableSelected = patTable;
			}

			// check selected studies
			if( tableSelected != null ){
				// The other tables were just cleared, so this list holds only the checks of the
				// table that raised the event.
				List<IStudyInfo> studiesSelected = generateSelectedStudiesList();

				// there are at least 2 studies to load
				if( studiesSelected.size() > 1 && ! isMemoryEnough(studiesSelected) ){
					// show info text
					JOptionPane.showMessageDialog( this, Messages.getString("StudySelect.Warning.NotEnoughMemory") );

					// reset last check to false
					( (PatientTableModel) tableSelected.getModel() ).removePropertyChangeListener( this );
					// The old value is the row of a single checkbox edit, or -1 when selectAll
					// flipped the whole table.
					int row = ( (Integer) evt.getOldValue() ).intValue();
					if( row != -1 ) tableSelected.getModel().setValueAt( false, row, 0 );
					else ( (PatientTableModel) tableSelected.getModel() ).selectAll();// this switches all selected items to "not selected" as all were before ...
					( (PatientTableModel) tableSelected.getModel() ).addPropertyChangeListener( this );
				}
			}

			// enable the load button if at least one study is selected
			this.btnLoad.setEnabled( ( (Boolean) evt.getNewValue() ).booleanValue() );
		}
	}

	/**
	 * Creates a list of the studies the user has checked.
	 *
	 * @return a list of IStudyInfo
	 */
	private List<IStudyInfo> generateSelectedStudiesList() {
		// Reads the checkbox column of every table and turns each checked row back into its study
		// through the model's row map.
		List<IStudyInfo> studyInfos = new ArrayList<>();
		for (JTable table : this.patInfoTableMap.values()) {
			for (int row = 0; row < table.getModel().getRowCount(); row++) {
				if( ( (Boolean) table.getModel().getValueAt(row, 0) ).booleanValue() )
					studyInfos.add( ( (PatientTableModel) table.getModel() ).getStudyInfo(row) );
			}
		}
		return studyInfos;
	}

}// class
