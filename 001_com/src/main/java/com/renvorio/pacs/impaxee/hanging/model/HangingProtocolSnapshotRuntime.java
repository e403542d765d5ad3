/*
 * Keeps the runtime form of one hanging-protocol snapshot: a LayoutRuntime of screen and display
 * layouts plus cloned conditional and order hanging rules. It can be built from a Snapshot
 * delegate, from a bare name, or as a copy of another runtime. capture and captureAfterHangup
 * rebuild the layout from the main frame's current screens, fill in display states either from the
 * live displays or by cloning those of the previous layoutRuntime, and then replace layoutRuntime
 * with the result. Per-screen only-one-study flags are carried from the old layout into the
 * captured one. The Snapshot constructor turns display-set caching off when any screen has that
 * flag, and setCacheDisplaySets ignores changes while any screen has it.
 */
package com.renvorio.pacs.impaxee.hanging.model;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.Layout;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingDefinitionRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.impaxee.hanging.runtime.LayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.ScreenLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

public class HangingProtocolSnapshotRuntime extends AbstractSnapshotRuntime implements ISnapshotDefinition
{
	private static final ALogger log = ALogger.getLogger(HangingProtocolSnapshotRuntime.class);
	
	private boolean useRuntimeForSave = false;
	private LayoutRuntime layoutRuntime;
	private OrderHanging orderHanging;
	private ConditionalHanging conditionalHanging;
	private HangingDefinitionRuntime hangingDefinitionRuntime;
	private boolean hangingApplied;
	/**
	 * Only the Snapshot constructor derives this from the layout. The other constructors keep the
	 * default true.
	 */
	private boolean cacheDisplaySets = true;
	private boolean clearCachedDSAfterFirstUse = false;
	/**
	 * Set to true only by the copy constructor.
	 */
	private boolean initedFromRuntime = false;
	
	public HangingProtocolSnapshotRuntime(Snapshot delegate, HangingDefinitionRuntime hangingDefinitionRuntime)
	{
		super(delegate);
		setHangingDefinitionRuntime(hangingDefinitionRuntime);
		this.setUseRuntimeForSave(false);
		this.layoutRuntime = new LayoutRuntime(delegate.getLayout());
		this.layoutRuntime.setHangingSnapshot(this);
		// Must follow the layoutRuntime assignment, because isOnlyOneStudyConfigured returns false
		// while layoutRuntime is null.
		this.cacheDisplaySets = !this.isOnlyOneStudyConfigured();
		// The hanging rules are cloned, so this runtime holds its own instances rather than the
		// delegate's.
		if (delegate.getConditionalHanging() != null) {
			this.setConditionalHanging(delegate.getConditionalHanging().clone());
		}
		if (delegate.getOrderHanging() != null) {
			this.setOrderHanging(delegate.getOrderHanging().clone());
		}
		this.setActionID(delegate.getActionID());
	}
	
	/**
	 * Creates an empty Snapshot with an empty Layout and a new ConditionalHanging. No OrderHanging
	 * is set, so getOrderHanging returns null until one is assigned.
	 */
	public HangingProtocolSnapshotRuntime(String name,HangingDefinitionRuntime hangingDefinitionRuntime)
	{
		super(name);
		setHangingDefinitionRuntime(hangingDefinitionRuntime);
		this.setUseRuntimeForSave(false);
		Snapshot newDelegate = new Snapshot();
		Layout newLayout = new Layout();
		newDelegate.setLayout(newLayout); 
		newDelegate.setConditionalHanging(new ConditionalHanging());
		setDelegate(newDelegate);
		this.setConditionalHanging(newDelegate.getConditionalHanging().clone());
		this.layoutRuntime = new LayoutRuntime(newLayout);
		this.layoutRuntime.setHangingSnapshot(this);
	}
	
	/**
	 * Shares the source's delegate object, copies its layout through the LayoutRuntime copy
	 * constructor and clones its hanging rules. hangingApplied, cacheDisplaySets and
	 * clearCachedDSAfterFirstUse are not copied and keep their field defaults.
	 */
	public HangingProtocolSnapshotRuntime(HangingProtocolSnapshotRuntime snapshot,HangingDefinitionRuntime hangingDefinitionRuntime)
	{
		setName(snapshot.getName());
		setHangingDefinitionRuntime(hangingDefinitionRuntime);
		setDelegate(snapshot.getDelegate());
		this.setUseRuntimeForSave(snapshot.getUseRuntimeForSave());
		this.layoutRuntime = new LayoutRuntime(snapshot.layoutRuntime);
		// Re-points the copied layout at this copy, so it no longer refers to the source snapshot.
		this.layoutRuntime.setHangingSnapshot(this);
		if (snapshot.getConditionalHanging() != null) {
			this.setConditionalHanging(snapshot.getConditionalHanging().clone());
		}
		if (snapshot.getOrderHanging() != null) {
			this.setOrderHanging(snapshot.getOrderHanging().clone());
		}
		this.setActionID(snapshot.getActionID());
		initedFromRuntime=true;
	}
	
	public void capture() {
		capture(true);
	}

	public void captureAfterHangup() {
		capture(false);
	}

	/**
	 * The order of steps matters: captureDisplayStatesFromHanging reads the old layoutRuntime, so
	 * it has to run before that field is replaced with the new layout.
	 */
	private void capture(boolean captureDisplayStatesFromVis) {
		if (log.isDebugEnabled()) {
			log.debug("capturing snapshot " + this.getName() + " of hanging " + this.getHangingDefinitionRuntime().getHangingProtocolRuntime().getVisibleName());
		}
		MainLayoutType lytMode = JVision2.getMainFrame().getLytMode();
		LayoutRuntime layout = captureLayout();
		if (captureDisplayStatesFromVis) {
			captureDisplayStatesFromVis(layout);
		} else {
			captureDisplayStatesFromHanging(layout);
		}
		layout.setType(lytMode);
		layout.setHangingSnapshot(this);
		layoutRuntime = layout;
		setHangingApplied(true);
	}

	/**
	 * Builds one ScreenLayoutRuntime per current screen. Each takes its only-one-study flag from
	 * the old layout's screen at the same index when one exists. For example, with two old screens
	 * and three current ones, the third keeps whatever captureScreenLayout gave it.
	 */
	private LayoutRuntime captureLayout() {
		LayoutRuntime layout = new LayoutRuntime(new Layout());
		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
		for ( int s=0; s<screens.size(); s++ ) {
			VisScreen2 screen = screens.get(s);
			ScreenLayoutRuntime screenLayoutRuntime = screen.captureScreenLayout();
			if (layoutRuntime != null) {
				ScreenLayoutRuntime[] screenLayoutRTs = layoutRuntime.screenLayouts();
			      if (screenLayoutRTs != null && s < screenLayoutRTs.length) {			
			        screenLayoutRuntime.setOnlyOneStudyEnabled( layoutRuntime.screenLayouts()[s].getOnlyOneStudyEnabled() );
			      }
			}
			layout.addScreenLayoutRuntime(screenLayoutRuntime);
		}
		return layout;
	}

	/**
	 * Pairs live displays with display layouts by index up to the smaller count on each screen.
	 * With four displays and three layouts, only the first three are captured.
	 */
	private void captureDisplayStatesFromVis(LayoutRuntime layout) {
		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
		ScreenLayoutRuntime[] screenLayouts = layout.screenLayouts();
		int screenCount = Math.min(screens.size(), screenLayouts.length);
		for (int s=0; s<screenCount; s++) {
			List<VisDisplay2> displays = screens.get(s).getDisplays();
			DisplayLayoutRuntime[] displayLayouts = screenLayouts[s].displayLayouts();
			int displayCount = Math.min(displays.size(), displayLayouts.length);
			for (int d=0; d<displayCount; d++) {
				displays.get(d).captureDisplayState(displayLayouts[d]);
			}
		}
	}

	/**
	 * Requires a non-null layoutRuntime. Screens and displays are paired by index up to the
	 * smaller count, and any extra new display layouts are left untouched.
	 */
	private void captureDisplayStatesFromHanging(LayoutRuntime layout) {
		ScreenLayoutRuntime[] oldScreenLayouts = layoutRuntime.screenLayouts();
		ScreenLayoutRuntime[] newScreenLayouts = layout.screenLayouts();
		int screenCount = Math.min(oldScreenLayouts.length, newScreenLayouts.length);
		for (int s=0; s<screenCount; s++) {
			DisplayLayoutRuntime[] oldDisplayLayouts = oldScreenLayouts[s].displayLayouts();
			DisplayLayoutRuntime[] newDisplayLayouts = newScreenLayouts[s].displayLayouts();
			int displayCount = Math.min(oldDisplayLayouts.length, newDisplayLayouts.length);
			for (int d=0; d<displayCount; d++) {
				// Cloning keeps the old and new layouts from sharing one DisplayState instance.
				newDisplayLayouts[d].setDisplayState(oldDisplayLayouts[d].getDisplayState().clone());
			}
		}
	}
	
	public boolean isInitedFromRuntime() {
	  return initedFromRuntime;
	}
	
	@Override
	public LayoutRuntime getLayout()
	{
		return layoutRuntime;
	}
		
	@Override
	public ConditionalHanging getConditionalHanging() {
		return conditionalHanging;
	}

	@Override
	public OrderHanging getOrderHanging() {
		return orderHanging;
	}

	@Override
	public void setConditionalHanging(ConditionalHanging hanging) {
		conditionalHanging = hanging;
	}

	@Override
	public void setOrderHanging(OrderHanging hanging) {
		orderHanging = hanging;
	}
	
	public void setUseRuntimeForSave(boolean useRuntimeForSave) {
		this.useRuntimeForSave = useRuntimeForSave;
	}

	public boolean getUseRuntimeForSave() {
		return useRuntimeForSave;
	}

	public void setHangingDefinitionRuntime(HangingDefinitionRuntime hangingDefinitionRuntime) {
		this.hangingDefinitionRuntime = hangingDefinitionRuntime;
	}

	public HangingDefinitionRuntime getHangingDefinitionRuntime() {
		return hangingDefinitionRuntime;
	}
	
	public void setHangingApplied(boolean hangingApplied) {
		this.hangingApplied = hangingApplied;
	}

	public boolean isHangingApplied() {
		return hangingApplied;
	}
	
	public void setClearCachedDSAfterFirstUse(boolean clearCachedDSAfterFirstUse) {
		this.clearCachedDSAfterFirstUse = clearCachedDSAfterFirstUse;
	}
	
	public boolean getClearCachedDSAfterFirstUse() {
		return this.clearCachedDSAfterFirstUse;
	}

	/**
	 * Sets the display set of every display layout on every screen to null, and does nothing when
	 * there is no layout.
	 */
	public void clearDisplaySetInfos()
	{
		if (this.layoutRuntime != null)
		{
			for (ScreenLayoutRuntime screenLayoutRuntime : this.layoutRuntime.screenLayouts())
			{
				for (DisplayLayoutRuntime displayLayoutRuntime : screenLayoutRuntime.displayLayouts())
				{
					displayLayoutRuntime.setDisplaySet(null);
				}
			}
		}
	}
	
	/**
	 * While any screen has only-one-study enabled, the request is ignored and the current value
	 * stays.
	 */
	public void setCacheDisplaySets(boolean cacheDisplaySets) 
	{
		if (!isOnlyOneStudyConfigured()) 
		{
			this.cacheDisplaySets = cacheDisplaySets;
		}
	}

	public boolean getCacheDisplaySets() {
		return this.cacheDisplaySets;
	}

	/**
	 * BooleanUtils.isTrue treats a null flag as false.
	 */
	private boolean isOnlyOneStudyConfigured() {
		if (this.layoutRuntime != null) {
			for (ScreenLayoutRuntime rt : this.layoutRuntime.screenLayouts()) {
				if (BooleanUtils.isTrue(rt.getOnlyOneStudyEnabled())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses the copy constructor with the same hanging definition runtime, so the copy reports
	 * isInitedFromRuntime as true.
	 */
	@Override
	public HangingProtocolSnapshotRuntime createCopy()
	{
		return new HangingProtocolSnapshotRuntime(this, getHangingDefinitionRuntime());
	}

}
