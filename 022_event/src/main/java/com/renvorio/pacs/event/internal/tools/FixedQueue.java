/*
 * Provides a bounded first-in-first-out queue that uses a fixed array as a ring. Two counters find
 * the slots after reduction modulo the capacity: head counts writes and tail counts reads. Their
 * difference is the element count. Only offer, add, poll, peek, size, isEmpty and iteration do
 * work, and every other Queue method throws UnsupportedOperationException.
 */
package com.renvorio.pacs.event.internal.tools;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Queue;

public class FixedQueue<E> implements Queue<E> {

	protected E[]	buf;
	protected int	head		= 0;
	protected int	tail		= 0;
	protected int	size;
	/**
	 * Threshold of twice the capacity at which offer pulls both counters back.
	 */
	protected int	space;


	/**
	 * A zero capacity makes offer always return false, so no modulo by zero is reached. A negative
	 * capacity fails when the array is created.
	 */
	@SuppressWarnings("unchecked")
	public FixedQueue(int size) {
		this.size = size;
		this.buf = (E[]) new Object[size];
		this.space = 2 * size;
	}


	@Override
	public boolean offer(E o) {
		// The queue is full when head leads tail by the capacity, and then the element is dropped
		// and false is returned.
		if (this.head - this.tail >= this.size)
			return false;
		this.buf[this.head % this.size] = o;
		this.head++;
		// shift both counters back by one buffer length to keep them bounded
		if (this.head >= this.space) {
			// Subtracting the capacity from both counters keeps their difference and every slot
			// index modulo size unchanged: with size 4, head 8 and tail 5 become 4 and 1, still
			// slots 0 and 1.
			this.head -= this.size;
			this.tail -= this.size;
		}
		return true;
	}


	@Override
	public E poll() {
		if (this.head != this.tail) {
			// Advancing tail first and then reading tail-1 returns the oldest element, while its
			// slot keeps the reference until it is overwritten.
			this.tail++;
			return this.buf[(this.tail - 1) % this.size];
		} else
			return null;
	}


	@Override
	public E remove() {
		throw new UnsupportedOperationException();
	}


	@Override
	public E peek() {
		if (this.head != this.tail)
			return this.buf[this.tail % this.size];
		else
			return null;
	}


	@Override
	public E element() {
		throw new UnsupportedOperationException();
	}


	@Override
	public int size() {
		return this.head - this.tail;
	}


	@Override
	public boolean isEmpty() {
		return this.head == this.tail;
	}


	@Override
	public boolean contains(Object o) {
		throw new UnsupportedOperationException();
	}


	private class Itr implements ListIterator<E> {

		/**
		 * Iteration starts at the tail captured here, but head is read live, so elements offered
		 * later are also visited.
		 */
		private int	ptr		= FixedQueue.this.tail;
		private int	lastRet	= FixedQueue.this.tail;


		// after last index
		@Override
		public boolean hasNext() {
			return this.ptr != FixedQueue.this.head;
		}


		@Override
		public E next() {
			if (this.ptr == FixedQueue.this.head)
				throw new NoSuchElementException();
			this.lastRet = this.ptr;
			this.ptr++;
			return FixedQueue.this.buf[(this.ptr - 1) % FixedQueue.this.size];
		}


		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}


		@Override
		public boolean hasPrevious() {
			return this.ptr != FixedQueue.this.tail;
		}


		@Override
		public E previous() {
			if (this.ptr == FixedQueue.this.tail)
				throw new NoSuchElementException();
			this.ptr--;
			this.lastRet = this.ptr;
			return FixedQueue.this.buf[this.ptr % FixedQueue.this.size];
		}


		// index relative to tail
		@Override
		public int nextIndex() {
			return this.ptr - FixedQueue.this.tail + 1;
		}


		// always 0
		@Override
		public int previousIndex() {
			return 0;
		}


		@Override
		public void set(E o) {
			// Writes into the slot of the element last returned by next or previous, or into the
			// starting slot if neither was called.
			FixedQueue.this.buf[this.lastRet % FixedQueue.this.size] = o;
		}


		@Override
		public void add(E o) {
			throw new UnsupportedOperationException();
		}

	}


	@Override
	public Iterator<E> iterator() {
		return new Itr();
	}


	@Override
	public Object[] toArray() {
		throw new UnsupportedOperationException();
	}


	@Override
	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean add(E o) {
		// A full queue is reported by throwing rather than by returning false.
		if (!offer(o))
			throw new UnsupportedOperationException();
		return true;
	}


	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean addAll(Collection<? extends E> c) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException();
	}


	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

}
