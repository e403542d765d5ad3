/*
 * Provides the fixed lists of choices shown for filter criteria such as modality, patient sex,
 * study status and yes/no fields. Each item pairs a display label from toString with the value
 * written into the query from getValue, and isMyCode decides whether a stored code selects that
 * item. Generic sets are built from arbitrary objects through createSelectionSet, while the fixed
 * sets are nested classes whose items are shared static constants.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.listtext.lta.util.DicomStudyStatus;
import com.renvorio.pacs.listtext.lta.util.Modality;

/**
 * Some commonly used selection sets.
 */
public class FilterSelectionSets {

	/**
	 * Modality selection set
	 */
	public static final IFilterSelectionSet MODALITY_SELECTION_SET = createSelectionSet((Object[]) Modality
			.valuesConfigured().toArray(new Modality[0]));

	/**
	 * Patient sex selection set
	 */
	public static final IFilterSelectionSet PATIENT_SEX_SELECTION_SET = new PatientSexSelectionSet();

	/**
	 * Study status selection set.
	 */
	public static final StudyStatusSelectionSet STUDY_STATUS_SELECTION_SET = new StudyStatusSelectionSet();

	/**
	 * Yes/No selection set.
	 */
	public static final YesNoSelectionSet YES_NO_SELECTION_SET = new YesNoSelectionSet();

	/**
	 * Clinical Trial Series Description selection set.
	 */
	public static final ClinicalTrialSeriesDescriptionSelectionSet CLINICAL_TRIAL_SERIES_DECRIPTION_SELECTION_SET = new ClinicalTrialSeriesDescriptionSelectionSet();

	/**
	 * Wraps the given array without copying it, so every call to getSelectionItems returns that
	 * same array and changes to it are seen by all users; a null array yields null.
	 */
	public static IFilterSelectionSet createSelectionSet(final IFilterSelectionSetItem[] items) {
		if (items != null) {
			return new IFilterSelectionSet() {

				@Override
				public IFilterSelectionSetItem[] getSelectionItems() {
					return items;
				}
			};
		}
		return null;
	}

	/**
	 * Turns any objects into selection items; the modality set uses it with the contents of
	 * Modality.valuesConfigured(), read once when this class is loaded.
	 */
	public static IFilterSelectionSet createSelectionSet(final Object[] items) {
		if (items != null) {
			IFilterSelectionSetItem[] setItems = new IFilterSelectionSetItem[items.length];
			for (int i = 0; i < items.length; i++) {
				// Both the label and the value are the element's toString result, captured once
				// here, so later changes to the element are not reflected.
				final String item = items[i].toString();
				setItems[i] = new IFilterSelectionSetItem() {

					@Override
					public String toString() {
						return item;
					}

					@Override
					public String getValue() {
						return item;
					}

					/**
					 * Default implementation of comparitaor between the value and this item
					 * Must be overridden if for DICOM values (like StudyStatus or Sex)
					 */
					@Override
					public boolean isMyCode(final Object code) {
						// Matching is exact and case-sensitive, unlike the fixed sex and yes/no
						// items, which ignore case.
						return item.equals(code);
					}
				};
			}
			return createSelectionSet(setItems);
		}
		return null;
	}

	/**
	 * This corresponds to the Sex Selection Set
	 */
	public static final class PatientSexSelectionSet implements IFilterSelectionSet {

		/**
		 * The value sent is the single-letter code M, F or O, while the label is localized through
		 * Messages; isMyCode accepts the code in either case, so "m" also selects MALE_ITEM.
		 */
		public static final IFilterSelectionSetItem MALE_ITEM = new IFilterSelectionSetItem() {

			@Override
			public boolean isMyCode(final Object code) {
				return code instanceof String && "M".equalsIgnoreCase((String) code);
			}

			@Override
			public String getValue() {
				return "M";
			}

			@Override
			public String toString() {
				return Messages.getString("FilterSelectionSet.Sex.Male");
			}
		};

		public static final IFilterSelectionSetItem FEMALE_ITEM = new IFilterSelectionSetItem() {

			@Override
			public boolean isMyCode(final Object code) {
				return code instanceof String && "F".equalsIgnoreCase((String) code);
			}

			@Override
			public String getValue() {
				return "F";
			}

			@Override
			public String toString() {
				return Messages.getString("FilterSelectionSet.Sex.Female");
			}
		};

		public static final IFilterSelectionSetItem OTHER_ITEM = new IFilterSelectionSetItem() {

			@Override
			public boolean isMyCode(final Object code) {
				return code instanceof String && "O".equalsIgnoreCase((String) code);
			}

			@Override
			public String getValue() {
				return "O";
			}

			@Override
			public String toString() {
				return Messages.getString("FilterSelectionSet.Sex.Other");
			}
		};

		@Override
		public IFilterSelectionSetItem[] getSelectionItems() {
			// A fresh array is built on each call, so callers may modify it without affecting the
			// shared items; the order is male, female, other.
			return new IFilterSelectionSetItem[] { MALE_ITEM, FEMALE_ITEM, OTHER_ITEM };
		}
	}

	/**
	 * Selection set of the DICOM study status
	 */
	public static final class StudyStatusSelectionSet implements IFilterSelectionSet {

		/**
		 * Status exposed to the Selection Set.
		 */
		public static final class StudyStatusFilterSelection implements IFilterSelectionSetItem {

			@Override
			public boolean isMyCode(final Object code) {
				// The code is parsed with DicomStudyStatus.fromString and matched by comparing its
				// state enum, so any spelling that parser maps to the same state selects this
				// item.
				return DicomStudyStatus.fromString((String) code).getState() == status;
			}

			private DicomStudyStatus.DicomStudyStatusEnum status;

			/**
			 * @param theStatus
			 */
			public StudyStatusFilterSelection(final DicomStudyStatus.DicomStudyStatusEnum theStatus) {
				// The status is fixed at construction; the three static items below are the only
				// instances created in this class.
				status = theStatus;
			}

			@Override
			public String getValue() {
				// The query value is the status's DICOM form, while toString gives the enum's
				// display text.
				return status.getDicom();
			}

			@Override
			public String toString() {
				return status.toString();
			}
		}

		public static final IFilterSelectionSetItem REPORTED_ITEM = new StudyStatusFilterSelection(
				DicomStudyStatus.DicomStudyStatusEnum.Read);

		public static final IFilterSelectionSetItem UNREPORTED_ITEM = new StudyStatusFilterSelection(
				DicomStudyStatus.DicomStudyStatusEnum.Unread);

		public static final IFilterSelectionSetItem REPORTING_ITEM = new StudyStatusFilterSelection(
				DicomStudyStatus.DicomStudyStatusEnum.Reading);

		@Override
		public IFilterSelectionSetItem[] getSelectionItems() {
			// Unreported comes first, ahead of reported and reporting, regardless of the field
			// order above.
			return new IFilterSelectionSetItem[] { UNREPORTED_ITEM, REPORTED_ITEM, REPORTING_ITEM };
		}
	}

	/**
	 * Translates the selected value to either "YES" or "NO".
	 */
	public static final class YesNoSelectionSet implements IFilterSelectionSet {

		/**
		 * YES_ITEM and NO_ITEM accept a code only if it is a String; other types, including null,
		 * never match.
		 */
		public static final IFilterSelectionSetItem YES_ITEM = new IFilterSelectionSetItem() {

			/**
			 * Returns true if a given object is equal to YES (case insensitive [= ignorecase])
			 */
			@Override
			public boolean isMyCode(final Object code) {
				return code instanceof String && ("YES").equalsIgnoreCase((String) code);
			}

			@Override
			public String getValue() {
				return "YES";
			}

			@Override
			public String toString() {
				return Messages.getString("FilterSelectionSet.YesNo.Yes");
			}
		};

		public static final IFilterSelectionSetItem NO_ITEM = new IFilterSelectionSetItem() {
			
			/**
			 * Returns true if a given object is equal to NO (case insensitive [= ignorecase])
			 */
			@Override
			public boolean isMyCode(final Object code) {
				return code instanceof String && ("NO").equalsIgnoreCase((String) code);
			}

			@Override
			public String getValue() {
				return "NO";
			}

			@Override
			public String toString() {
				return Messages.getString("FilterSelectionSet.YesNo.No");
			}
		};

		@Override
		public IFilterSelectionSetItem[] getSelectionItems() {
			// Values are the literal strings YES and NO; labels come from Messages.
			return new IFilterSelectionSetItem[] { YES_ITEM, NO_ITEM };
		}
	}

	/**
	 * Empty Value or Value "IMPAX_ForResearch"
	 */
	public static final class ClinicalTrialSeriesDescriptionSelectionSet implements IFilterSelectionSet {

		/**
		 * Empty Value selection item
		 */
		public static final IFilterSelectionSetItem EMPTY_ITEM = new IFilterSelectionSetItem() {

			@Override
			public boolean isMyCode(final Object code) {
				// Compares against getValue ignoring case, the same rule CLINICAL_TRIAL_ITEM uses.
				return code instanceof String && getValue().equalsIgnoreCase((String) code);
			}

			@Override
			public String getValue() {
				return "";
			}

			@Override
			public String toString() {
				return Messages.getString("FilterSelectionSet.ClinicalTrialSeriesDescription.Empty");
			}
		};


		/**
		 * Clinical Trial selection item 
		 */
		public static final IFilterSelectionSetItem CLINICAL_TRIAL_ITEM = new IFilterSelectionSetItem() {

			@Override
			public boolean isMyCode(final Object code) {
				return code instanceof String && getValue().equalsIgnoreCase((String) code);
			} 

			@Override
			public String getValue() {
				return "IMPAX_ForResearch"; 
			}

			@Override
			public String toString() {
				return Messages.getString("FilterSelectionSet.ClinicalTrialSeriesDescription.ClinicalTrial");
			}
		};
		
		/**
		 * New array per call, in the order empty item, then clinical-trial item.
		 */
		@Override
		public IFilterSelectionSetItem[] getSelectionItems() {
			return new IFilterSelectionSetItem[] { EMPTY_ITEM, CLINICAL_TRIAL_ITEM };
		}
	}	
}
