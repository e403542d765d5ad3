/*
 * Holds an ordered list of configured teaching-file properties and gives filtered views of it for
 * query, query UI, export and export UI. It tracks whether anything changed, either in the list
 * itself or inside any property, and it can serialize the whole set as a properties XML element.
 * resetModified clears both levels of change tracking together.
 */
package com.renvorio.pacs.data.export.tce.property;

import com.renvorio.pacs.data.export.tce.TeachingFileProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TeachingFileConfigProperties {
	
	private List<TeachingFileConfigProperty> props = new ArrayList<TeachingFileConfigProperty>();
	/**
	 * Set only by add, remove and removeAll; changes made inside a property are tracked by that
	 * property and combined in isModified.
	 */
	private boolean modified;
	
	/**
	 * The given collection's elements are copied into a new list, and null gives an empty set;
	 * neither case counts as a modification.
	 */
	public TeachingFileConfigProperties(Collection<TeachingFileConfigProperty> props) {
		if(props != null) {
			this.props.addAll(props);
		}
	}
	
	/**
	 * Returns the first entry whose property equals p, or null if none does; p must not be null
	 * because equals is called on it.
	 */
	public TeachingFileConfigProperty find(TeachingFileProperty<?> p) {
		for(TeachingFileConfigProperty prop : props) {
			if(p.equals(prop.getProperty())) {
				return prop;
			}
		}
		
		return null;
	}
	
	/**
	 * The view is read-only, but it reflects later add and remove calls on this object.
	 */
	public List<TeachingFileConfigProperty> getAllProperties() {
		return Collections.unmodifiableList(props);
	}
	
	/**
	 * Each call builds a new list that keeps the original order, so changing the returned list
	 * does not affect this set; the three getters below follow the same pattern.
	 */
	public List<TeachingFileConfigProperty> getQueryProperties() {
		List<TeachingFileConfigProperty> sublist = new ArrayList<TeachingFileConfigProperty>();
		for(TeachingFileConfigProperty p : props) {
			if(p.useInQuery()) {
				sublist.add(p);
			}
		}
		
		return sublist;
	}
	
	public List<TeachingFileConfigProperty> getQueryUIProperties() {
		List<TeachingFileConfigProperty> sublist = new ArrayList<TeachingFileConfigProperty>();
		for(TeachingFileConfigProperty p : props) {
			if(p.useInQueryUI()) {
				sublist.add(p);
			}
		}
		
		return sublist;
	}
	
	public List<TeachingFileConfigProperty> getExportProperties() {
		List<TeachingFileConfigProperty> sublist = new ArrayList<TeachingFileConfigProperty>();
		for(TeachingFileConfigProperty p : props) {
			if(p.useInExport()) {
				sublist.add(p);
			}
		}
		
		return sublist;
	}
	
	public List<TeachingFileConfigProperty> getExportUIProperties() {
		List<TeachingFileConfigProperty> sublist = new ArrayList<TeachingFileConfigProperty>();
		for(TeachingFileConfigProperty p : props) {
			if(p.useInExportUI()) {
				sublist.add(p);
			}
		}
		
		return sublist;
	}
	
	public void add(TeachingFileConfigProperty prop) {
		props.add(prop);
		modified = true;
	}
	
	public void remove(TeachingFileConfigProperty prop) {
		props.remove(prop);
		modified = true;
	}
	
	public void removeAll() {
		props.clear();
		modified = true;
	}
	
	/**
	 * When the list itself has not changed, the set still counts as modified if any contained
	 * property reports a change.
	 */
	public boolean isModified() {
		if(!modified) {
			for(TeachingFileConfigProperty p : props) {
				if(p.isModified()) {
					return true;
				}
			}
		}
		return modified;
	}
	
	/**
	 * Clears each property's own flags as well, so isModified returns false afterwards until the
	 * next change.
	 */
	public void resetModified() {
		for(TeachingFileConfigProperty p : props) {
			p.resetModified();
		}
		modified = false;		
	}
	
	/**
	 * Wraps each property's element in the container element; an empty set gives just the opening
	 * and closing tags.
	 */
	public String toXML() {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("<properties>");
		for(TeachingFileConfigProperty p : props) {
			sbuilder.append(p.toXML());
		}
		sbuilder.append("</properties>");
		
		return sbuilder.toString();
	}
}
