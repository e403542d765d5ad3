/*
 * Defines shared instances of negating and other client-side filter entry types, plus
 * ADVANCED_TYPES, an unmodifiable list that mixes them with instances inherited from
 * FilterEntryTypes. Every nested type implements IClientSideFilterEntryType, reports no OR support
 * and writes nothing into a query dataset. AdvancedFilterEntry therefore evaluates entries of
 * these types on the client. The matching itself comes from the ClientSideFilter that
 * ClientSideFactory builds for the type. Each type is identified by its getCode string.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryTypes;
import com.renvorio.pacs.listtext.lta.filter.IFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.IFilterEntryType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * 
 * @category API
 *
 * Advanced filter entry types available in all advanced filter
 * entries.
 *
 */
public class AdvancedFilterEntryTypes extends FilterEntryTypes {
	
	/**
	 * Single shared instances; the nested classes hold no state.
	 */
	public static final IFilterEntryType instanceNotEquals = new NotEquals();
	public static final IFilterEntryType instanceNotEqualsIgnoreCase = new NotEqualsIgnoreCase();
	public static final IFilterEntryType instanceNotNamed = new NotNamed();
	public static final IFilterEntryType instanceNotContains = new NotContains();
	public static final IFilterEntryType instanceDicomStatusEqualsNot = new DicomStatusEqualsNot();
	public static final IFilterEntryType instanceRequestingPhysicianNotNamed = new RequestingPhysicianNotNamed();
	public static final IFilterEntryType instanceRequestingServiceNotContains = new RequestingServiceNotContains();
	public static final IFilterEntryType instanceNameStartsWithLetters =  new NameStartsWithLetters();
	
	/**
	 * instanceNameStartsWithLetters is defined above but is not part of this list.
	 */
	public static final List<IFilterEntryType>	ADVANCED_TYPES;

	static {
		// Wrapped as unmodifiable, so any change to the list throws UnsupportedOperationException.
		ADVANCED_TYPES = Collections.unmodifiableList(Arrays.asList(
				AdvancedFilterEntryTypes.instanceNotEquals
				,AdvancedFilterEntryTypes.instanceNotEqualsIgnoreCase
				,AdvancedFilterEntryTypes.instanceNotNamed
				,AdvancedFilterEntryTypes.instanceNotContains
				,AdvancedFilterEntryTypes.instanceDateTimeRange
				,AdvancedFilterEntryTypes.instanceYesterdayTodayTime
				,AdvancedFilterEntryTypes.instanceLastXHoursTime
				,AdvancedFilterEntryTypes.instanceYesterdayTime
				,AdvancedFilterEntryTypes.instanceTodayTime

				,AdvancedFilterEntryTypes.instanceDicomStatusEquals
				,AdvancedFilterEntryTypes.instanceDicomStatusEqualsNot
				,AdvancedFilterEntryTypes.instanceRequestingPhysicianNotNamed
				,AdvancedFilterEntryTypes.instanceRequestingServiceNotContains
		));
	}
	

	/**
	 * Because supportsORMatch is false, any group containing this type makes AdvancedFilterEntry's
	 * OR check fail.
	 */
	private static class NotEquals implements IClientSideFilterEntryType {

		@Override
		public String toString() {
			return Messages.getString("FilterTypes.EqualsNot");
		}
		
		@Override
		public String getCode() {
			return "not_equals";
		}

		@Override
		public boolean supportsORMatch() {
			return false;	//negation should always run on the client
		}

		/**
		 * Empty on purpose: nothing is written into the query, and matching is left entirely to
		 * the client-side filter.
		 */
		@Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
			
		}
	}
	
	/**
	 * Shares its display text with NotEquals and DicomStatusEqualsNot; only the code tells them
	 * apart.
	 */
	private static class NotEqualsIgnoreCase implements IClientSideFilterEntryType {

		@Override
		public String toString() {
			return Messages.getString("FilterTypes.EqualsNot");
		}
		
		@Override
		public String getCode() {
			return "not_equalsIgnoreCase";
		}

		@Override
		public boolean supportsORMatch() {
			return false;	//negation should always run on the client
		}

		@Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {

		}
	}
	
	private static class NotNamed implements IClientSideFilterEntryType {

		@Override
		public String toString() {
			return Messages.getString("FilterTypes.NotNamed");
		}
		
		@Override
		public String getCode() {
			return "not_named";
		}

		@Override
		public boolean supportsORMatch() {
			return false;	//negation should always run on the client
		}

		@Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
			
		}
	}
	
	/**
	 * Has no toString override, unlike its siblings.
	 */
	private static class NameStartsWithLetters implements IClientSideFilterEntryType {

		@Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {

		}

		@Override
		public boolean supportsORMatch() {
			return false;
		}

		@Override
		public String getCode() {
			return "name_start_with_letters";
		}
	}

	private static class NotContains implements IClientSideFilterEntryType {

		@Override
		public String toString() {
			return Messages.getString("FilterTypes.ContainsNot");
		}
		
		@Override
		public String getCode() {
			return "not_contains";
		}

		@Override
		public boolean supportsORMatch() {
			return false;	//negation should always run on the client
		}

		@Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
			
		}
	}
	

	/**
	 * Reports the same display text as NotEquals but a distinct code.
	 */
	private static class DicomStatusEqualsNot implements IClientSideFilterEntryType {

		@Override
		public String toString() {
			return Messages.getString("FilterTypes.EqualsNot");
		}
		
		@Override
		public boolean supportsORMatch() {
			return false;	//negation should always run on the client
		}
		
		@Override
		public void modifyDataset(IFilterEntry fe, Attributes ds, FilterModifiers modifiers) {
			
		}

		@Override
		public String getCode() {
			return "dicom_status_equals_not";
		}
	}
	
	/**
	 * Inherits the display text and the missing OR support from NotNamed; only the code is new.
	 */
	private static class RequestingPhysicianNotNamed extends NotNamed {

		@Override
		public void modifyDataset(IFilterEntry fe, Attributes object, FilterModifiers modifiers) {

		}

		@Override
		public String getCode() {
			return "req_physician_not_named";
		}
		
	}
	
	/**
	 * Inherits the display text and the missing OR support from NotContains; only the code is new.
	 */
	private static class RequestingServiceNotContains extends NotContains {

		@Override
		public void modifyDataset(IFilterEntry fe, Attributes object, FilterModifiers modifiers) {

		}

		@Override
		public String getCode() {
			return "req_service_not_contains";
		}
		
	}
}
