/*
 * Models a named set of tag conditions with an id and a manufacturer flag, stored as XML and
 * ordered by name. Conditions live in a list that callers can read directly or replace. clone and
 * initWith copy the fields, and hasSameConditions compares two descriptors by their conditions
 * regardless of order.
 */
package com.renvorio.pacs.impaxee.descriptors;

import com.renvorio.pacs.impaxee.hanging.attributes.ConfiguredAttributeFilter;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractHighlightedXMLElement;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.ComparatorUtils;

public class Descriptor extends AbstractHighlightedXMLElement {

	public final static Comparator<Descriptor> COMPARATOR;

	static {
		// Primary strength compares base letters only, so names that differ just in case or
		// accents sort as equal; null descriptors sort first.
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
		COMPARATOR = ComparatorUtils.nullLowComparator((d1, d2) -> collator.compare(d1.name, d2.name));
	}

	private Long id;
	private Boolean isManufacturer;
	private List<Condition> conditions = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getIsManufacturer() {
		return isManufacturer;
	}

	public void setIsManufacturer(Boolean isManufacturer) {
		this.isManufacturer = isManufacturer;
	}

	public Condition getCondition(int index) {
		if (index < 0 || index >= conditions.size()) {
			return null;
		} else {
			return conditions.get(index);
		}
	}

	public void addCondition(Condition c) {
		if (c != null) {
			conditions.add(c);
		}
	}

	public boolean removeCondition(Condition c) {
		return conditions.remove(c);
	}

	public List<Condition> conditions() {
		return conditions;
	}

	public void replaceConditions(List<Condition> newConditions) {
		// Adopts the given list itself, so later changes made through either reference affect this
		// descriptor.
		this.conditions = newConditions;
	}

	public Condition[] conditionsAsArray() {
		return conditions.toArray(new Condition[conditions.size()]);
	}

	@Override
	public Descriptor clone() {
		Descriptor d = new Descriptor();
		d.initWith(this);
		return d;
	}

	/**
	 * Copies the id, the flag and the inherited name, and appends the other descriptor's Condition
	 * objects to this list. Called on a descriptor that already has conditions, the lists
	 * accumulate, and the two descriptors share the same Condition instances.
	 */
	public void initWith(Descriptor d) {
		this.id = d.id;
		this.isManufacturer = d.isManufacturer;
		this.name = d.name;
		for (Condition condition : d.conditions) {
			addCondition(condition);
		}
	}

	public boolean hasSameConditions(Descriptor comparedDescriptor) {
		boolean sameConditions = true;
		// Requires equal counts, then a match for each of this descriptor's conditions by equal
		// tag, identical operator and equal value. Order is ignored, so {A,B} matches {B,A}, while
		// {A} against {A,B} fails on size.
		if (conditions().size() == comparedDescriptor.conditions().size()) {
			for (Condition condFromThis : conditions()) {
				boolean sameConditionFound = false;
				for (Condition condFromCompared : comparedDescriptor.conditions()) {
					if (condFromCompared.getTag().equals(condFromThis.getTag()) && condFromCompared.getOperator() == condFromThis.getOperator() && condFromCompared.getValue().equals(condFromThis.getValue())) {
						sameConditionFound = true;
					}
				}
				if (!sameConditionFound) {
					sameConditions = false;
					break; // for speedup
				}
			}
		} else {
			sameConditions = false;
		}
		return sameConditions;
	}

	public boolean containsOnlyCFindOrPrivateTags() {
		for (Condition condition : conditions) {
			Integer tagNumber = condition.getTag();
			// A condition qualifies only if its tag is non-null and the attribute filter contains
			// it or the tag dictionary marks it private; an empty condition list returns true.
			if( ( tagNumber != null && (ConfiguredAttributeFilter.getInstance().containsTag(tagNumber) || TagDictionary.getInstance().isPrivatTag( tagNumber) ) ) ) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	public int conditionCount() {
		return conditions.size();
	}
}
