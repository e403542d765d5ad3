package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.Collection;

public interface IDisplayedStudies {

	/**
	 * @return The active study for diagnosis or prefetching. Never
	 * <code>null</code>.
	 */
	IStudyInfo getActiveStudy();

	/**
	 * @return The base study if studies are arranged for diagnosis. The study
	 * is either part of the returned collection (see {@link #getAllStudies()}
	 * or a variant of this study which the active study is registered to.
	 * Returns <code>null</code> otherwise.
	 */
	IStudyInfo getBaseStudy();

	/**
	 * @return An unmodifiable collection of all studies being displayed
     *   on one or several monitors. The collection is sorted by a provider
     *   specific order. The active study is part of the collection.
     *   If more than one study is returned, the studies are arranged as
     *   a set of related comparative studies.
	 */
	Collection<IStudyInfo> getAllStudies();

}
