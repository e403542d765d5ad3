/*
 * Contract for a named study group that also acts as a procedure code group and exposes its
 * protocol codes as a set.
 */
package com.renvorio.pacs.impaxee.grouping;

import com.renvorio.pacs.impaxee.model.xml.shared.INamedElement;
import com.renvorio.pacs.listtext.lta.util.IProcedureCodeGroup;

import java.util.Set;

public interface IStudyGroupingDefinition extends INamedElement, IProcedureCodeGroup {

	@Override
	String getName();

	Set<String> protocolCodesAsSet();
}
