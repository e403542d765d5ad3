/*
 * Holds one renderer tree for a view through three references. root is the whole tree. paintRoot
 * paints, builds snapshots, supplies image state and resolves strings. eventRoot receives
 * untargeted events and mouse input. An optional MessageFilter sees events before the tree does. A
 * visual filter event either wraps the current event root in an ImageFilterNode or unwraps one,
 * rewriting the references so that painting and events follow. A static lock shared by every tree
 * serializes paint and handleTEvent across all instances, while hot-region and wheel handlers run
 * without it.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.LayeredView;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.renderer.filter.ImageFilterOperator;
import com.dordarex.jvision.renderer.filter.ImageFilterOperatorFactory;
import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.expressions.IEvaluablePrivateData;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RendererTree implements IEvaluablePrivateData
{

	private static final ALogger log = ALogger.getLogger(RendererTree.class);

	/**
	 * Static, so painting or event handling in one tree blocks the same work in every other tree.
	 */
	private static final Object rendererTreeSync = new Object();

	protected Renderer root;

	private Renderer paintRoot;
	private Renderer eventRoot;

	private MessageFilter messageFilter;

	public RendererTree()
	{
	}

	/**
	 * All three roots point at r; changing the event root may broadcast an active-image event.
	 */
	public void setRoot(Renderer r, View v)
	{
		root = r;
		paintRoot = r;
		setEventRoot(r, v);
	}

	private void setEventRoot(Renderer r, View v)
	{
		eventRoot = r;
		// Broadcasts only when getVis() is non-null and is the same object that VisData reports as
		// last modified.
		if (v != null && v.getVis() != null && VisData.getLastModified() == v.getVis())
			broadcastEventRootChange(v);
	}

	private void broadcastEventRootChange(View v)
	{
		TEvent te = new TEvent(TEvent.EVENTID_ACTIVE_IMAGE);
		final Runnable r = () -> TEventDispatch.sendEvent(te, v, TEventDispatch.REGISTERED_LISTENERS);
		// Failures are logged, not rethrown; eventRoot has already been assigned by this point.
		try
		{
			EventUtil.invoke(r);
		}
		catch (Exception e)
		{
			log.error("Broadcasting event root change failed", e);
		}
	}

	public Renderer cloneTree()
	{
		if (paintRoot == null)
			return null;
		// Clones only the paint root, through Renderer.clone, which in the base class is a shallow
		// copy.
		return paintRoot.clone();
	}

	public Renderer getRoot()
	{
		return root;
	}

	public Renderer getPaintRoot()
	{
		return paintRoot;
	}

	public Renderer getEventRoot()
	{
		return eventRoot;
	}

	public List<IMenuEntry> getLegacyMenuEntries(View v)
	{
		// Returns an empty list when the tree has no root.
		if (root != null)
			return root.getLegacyMenuEntries(v);
		else
			return new ArrayList<IMenuEntry>(2);
	}

	/*
	 * ==========================================================================
	 * ===== painting
	 * ==========================================================================
	 * =====
	 */

	public void paint(RGBBufferedImageHolder bih, int w, int h, int iofs, int iline, boolean preview)
	{
		synchronized (rendererTreeSync)
		{
			if (paintRoot != null)
				paintRoot.paint(bih, w, h, iofs, iline, preview);
		}
	}

	/*
	 * ==========================================================================
	 * ===== stuff for syncing...
	 * ==========================================================================
	 * =====
	 */

	public void syncAll(Map<String, Renderer> alreadySynced)
	{
		sync(root, alreadySynced);
	}

	/**
	 * Walks post-order, so children of intermediate nodes sync before the node itself. The first
	 * renderer seen with a given name calls syncByName and is recorded, and later renderers with
	 * that name are skipped. Because the map is passed in, a caller can share it across trees.
	 */
	private void sync(Renderer r, Map<String, Renderer> alreadySynced)
	{
		if (r == null)
			return;
		if (r instanceof IntermediateNode)
		{
			List<Renderer> children = ((IntermediateNode) r).getChildren();
			for (Renderer ren : children)
			{
				sync(ren, alreadySynced);
			}
		}
		if (alreadySynced.get(r.getName()) == null)
		{
			r.syncByName();
			alreadySynced.put(r.getName(), r);
		}
	}

	/*
	 * ==========================================================================
	 * ===== event handling
	 * ==========================================================================
	 * =====
	 */

	public boolean handleTEvent(TEvent e, Object o, int flags, View v)
	{
		if (root == null)
			return false;

		synchronized (rendererTreeSync)
		{
			// if a new target component was set, redirect event there
			Renderer tempERoot = eventRoot;
			// RENDERER_ROOT routes this event through the whole tree root. The finally block then
			// restores the previous event root, unless the filter branch stored a new one in
			// tempERoot. That restore assigns the field directly, so it sends no active-image
			// event.
			if ((flags & TEventDispatch.RENDERER_ROOT) != 0)
				setEventRoot(root, v);

			try
			{
				switch (e.id)
				{
				case TEvent.EVENTID_VISUAL_FILTER:
				{

					ImageFilterOperator flt = null;
					// The filter comes from an operator's getInstance, or by name from the factory
					// for a FilterType or String. Any other payload, or an unknown name, leaves it
					// null, which means removing a filter.
					if (o instanceof ImageFilterOperator)
					{
						flt = (ImageFilterOperator) ((ImageFilterOperator) o).getInstance();
					}
					else
					{
						String type = null;
						if (o instanceof FilterActions.FilterType)
							type = ((FilterActions.FilterType) o).name();
						else if (o instanceof String)
							type = (String) o;
						if (type != null)
							flt = (ImageFilterOperator) ImageFilterOperatorFactory.getInstance().getComponent(type);
					}

					if (flt == null)
					{
						// Here the filter node wraps the whole tree. Its first child becomes root,
						// is detached from the old node and invalidated, and becomes the event
						// root, and also the paint root if the old node was painted.
						if (eventRoot == root && eventRoot instanceof ImageFilterNode)
						{
							Renderer old = root;
							root = ((ImageFilterNode) root).getChildren().get(0);
							((IntermediateNode) old).removeSubtree(root);
							root.invalidate();
							tempERoot = root;
							setEventRoot(root, v);
							if (paintRoot == old)
								paintRoot = root;
						}
						else
						{
							// Otherwise only the event and paint roots step down from a filter
							// node to its first child, and the old event root still handles the
							// null-filter event.
							Renderer er = eventRoot;
							// maybe old event root was the filter root node - look for filter node
							if (eventRoot instanceof ImageFilterNode)
							{
								tempERoot = ((ImageFilterNode) eventRoot).getChildren().get(0);
								setEventRoot(tempERoot, v);
							}
							if (paintRoot instanceof ImageFilterNode)
								paintRoot = ((ImageFilterNode) paintRoot).getChildren().get(0);

							er.handleTEvent(e, o, flags, v);
						}
						v.invalidate();
						v.repaint();
						v.actionFinished(null);
					}
					else
					{
						// If the event root handles the filter itself and returns true, nothing
						// else happens. Otherwise it is wrapped in a new ImageFilterNode, which
						// then receives the event.
						if (!eventRoot.handleTEvent(e, o, flags, v))
						{
							Renderer or = eventRoot;
							tempERoot = new ImageFilterNode(eventRoot);
							setEventRoot(tempERoot, v);
							// An untargeted event gets a freshly drawn ID written back into it,
							// and the new wrapper takes that ID.
							if (e.destinationNodeID == 0)
								e.destinationNodeID = Renderer.getNewNodeID();
							eventRoot.setNodeID(e.destinationNodeID);
							eventRoot.handleTEvent(e, o, flags, v);
							// The wrapper takes the old node's place: as paintRoot or root where
							// they pointed at it, otherwise inside root through replaceNode, which
							// requires root to be an IntermediateNode.
							if (paintRoot == or)
								paintRoot = eventRoot;
							if (root == or)
								root = eventRoot;
							else
								((IntermediateNode) root).replaceNode(or, eventRoot);
						}
						v.invalidate();
						v.repaint();
						v.actionFinished(null);
					}
					// Filter events are always reported as handled.
					return true;
				}
				default:
					// let the message filter jump in (if one is set), otherwise pass the
					// event down
					if (messageFilter != null)
						if (messageFilter.handleTEvent(e, o, flags, (LayeredView) v))
							return true;

					// Untargeted events go to the event root; targeted ones start at the tree
					// root, where the node ID decides which renderer acts.
					if (e.destinationNodeID == 0)
					{
						return eventRoot.handleTEvent(e, o, flags, v);
					}
					else
					{
						return root.handleTEvent(e, o, flags, v);
					}
				}
			}
			finally
			{
				if (tempERoot != null)
					eventRoot = tempERoot;
			}

		}
	}

	public boolean handleHotRegionPressed(String hr, Rectangle bounds, MouseEvent e, LayeredView v)
	{
		// let the message filter jump in (if one is set), otherwise pass the event
		// down
		if (messageFilter != null)
			if (messageFilter.handleHotRegionPressed(hr, bounds, e, v))
				return true;
		// Like the other mouse handlers, this runs outside the tree lock and needs a non-null
		// event root.
		return eventRoot.handleHotRegionPressed(hr, bounds, e, v);
	}

	public boolean handleHotRegionReleased(String hr, MouseEvent e, int dxAbs, int dyAbs, LayeredView v)
	{
		// let the message filter jump in (if one is set), otherwise pass the event
		// down
		if (messageFilter != null)
			if (messageFilter.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v))
				return true;
		return eventRoot.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
	}

	public boolean handleHotRegionDragged(String hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel,
		LayeredView v)
	{
		// let the message filter jump in (if one is set), otherwise pass the event
		// down
		if (messageFilter != null)
			if (messageFilter.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v))
				return true;
		return eventRoot.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
	}

	public boolean wantsMouseWheelEvent(MouseWheelEvent e)
	{
		return eventRoot.wantsMouseWheelEvent(e);
	}

	public boolean handleMouseWheel(MouseWheelEvent e, LayeredView v)
	{
		return eventRoot.handleMouseWheel(e, v);
	}

	/*
	 * ==========================================================================
	 * ===== cleanup
	 * ==========================================================================
	 * =====
	 */

	public void cleanUp()
	{
		if (root == null)
			return;
		// Only root is cleaned up, then all three references are cleared. With no root this does
		// nothing, and paintRoot and eventRoot stay as they are.
		root.cleanUp();
		root = null;
		paintRoot = null;
		eventRoot = null;
	}

	public IMutableImageState getImageState()
	{
		if (paintRoot != null)
			return paintRoot.getImageState();
		else
			return ImageState.getDefaultImageState();
	}

	/*
	 * ======================================================================
	 * ============= snapshot creation
	 * ======================================================================
	 * =============
	 */

	public ViewSnapshot renderToSnapshot(int minWidth, int minHeight, int maxWidth, int maxHeight, double widthMM,
		double heightMM, View.OverlayMode overlayBurnMode, boolean forceRGB)
	{
		if (paintRoot == null)
			return null;
		SnapOutputGeometry sog = null;

		// Physical size is passed only when both millimetre values are non-zero.
		if (widthMM != 0 && heightMM != 0)
		{
			sog = new SnapOutputGeometry(minWidth, minHeight, maxWidth, maxHeight, widthMM, heightMM);
		}
		else
		{
			sog = new SnapOutputGeometry(minWidth, minHeight, maxWidth, maxHeight);
		}

		// check whether any of the overlays requires an rgb capture
		List<Overlay> overlays = paintRoot.getOverlays();
		// Any overlay that must be captured as RGB forces an RGB snapshot.
		if (overlays != null && !forceRGB)
			for (int i = 0; i < overlays.size(); i++)
				if (overlays.get(i).captureAsRGB())
				{
					forceRGB = true;
					break;
				}

		// A fixed size skips the renderer: min 512x512 with max 512x512 gives a 512x512
		// destination directly, while any spread lets paintRoot choose the size.
		if (minWidth == maxWidth && minHeight == maxHeight)
		{
			sog.destinationWidth = minWidth;
			sog.destinationHeight = minHeight;
		}
		else
		{
			paintRoot.getOptimumOutputSize(sog);
		}

		ViewSnapshot snap = new ViewSnapshot(overlayBurnMode, sog.destinationWidth, sog.destinationHeight, forceRGB);

		// Image content is stored before the overlays, and forceRGB is applied again between the
		// two steps.
		paintRoot.storeToSnapshot(snap, sog);
		if (forceRGB)
			snap.setForceRGB(true);
		paintRoot.storeOverlaysToSnapshot(snap, sog);

		return snap;
	}

	/*
	 * ======================================================================
	 * ============= MESSAGE FILTER
	 * ======================================================================
	 * =============
	 */

	/**
	 * direct all messages to the filter. The filter may then choose if the
	 * message gets transmittet to the rest of the pipeline.
	 * 
	 * @return
	 */
	public MessageFilter getMessageFilter()
	{
		return messageFilter;
	}

	/**
	 * direct all messages to the filter. The filter may then choose if the
	 * message gets transmittet to the rest of the pipeline.
	 */
	public void setMessageFilter(MessageFilter filter)
	{
		// Passing null removes the filter, so all events go straight to the tree.
		messageFilter = filter;
	}

	/*
	 * ======================================================================
	 * ============= IEvaluablePrivateData
	 * ======================================================================
	 * =============
	 */

	@Override
	public Object resolveString(String key)
	{
		// resolve on the paint root only
		if (paintRoot != null)
			return paintRoot.resolveString(key);
		else
			return null;
	}

}
