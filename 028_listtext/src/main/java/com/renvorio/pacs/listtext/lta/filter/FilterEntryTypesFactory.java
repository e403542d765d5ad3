/*
 * Supplies the filter entry types a user may pick for a DICOM attribute, and resolves a stored
 * type code back to its instance. getFilterEntryTypes first handles a few tags with early returns,
 * then adds types by the attribute's VR, and appends advanced-only types when the advanced flag is
 * set. The order of additions is the order of the returned list. The list holds the shared
 * instances from FilterEntryTypes and AdvancedFilterEntryTypes, not new objects.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilterEntryTypes;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class FilterEntryTypesFactory {

	/**
	 * Searches the basic types first, then the advanced ones, and returns the first whose code
	 * equals the argument, or null if none does; code must not be null since it is dereferenced.
	 */
	public static IFilterEntryType getFilterEntryTypeForCode(String code) {
		for (IFilterEntryType type : FilterEntryTypes.types) {
			if (code.equals(type.getCode()))
				return type;
		}
		for (IFilterEntryType type : AdvancedFilterEntryTypes.ADVANCED_TYPES) {
			if (code.equals(type.getCode()))
				return type;
		}
		return null;
	}

	/**
	 * Same as the three-argument form with advanced off, so advanced-only types are left out
	 * except those the VR branches add unconditionally.
	 */
	public static List<IFilterEntryType> getFilterEntryTypes(VR vr, int tag) {
		return getFilterEntryTypes(vr, tag, false);
	}

	public static List<IFilterEntryType> getFilterEntryTypes(VR vr, int tag, boolean advanced) {
		int intVR = vr.code();
		List<IFilterEntryType> types = new ArrayList<IFilterEntryType>();
		// These special tags return early, so the VR-based rules below never apply to them, even
		// when their VR would match a branch.
		if (tag == Tag.ScheduledProcedureStepID) {
			types.add(FilterEntryTypes.instanceEquals);
			return types;
		}
		if (tag==4390932){
			types.add(FilterEntryTypes.instanceCallingAETEquals);
			return types;
		}
		if (tag==Tag.StudyStatusID) {
			types.add(FilterEntryTypes.instanceDicomStatusEquals);
			types.add(AdvancedFilterEntryTypes.instanceDicomStatusEqualsNot);
			return types;
		}
		if (tag == Tag.RequestingPhysician) {
			types.add(FilterEntryTypes.instanceNamed);
			// Ideographic and phonetic name matching is offered unless the configuration reports
			// German, in which case only the debug setting brings them back.
			if (!ConfigUtilities.isGerman() || ConfigUtilities.isDebug()) {
				types.add(FilterEntryTypes.instanceIdeographics);
				types.add(FilterEntryTypes.instancePhonetics);
			}
			if (advanced) {
				types.add(AdvancedFilterEntryTypes.instanceRequestingPhysicianNotNamed);
			}
			return types;
		}
		if (tag == Tag.RequestingService) {
			types.add(FilterEntryTypes.instanceContainsIgnoreCase);
			types.add(FilterEntryTypes.instanceEqualsIgnoreCase);
			if (advanced) {
				types.add(AdvancedFilterEntryTypes.instanceRequestingServiceNotContains);
			}
			return types;
		}
		// special handling for PatientID and IssuerOfPatientID
		if (tag == Tag.IssuerOfPatientID || tag == Tag.PatientID) {
			types.add(FilterEntryTypes.instanceEquals);
			return types;
		}

		if (intVR == VR.PN.code()) {
			types.add(FilterEntryTypes.instanceNamed);
			if (!ConfigUtilities.isGerman() || ConfigUtilities.isDebug()) {
				types.add(FilterEntryTypes.instanceIdeographics);
				types.add(FilterEntryTypes.instancePhonetics);
			}
			if (advanced) {
				types.add(AdvancedFilterEntryTypes.instanceNotNamed);
			}
			return types;
		}

		// The VR branches below do not return, but each tests a different VR code, so at most one
		// of them adds types. Example: an LO attribute with advanced off gets Contains, Equals,
		// StartsWith, EndsWith in that order.
		if (intVR == VR.UL.code() || intVR == VR.US.code()) {
			types.add(FilterEntryTypes.instanceEquals);
			if (advanced) {
				types.add(AdvancedFilterEntryTypes.instanceNotEquals);
			}
		}

		if (intVR == VR.CS.code() || intVR == VR.SH.code()) {
			if (tag == Tag.ModalitiesInStudy) {
				types.add(FilterEntryTypes.instanceMultiEqualsIgnoreCase);
				if (advanced) {
					types.add(AdvancedFilterEntryTypes.instanceNotContains);
				}
			} else if (tag == Tag.Modality) {
				types.add(FilterEntryTypes.instanceEqualsIgnoreCase);
				if (advanced) {
					types.add(AdvancedFilterEntryTypes.instanceNotEqualsIgnoreCase);
				}
			} else if (tag == Tag.StationName) {
				types.add(FilterEntryTypes.instanceEqualsIgnoreCase);
				types.add(FilterEntryTypes.instanceStartsWithIgnoreCase);
				types.add(FilterEntryTypes.instanceEndsWithIgnoreCase);
				types.add(FilterEntryTypes.instanceContainsIgnoreCase);
			} else if (tag == Tag.PatientSex) {
				types.add(FilterEntryTypes.instanceEquals);
				if (advanced) {
					types.add(AdvancedFilterEntryTypes.instanceNotEquals);
				}
			} else {
				types.add(FilterEntryTypes.instanceEquals);
				types.add(FilterEntryTypes.instanceStartsWith);
				types.add(FilterEntryTypes.instanceEndsWith);
				types.add(FilterEntryTypes.instanceContains);
				if (advanced) {
					types.add(AdvancedFilterEntryTypes.instanceNotEquals);
					types.add(AdvancedFilterEntryTypes.instanceNotContains);
				}
			}
		}
		if (intVR == VR.AE.code() || intVR == VR.LO.code() || intVR == VR.LT.code() || intVR == VR.ST.code()
				|| intVR == VR.UT.code() || intVR == VR.IS.code()) {
			types.add(FilterEntryTypes.instanceContains);
			types.add(FilterEntryTypes.instanceEquals);
			types.add(FilterEntryTypes.instanceStartsWith);
			types.add(FilterEntryTypes.instanceEndsWith);
			if (advanced) {
				types.add(AdvancedFilterEntryTypes.instanceNotContains);
				types.add(AdvancedFilterEntryTypes.instanceNotEquals);
			}
		}
		if (intVR == VR.DA.code() || intVR == VR.DT.code()) {
			types.add(FilterEntryTypes.instanceRange);
			types.add(FilterEntryTypes.instanceEquals);
			// Study Date,
			// Scheduled Procedure Step Start DateTime,
			// Performed Procedure Step Start Date
			if (tag == Tag.StudyDate || tag == Tag.ScheduledProcedureStepStartDateTime ||tag==Tag.PerformedProcedureStepStartDate) {
				// Today, DaysOld and the advanced UntilPreviousScheduledDate type are added for
				// these three date tags whether or not the advanced flag is set.
				types.add(FilterEntryTypes.instanceToday);
				types.add(FilterEntryTypes.instanceDaysOld);
				types.add(AdvancedFilterEntryTypes.instanceUntilPreviousScheduledDate);
			}
			if (tag == Tag.PatientBirthDate) {
				types.add(FilterEntryTypes.instanceOlderThen);
				types.add(FilterEntryTypes.instanceYoungerThen);
			}
			
		}
		
		// Time attributes get only advanced types, again regardless of the advanced flag.
		if (intVR == VR.TM.code()) {
			types.add(AdvancedFilterEntryTypes.instanceDateTimeRange);
			types.add(AdvancedFilterEntryTypes.instanceYesterdayTodayTime);
			types.add(AdvancedFilterEntryTypes.instanceYesterdayTime);
			types.add(AdvancedFilterEntryTypes.instanceTodayTime);
			types.add(AdvancedFilterEntryTypes.instanceNDayTime);
			types.add(AdvancedFilterEntryTypes.instanceLastXHoursTime);
		}
		
		if (intVR == VR.SQ.code()) {
			// some sequences are also searchable as text
			if (tag == Tag.ScheduledWorkitemCodeSequence || tag == Tag.ScheduledHumanPerformersSequence) {
				types.add(FilterEntryTypes.instanceEquals);
			}
			// Every sequence gets the code-equals type; the two listed sequences also get plain
			// text equality before it.
			types.add(FilterEntryTypes.instanceCodeEquals);
		}

		if (intVR == VR.AS.code()) {
			types.add(FilterEntryTypes.instanceEquals);
			types.add(FilterEntryTypes.instanceRange);
		}
		
		// Fallback for any VR not covered above, so the returned list is never empty.
		if (types.isEmpty()) {
			types.add(FilterEntryTypes.instanceEquals);
		}
		return types;
	}
}
