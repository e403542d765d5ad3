/*
 * Base for renderer nodes that own children: it declares how children are listed, set and removed,
 * and implements tree-wide operations by recursing into them. Queries that need a single answer,
 * such as the leaf, image information and background colour, follow the first child. Node lookups,
 * replaceNode and findInstance walk the tree depth-first and stop at the first match.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.info.ImageState;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

public abstract class IntermediateNode extends Renderer {
	
	public abstract List<Renderer> getChildren();

	public abstract List<Renderer> getVisibleChildren();

	public abstract void addChild(Renderer r);

	public abstract void setChild(Renderer r, int idx);

	public abstract void removeChild(Renderer r);

	public abstract void removeSubtree(Renderer r);
	
	/**
	 * Follows first children down to a leaf; a node without children yields null.
	 */
	@Override
	public Renderer getLeaf() {
		if (getChildren() == null || getChildren().isEmpty()) {
			return null;
		} else {
			return getChildren().get(0).getLeaf();
		}
	}

	@Override
	public IImageInformation getImageInformation() {
		return getChildren().get(0).getImageInformation();
	}

	/**
	 * A non-null result from the superclass means this node itself matches. Otherwise the visible
	 * children are searched depth-first, and the first hit wins.
	 */
	@Override
	public Renderer getNode(int id) {
		if (super.getNode(id) != null) {
			return this;
		} else {
			for (Renderer r : getVisibleChildren()) {
				Renderer r2 = r.getNode(id);
				if (r2 != null) {
					return r2;
				}
			}
			return null;
		}
	}

	@Override
	public Renderer getNode(String name) {
		if (super.getNode(name) != null) {
			return this;
		} else {
			for (Renderer r : getVisibleChildren()) {
				Renderer r2 = r.getNode(name);
				if (r2 != null) {
					return r2;
				}
			}
			return null;
		}
	}

	/**
	 * Replaces the first occurrence of oldN found depth-first among the visible children, using
	 * its position in the visible list as the setChild index. Returning true stops the search in
	 * every enclosing call.
	 */
	boolean replaceNode(Renderer oldN, Renderer newN) {
		List<Renderer> c = getVisibleChildren();
		for (int i = 0; i < c.size(); i++) {
			Renderer r = c.get(i);
			if (r == oldN) {
				setChild(newN, i);
				return true;
			} else if (
					r instanceof IntermediateNode) {
				if (((IntermediateNode) r).replaceNode(
						oldN,
						newN)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public IMutableImageState getImageState() {
		return ImageState.getDefaultImageState();
	}

	@Override
	public List<IMenuEntry> getLegacyMenuEntries(View v) {
		List<IMenuEntry> entries = super.getLegacyMenuEntries(v);

		List<Renderer> renderers = getVisibleChildren();
		// With up to two visible children, every child contributes entries; with three or more,
		// only the first child's entries are added.
		if (renderers.size() <= 2) {
			for (Renderer c : renderers) {
				entries.addAll(c.getLegacyMenuEntries(v));
			}
		}
		else {
        	entries.addAll(renderers.get(0).getLegacyMenuEntries(v));
        }

		return entries;
	}
	
	@Override
	public void synchronizeWith(Renderer other) {
		for (Iterator<Renderer> it = getChildren().iterator(); it.hasNext();) {
			it.next().synchronizeWith(other);
		}
	}
	
	@Override
	public Renderer findInstance(Class<?> cl) {
		if (cl.isInstance(this)) {
			return this;
		} else {
			Renderer r;
			Renderer ret = null;
			// The loop ends at the first child subtree that yields a match, and it skips null
			// children.
			for (Iterator<Renderer> it = getChildren().iterator(); it.hasNext() && ret == null;) {
				r = it.next();
				if (r != null)
				{
					ret = r.findInstance(cl);
				}
			}
			return ret;
		}
	}
	
	@Override
	public void setGeometry(int w, int h, int iofs, int iline) {
		for (Renderer r : getChildren()) {
			r.setGeometry(w, h, iofs, iline);
		}
	}
	
	@Override
	public Color getBackgroundColor() {
		if (!getChildren().isEmpty()) {
			return getChildren().get(0).getBackgroundColor();
		} else {
			return Color.BLACK;
		}
	}

	@Override
	public boolean containsRenderer(Renderer ren) {
		if (getChildren() == null) {
			return false;
		}
		for (Renderer r : getChildren()) {
			if (r.containsRenderer(ren)) {
				return true;
			}
		}
		return false;
	}
}
