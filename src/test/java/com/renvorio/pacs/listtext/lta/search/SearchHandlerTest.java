/*
 * Checks that a source reporting null search tags does not empty the handler's common tag set,
 * which then equals the other source's list. Each source is a proxy that returns its name from
 * toString and its tag list from every other method.
 */
package com.renvorio.pacs.listtext.lta.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.data.shared.filter.FilterLevel;
import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The search tags that the sources of one search handler have in common.
 */
class SearchHandlerTest {

	private static IDataInfoSource source(String name, List<FilterTag> searchTags) {
		return (IDataInfoSource) Proxy.newProxyInstance(SearchHandlerTest.class.getClassLoader(), new Class<?>[] { IDataInfoSource.class },
				(proxy, method, args) -> "toString".equals(method.getName()) ? name : searchTags);
	}

	@Test
	void aSourceWithoutSearchTagsLeavesTheOtherSourcesTagsInCommon() {
		List<FilterTag> tags = List.of(FilterTag.createDicomFilterTag(0x00100010, FilterLevel.Patient));
		SearchHandler handler = new SearchHandler();
		handler.addDataInfoSource(source("archive", tags));
		handler.addDataInfoSource(source("local", null));

		// The common set must be exactly the archive's one-tag list.
		assertEquals(tags, handler.getCommonSearchFilterTags());
	}
}
