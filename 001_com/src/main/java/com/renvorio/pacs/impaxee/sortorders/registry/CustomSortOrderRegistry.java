/*
 * Keeps one lazily created registry of custom sort orders. It is loaded from the sort/split
 * configuration key on first use and written back to that key by saveIfExists. Lookups by name
 * binary-search the registry list, and both add paths use that lookup so no two entries share a
 * name.
 */
package com.renvorio.pacs.impaxee.sortorders.registry;

import com.renvorio.pacs.base.swing.lists.models.ComparatorAdapter;
import com.renvorio.pacs.impaxee.AbstractRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.sortorders.model.xml.CustomSortOrder;
import com.renvorio.pacs.logging.ALogger;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class CustomSortOrderRegistry extends AbstractRegistry<CustomSortOrder> {

	private static final ALogger log = ALogger.getLogger(CustomSortOrderRegistry.class);

	private static CustomSortOrderRegistry instance;

	private CustomSortOrderRegistry() {
		super(new ComparatorAdapter<CustomSortOrder>());
		loadFromConfig(CustomSortOrder.class, Config.impaxee.jvision.SORTSPLIT.customSortOrders.getKey());
	}

	public static synchronized CustomSortOrderRegistry getInstance() {
		if (instance == null) {
			instance = new CustomSortOrderRegistry();
		}
		return instance;
	}

	/**
	 * Saves only if getInstance has already run, so calling this never triggers a configuration
	 * load just to write it back.
	 */
	public static void saveIfExists() {
		if (instance != null) {
			instance.save();
		}
	}

	private void save() {
		writeToConfig(Config.impaxee.jvision.SORTSPLIT.customSortOrders.getKey());
	}

	/**
	 * The probe carries only the name. Collections.binarySearch needs getAll() to be sorted by
	 * CustomSortOrder's own ordering, and that ordering must decide on the name for the probe to
	 * match. Returns null when no entry has the name.
	 */
	public CustomSortOrder getOrder(String name) {
		CustomSortOrder tempCustomSortOrder = new CustomSortOrder();
		tempCustomSortOrder.setName(name);
		int pos = Collections.binarySearch(getAll(), tempCustomSortOrder);
		if (pos >= 0) {
			return getElementAt(pos);
		}
		return null;
	}

	public boolean containsOrder(String name) {
		CustomSortOrder tempCustomSortOrder = new CustomSortOrder();
		tempCustomSortOrder.setName(name);
		int pos = Collections.binarySearch(getAll(), tempCustomSortOrder);
		return pos >= 0;
	}

	@Override
	public void addAll(Collection<CustomSortOrder> objs) {
		if (objs == null || objs.isEmpty()) {
			return;
		}
		List<CustomSortOrder> newItems = objs.stream().filter(order -> !containsOrder(order.getName()))
				.collect(Collectors.toList());
		if (!newItems.isEmpty()) {
			log.info("Adding {} custom sort order items", newItems.size());
			super.addAll(newItems);
		}
	}

	@Override
	protected int addElementInternal(int pos, CustomSortOrder obj) {
		if (!containsOrder(obj.getName())) {
			log.info("Adding '{}' custom sort order item", obj.getName());
			return super.addElementInternal(pos, obj);
		} else {
			log.warn("Addding of '{}' custom sort order item discarded...Item with that name already exists", obj.getName());
			return -1;
		}
	}
}
