/*
 * Gives static access to one shared ProcedureCodeExtractor, built at class load with the
 * "listtext.code_designator" value from the base configuration. Every method delegates to it, so
 * the designator cannot change afterwards. A null designator makes every lookup return no code.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.Collection;

public class ProcedureCodeUtil {
	private static final ProcedureCodeExtractor DELEGATE =
			new ProcedureCodeExtractor(
					ConfigurationProviderFactory.getBaseConfig().getString("listtext.code_designator"));

	public static ProcedureCodeExtractor getDefaultExtractor() {
		return DELEGATE;
	}

	public static Code getProcedureCode(IStudyInfo study) {
		return DELEGATE.getProcedureCode(study);
	}

	public static String getProcedureCodeValue(IStudyInfo study) {
		return DELEGATE.getProcedureCodeValue(study);
	}

	public static Collection<String> getProcedureCodeValues(Collection<IStudyInfo> studies) {
		return DELEGATE.getProcedureCodeValues(studies);
	}
}
