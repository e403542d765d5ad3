/*
 * Checks the primitive int collections: IntHashSet through growth, removal, slot reuse and
 * fail-fast iteration, IntHashMap put, replace and remove, and ArrayIntList insertion, removal,
 * list-iterator edits and content equality.
 */
package com.renvorio.pacs.data.shared.primitives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

import org.junit.jupiter.api.Test;

/**
 * The primitive int collections the hanging, split/sort and C-FIND code keep tags and ids in.
 */
class IntHashSetTest {

	@Test
	void setKeepsEachValueOnceThroughGrowthAndRemoval() {
		// Starting at capacity 2, the 1000 additions force the set to grow many times.
		IntHashSet set = new IntHashSet(2);
		for (int i = 0; i < 1000; i++) {
			// i * 7 - 300 gives 1000 distinct values from -300 up to 6693, negatives included.
			assertTrue(set.add(i * 7 - 300));
		}
		assertFalse(set.add(-300));
		assertEquals(1000, set.size());
		// Removing every even i takes out 500 values, including -300 (i = 0), and keeps -293 (i =
		// 1) and 6693 (i = 999).
		for (int i = 0; i < 1000; i += 2) {
			assertTrue(set.remove(i * 7 - 300));
		}
		assertFalse(set.remove(-300));
		assertEquals(500, set.size());
		assertTrue(set.contains(7 - 300));
		assertFalse(set.contains(-300));
		// removed slots are reused without losing the values behind them
		assertTrue(set.add(-300));
		assertTrue(set.contains(7 * 999 - 300));

		int[] values = set.toArray();
		Arrays.sort(values);
		// 500 values remain plus the re-added -300, so 501, with -300 the smallest.
		assertEquals(501, values.length);
		assertEquals(-300, values[0]);
	}

	@Test
	void setIteratorVisitsAllAndRemoves() {
		IntHashSet set = new IntHashSet(new int[] { 0x00100010, 0x00100020, 0x0020000D });
		IntIterator it = set.iterator();
		int sum = 0;
		while (it.hasNext()) {
			int v = it.next();
			sum += v;
			if (v == 0x00100020) {
				// Removing through the iterator during the walk still lets it visit every value,
				// so the sum covers all three.
				it.remove();
			}
		}
		assertEquals(0x00100010 + 0x00100020 + 0x0020000D, sum);
		assertEquals(2, set.size());
		assertFalse(set.contains(0x00100020));
		IntIterator stale = set.iterator();
		set.add(5);
		// Adding after the iterator was made invalidates it, and its next hasNext throws.
		assertThrows(ConcurrentModificationException.class, stale::hasNext);
	}

	@Test
	void mapReplacesAndRemovesValues() {
		IntHashMap<String> map = new IntHashMap<>();
		for (int i = 0; i < 100; i++) {
			assertNull(map.put(i, "v" + i));
		}
		// put returns the value it replaces, and null for a new key.
		assertEquals("v5", map.put(5, "five"));
		assertEquals("five", map.get(5));
		assertEquals("v7", map.remove(7));
		assertNull(map.get(7));
		assertFalse(map.containsKey(7));
		// 100 keys minus the one removed leaves 99.
		assertEquals(99, map.size());
	}

	@Test
	void listInsertsRemovesAndIterates() {
		// Capacity 1, so the second add has to grow the array.
		ArrayIntList list = new ArrayIntList(1);
		list.add(0x0020000D);
		list.add(0x0020000E);
		// Inserting at index 1 shifts 0x0020000E to index 2.
		list.add(1, 0x00080060);
		assertEquals(0x00080060, list.get(1));
		assertEquals(0x00080060, list.removeElementAt(1));
		assertArrayEquals(new int[] { 0x0020000D, 0x0020000E }, list.toArray());
		// Only indices 0 and 1 exist after the removal.
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(2));

		IntListIterator it = list.listIterator();
		it.next();
		// After next returns the first element, add inserts 42 behind it, before 0x0020000E, which
		// the following next returns and remove deletes.
		it.add(42);
		it.next();
		it.remove();
		assertArrayEquals(new int[] { 0x0020000D, 42 }, list.toArray());
		ArrayIntList same = new ArrayIntList();
		same.add(0x0020000D);
		same.add(42);
		// Lists with the same values in the same order are equal and hash alike.
		assertEquals(list, same);
		assertEquals(list.hashCode(), same.hashCode());
	}
}
