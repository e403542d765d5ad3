/*
 * List model that filters keywords by a case-insensitive wildcard search. totalSet holds every
 * keyword keyed by its lower-cased text in sorted order, qualifiedSet is what the list shows, and
 * qualify and reset rebuild it and notify listeners.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.IKeyword;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;

class SearchableKeywordListModel extends AbstractListModel {

	/**
	 * Keywords whose lower-cased text is equal collapse to the last one here, while the initial
	 * qualifiedSet keeps them all in input order.
	 */
	private Map<String, IKeyword> totalSet;
	private List<IKeyword> qualifiedSet;
	private String qualifier;

	public SearchableKeywordListModel(Collection<? extends IKeyword> keywords) {

		totalSet = new TreeMap<String, IKeyword>();
		qualifiedSet = new ArrayList<IKeyword>();
		qualifier = null;

		if (keywords != null) {

			qualifiedSet.addAll(keywords);
			for (IKeyword keyword : keywords) {
				totalSet.put(keyword.toString().toLowerCase(Locale.getDefault()), keyword);
			}
		}
	}

	public int getSize() {
		return qualifiedSet.size();
	}

	public Object getElementAt(int index) {
		return qualifiedSet.get(index);
	}

	/**
	 * Does nothing while no filter is set; otherwise shows every keyword again in sorted key
	 * order.
	 */
	public void reset() {

		if (qualifier != null) {

			qualifier = null;
			qualifiedSet.clear();
			qualifiedSet.addAll(totalSet.values());
			fireContentsChanged(this, 0, getSize());
		}
	}

	public void qualify(String s) {

		if (s == null) {

			reset();

		} else if (!s.equals(qualifier)) {

			// only '*' and '?' act as wildcards, everything else is matched literally
			String pattern = Pattern.quote(s.toLowerCase(Locale.getDefault())).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
			s = s.replaceAll("\\*", ".*");
			s = s.replaceAll("\\?", ".");
			qualifier = s;
			qualifiedSet.clear();

			// Example: s = Ch*st gives the pattern \Qch\E.*\Qst\E. Keys containing ch followed
			// later by st, such as chest, match anywhere in their text.
			String regex = ".*" + pattern + ".*";
			for (Map.Entry<String, IKeyword> me : totalSet.entrySet()) {

				if (me.getKey().matches(regex)) {

					qualifiedSet.add(me.getValue());
				}
			}

			fireContentsChanged(this, 0, getSize());
		}
	}
}
