/*
 * Holds one footer row as three text slots: 0 is left, 1 is middle and 2 is right, and any of them
 * may be null. Indices outside 0 to 2 return null on read and are ignored on write.
 */
package com.renvorio.pacs.listtext.lta.print.annonations;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class LineText implements Iterable<String> {

	private String[] text = new String[3];
	
	public LineText(String left, String middle , String right)
	{
		text[0]= left;
		text[1]=middle;
		text[2]=right;
	}
	
	public String getString(int i)
	{
		if(i >= 0 && i < 3)
			return text[i];
		else return null;
	}
	
	public void setString(int i,String val)
	{
		if(i >= 0 && i < 3)
		 text[i] = val;
	}
	
	/**
	 * Iteration yields the three slots in order, nulls included, so callers must skip nulls
	 * themselves.
	 */
	public Iterator<String> iterator() {
		return new MyIterator();
	}
	
	private class MyIterator implements Iterator<String>
	{
		private int index = 0;

		public boolean hasNext() {
			return index < 3;
		}

		public String next() {
			if(index >= text.length)
				throw new NoSuchElementException();
				else return text[index++];
		}

		public void remove() {
		}
	}
	
	public LineText clone()
	{
		return new LineText(text[0],text[1],text[2]);
	}
}
