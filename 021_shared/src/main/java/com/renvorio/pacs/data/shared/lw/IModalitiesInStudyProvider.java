/*
 * Supplies the set of modality strings found in a single study.
 */
package com.renvorio.pacs.data.shared.lw;

import java.util.Set;

public interface IModalitiesInStudyProvider {
	Set<String> getModalitiesInStudy();
}
