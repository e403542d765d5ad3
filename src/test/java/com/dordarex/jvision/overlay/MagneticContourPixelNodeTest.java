/*
 * Checks that pixel nodes put into a TreeSet come out cheapest total cost first. Nodes of equal
 * cost must still compare as different, or the set would keep only one of them.
 */
package com.dordarex.jvision.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The magnetic contour's shortest-path search takes its pixels from a queue ordered by cost.
 */
class MagneticContourPixelNodeTest {

	private static MagneticContourPixelNode node(int x, double totalCosts) {
		MagneticContourPixelNode node = new MagneticContourPixelNode(x, 0);
		node.setTotalCosts(totalCosts);
		return node;
	}

	@Test
	void queueGivesTheCheapestPixelFirst() {
		TreeSet<MagneticContourPixelNode> queue = new TreeSet<>();
		// b and d both cost 0.5 but sit at different x. So the size of 4 shows the tie is not
		// treated as a duplicate, and b leaves the queue before d.
		MagneticContourPixelNode a = node(1, 0.9), b = node(2, 0.5), c = node(3, 0.1), d = node(4, 0.5);
		queue.add(a);
		queue.add(b);
		queue.add(c);
		queue.add(d);
		assertEquals(4, queue.size());
		assertSame(c, queue.pollFirst());
		assertSame(b, queue.pollFirst());
		assertSame(d, queue.pollFirst());
		assertSame(a, queue.pollFirst());
	}
}
