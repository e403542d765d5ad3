/*
 * Action, bound to Alt+Z by default, that gives every display showing data the same zoom. Only
 * displays whose first view's renderer supports match-size take part. It scans those renderers,
 * requires them all to share one aspect ratio, and picks the zoom parameter of the renderer with
 * the highest density. It then sends that single zoom to each participating display and keeps size
 * matching enabled for later synchronisation.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.renderer.IMatchSizeRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class MatchSizeAction extends AbstractPAction {

	private final static ALogger LOG = ALogger.getLogger(MatchSizeAction.class);

	public final static String ID = "MATCH_SIZE"; //$NON-NLS-1$

	public MatchSizeAction() {
		super("zoom_equalize.svg"); //$NON-NLS-1$
	}
	
	@Override
	public String getID() {
		return ID;
	}
	
	@Override
	public String getGroupName() {
		return PAction.IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("MatchSizeAction.MatchSize"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}
	
	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		
		double bestDensity = 0.0;
		ZoomParameter bestZoomParam = null;
		double aspectRatio = 0.;
		
		List<VisDisplay2> displays2zoom = new ArrayList<VisDisplay2>();
		// Iterates over a copy of the main frame's display list, so later changes to that list do
		// not affect this pass.
		List<VisDisplay2> displays = new ArrayList<VisDisplay2>(JVision2.getMainFrame().getDisplays());
		for (VisDisplay2 vd : displays) {			
			if (vd.hasData()) {
				// Only the renderer of view 0 decides whether a display takes part.
				Renderer r = vd.getVisView(0).getView().getRenderer();
				if (!(r instanceof IMatchSizeRenderer)) continue;
				IMatchSizeRenderer msr = (IMatchSizeRenderer)r;
				
				if (msr.isMatchSizeSupported()) {
					double newAR = msr.getCurrentSpacingDef().getAspectRatio();					
					// The first supporting renderer sets the reference ratio, with 0.0 meaning not
					// yet set. With a tolerance of 0.0001, 1.0 and 1.00005 count as equal. 1.0 and
					// 1.001 abort the whole action before any display is zoomed.
					if (aspectRatio == 0.0) 				aspectRatio = newAR;
					else if (!DoubleEquals.equals(aspectRatio, newAR, 0.0001)) {
						LOG.info("Aspect ratio different, no matching"); //$NON-NLS-1$
						return false;
					}
					
					double density = ZoomParameter.getDensity(msr);
					// Keeps the densest renderer. Because the comparison is strict, a tie keeps
					// the earlier display's zoom parameter.
					if (bestZoomParam == null || density > bestDensity) {
						bestDensity = density;
						bestZoomParam = ZoomParameter.matchSize(msr);						
					}
					
					displays2zoom.add(vd);
				}
			}
		}

		// bestZoomParam stays null when no display qualified. The method still returns true in
		// that case.
		if (bestZoomParam != null) {
			LOG.info("Same size matching: " + bestZoomParam); //$NON-NLS-1$
			for (VisDisplay2 vd : displays2zoom) {
				// keep size matching enabled on synchronisation
				vd.getSynchronizationManager().enableMatchSizeOnSynchronisation();

				// send zoom event
				TEvent e = new TEvent(TEvent.EVENTID_VISUAL_ZOOM);
				e.interactionModifier = TEvent.ACTION_END;
				// Every display receives the same ZoomParameter instance computed from the densest
				// renderer.
				TEventDispatch.sendEvent(vd, e, bestZoomParam, false);
			}
		}

		return true;
	}	

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_Z, KeyEvent.ALT_MASK);
	}
	
	@Override
	public boolean invokableByHangingProtocol() {
		return true;
	}
}
