package com.renvorio.pacs.base.swing.lists.models;

import java.util.Comparator;

/**
 * Comparator that orders elements by their natural order ({@link Comparable}), for models that take
 * a comparator.
 */
public class ComparatorAdapter<T extends Comparable<? super T>> implements Comparator<T>
{
	@Override
	public int compare(T o1, T o2)
	{
		// A null first element throws NullPointerException; nulls get no place in the order.
		return o1.compareTo(o2);
	}
}
