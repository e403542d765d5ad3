/*
 * Pairs an object ID with the studies found for it, holding both as public final fields that are
 * set once in the constructor.
 */
package com.renvorio.pacs.listtext.lta.datafinder;

import com.renvorio.integration.ObjectID;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

public class AlternativeSearchResult {
	public final ObjectID objectResult;
	public final List<IStudyInfo> dataResult;

	public AlternativeSearchResult(ObjectID object, List<IStudyInfo> studies) {
		this.objectResult = object;
		this.dataResult = studies;
	}

}
