/*
 * Read-only table model listing the studies for the share dialog, with columns for study date,
 * description and modalities. The patient name shown in the panel title comes from the first
 * study, so the list must not be empty. Each study becomes an Entry that caches its display values
 * and its 1-based position in the input list. The entries are then sorted by study date, with ties
 * kept in input order.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

class StudiesListTableModel extends AbstractTableModel {

	/**
	 * Localized column titles from the DICOM tag dictionary, resolved once when the class is
	 * loaded. Their order must match the column constants below.
	 */
	private static final String[]	COLUMN_NAMES			= {
			DicomTagDictionaryFactory.getLocaleDictionary().getNameForTagWithPrefix( Tag.StudyDate ),
			DicomTagDictionaryFactory.getLocaleDictionary().getNameForTagWithPrefix( Tag.StudyDescription ),
			DicomTagDictionaryFactory.getLocaleDictionary().getNameForTagWithPrefix( Tag.Modality ) };

	private static final int		STUDY_DATE_COLUMN		= 0;
	private static final int		STUDY_DESCRIPTION_COLUMN= 1;
	private static final int		MODALITY_COLUMN			= 2;
	
	private final String			patientName;
	private final List<Entry>		content;

	StudiesListTableModel( List<IStudyInfo> studies ) {
		// use study info from the first study to get the patient information
		this.patientName = PersonNameUtilities
				.personNameToHRReverseShort( new PersonName( studies.get( 0 ).getPatient().getString( Tag.PatientName ), true ) );

		this.content = new ArrayList<Entry>( studies.size() );
		this.init( studies );
	}

	private void init( List<IStudyInfo> studies ) {
		this.content.clear();
		int index = 0;
		for( IStudyInfo study : studies ) {
			// The pre-increment makes the indices start at 1. They only break ties in the
			// comparator, so only their order matters.
			this.content.add( new Entry( study, ++index ) );
		}
		Collections.sort( this.content, EntryComparator.INSTANCE );
	}

	public String getPatientName() {
		return this.patientName;
	}

	@Override
	public int getRowCount() {
		return this.content.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName( int column ) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex ) {
		Entry entry = this.content.get( rowIndex );
		switch( columnIndex ) {
		case STUDY_DATE_COLUMN:
			// A study with no date shows an empty cell: the break falls through to the final null.
			if( entry.studyDate != null ) {
				return DateTimeUtils.dateTime2String( entry.studyDate );
			}
			break;
		case STUDY_DESCRIPTION_COLUMN:
			return entry.studyDescription;
		case MODALITY_COLUMN:
			return entry.modalities;

		default:
			break;
		}

		// Also returned for any column index outside the three known ones.
		return null;
	}

	private static class Entry {

		final Date		studyDate;
		final String	studyDescription;
		final String	modalities;
		final int		index;

		Entry( IStudyInfo study, int index ) {
			this.studyDate = DateTimeUtils.getStudyDateTime( study.getAttributes() );
			this.studyDescription = study.getString( Tag.StudyDescription );
			// All modalities of the study are joined into one display string when the entry is
			// created, so later cell lookups do no parsing.
			this.modalities = DicomUtils.getModalitiesInStudiesAsString( study.getAttributes(), true, true );
			this.index = index;
		}
	}

	private static enum EntryComparator implements Comparator<Entry> {

		INSTANCE;

		@Override
		public int compare( Entry entry1, Entry entry2 ) {
			// Order comes from CompareUtils.compareAdvanced on the dates.
			int result = CompareUtils.compareAdvanced( entry1.studyDate, entry2.studyDate );
			if( result == 0 ) {
				// Give those, for which no study date could be found,
				// at least a predictable order:
				result = (entry1.index - entry2.index);
			}

			return result;
		}
	}
}
