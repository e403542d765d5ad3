/*
 * Working copy of the grouping definitions that an editor changes before saving. The constructor
 * copies the list of the given definitions, so edits here leave the source list untouched, though
 * the StudyGroupingDefinition objects themselves are shared. Each mutating method first updates
 * the copy and then calls notifyListeners, so listeners already see the new state. Listeners are
 * held weakly and dropped once collected.
 */
package com.renvorio.pacs.impaxee.grouping;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.collections4.IterableUtils;

class StudyGroupingDefinitionCollection implements IStudyGroupingDefinitionCollection {
	
	private final StudyGroupingDefinitions definitions;
	
	private final List<WeakReference<IStudyGroupingDefinitionCollectionListener>> listeners;
	
	StudyGroupingDefinitionCollection(final StudyGroupingDefinitions originalDefinitions) {
		this.definitions = new StudyGroupingDefinitions(originalDefinitions);
		
		this.listeners = new ArrayList<>(1);
	}

	@Override
	public StudyGroupingDefinition get(final int index) {
		return definitions.getGroup(index);
	}
	
	@Override
	public void add(final StudyGroupingDefinition studyGroupingDefinition) {
		definitions.addGroup(studyGroupingDefinition);
		
		// The appended element is always last, so its index is the new size minus one.
		final int index = definitions.size() - 1;
		notifyListeners(listener -> listener.notifyAddition(index));
	}
	
	@Override
	public void remove(final int index) {
		definitions.removeGroup(index);
		
		notifyListeners(listener -> listener.notifyRemoval(index));
	}
	
	@Override
	public int move(final int index, final int indexChange) {
		final int newIndex = definitions.moveGroup(index, indexChange);
		
		// Listeners get the span from the smaller to the larger index, since every row in between
		// shifted; e.g. with five or more groups move(4, -2) returns 2 and reports 2..4.
		final int lowerIndex = index < newIndex ? index : newIndex;
		final int upperIndex = index > newIndex ? index : newIndex;
		notifyListeners(listener -> listener.notifyChange(lowerIndex, upperIndex));
		
		return newIndex;
	}
	
	@Override
	public void clear() {
		definitions.clear();
		
		notifyListeners(IStudyGroupingDefinitionCollectionListener::notifyClear);
	}
	
	@Override
	public int size() {
		return definitions.size();
	}
	
	void saveToConfig() {
		definitions.saveToConfig();
	}
	
	@Override
	public void addListener(final IStudyGroupingDefinitionCollectionListener listener) {
		listeners.add(new WeakReference<>(listener));
	}
	
	@Override
	public void removeListener(final IStudyGroupingDefinitionCollectionListener listener) {
		// Removes every entry equal to the listener, plus any whose referent was already
		// collected.
		final Iterator<WeakReference<IStudyGroupingDefinitionCollectionListener>> iter = listeners.iterator();
		while (iter.hasNext()) {
			final IStudyGroupingDefinitionCollectionListener referencedListener = iter.next().get();
			if (referencedListener == null || referencedListener.equals(listener)) {
				iter.remove();
			}
		}
	}
	
	/**
	 * Calls the given method on each live listener in registration order, pruning cleared
	 * references as it goes.
	 */
	private void notifyListeners(final Consumer<IStudyGroupingDefinitionCollectionListener> notificationMethod) {
		final Iterator<WeakReference<IStudyGroupingDefinitionCollectionListener>> iter = listeners.iterator();
		while (iter.hasNext()) {
			final IStudyGroupingDefinitionCollectionListener listener = iter.next().get();
			if (listener == null) {
				iter.remove();
			} else {
				notificationMethod.accept(listener);
			}
		}
	}

	@Override
	public Iterable<StudyGroupingDefinition> toIterable() {
		return IterableUtils.unmodifiableIterable(definitions);
	}
}
