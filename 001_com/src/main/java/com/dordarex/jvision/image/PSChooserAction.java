/*
 * Builds a submenu of presentation states whose entry type depends on how the action was created.
 * CurrentDisplay scope applies a state to every image in the display. CurrentImage scope offers
 * selectable entries for the current image. An action bound to a data provider offers numbered
 * selectable entries for that provider's images. After a state is applied to a display, that
 * display's PS_CHOOSER action is told its selection changed so the marks can refresh.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ImagePresentationStateInfo;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 *  Implementation of single selection PS menu for current image and whole display.
 */
public class PSChooserAction extends AbstractPresentationStateAction
{
	public PSChooserAction(PDataScope scope, PDataProvider provider) {
		super(scope, provider);
	}

	@Override
	public String getCaption()
	{
		// Per-image and provider-bound menus share one caption; the display-scope menu uses
		// another.
		if (scope == PDataScope.CurrentImage || provider != null)
			return Messages.getString("ImgView2.PresentationStates");
		return Messages.getString("PSChooserAction.DisplayPresentationState");
	}

	@Override
	public boolean isUpdatingListeners() {
		// Listeners are updated only when the action is bound to a provider.
		return provider != null;
	}
	
	@Override
	int getMinimumRequiredPresentationStateCount() {
		// Reports a minimum of two presentation states.
		return 2;
	}
	
	@Override		
	boolean isSubmenuExclusive() {
		// Entries are mutually exclusive under the same condition that picks the caption.
		return scope == PDataScope.CurrentImage || provider != null;
	}
	
	@Override
	List<PAction> getSubactionsImpl()
	{
		List<PAction> actions = new ArrayList<PAction>();
		List<IPresentationStateInfo> presStates = getPresentationStates();
		
		// Scope is tested before the provider. A CurrentDisplay action with a provider still gets
		// apply entries, and the provider branch runs only for other scopes.
		if (scope == PDataScope.CurrentDisplay) {
			for (int i = 0; i < presStates.size(); ++i)
				actions.add(new ApplyPresentationStateAction(presStates.get(i)));
		}
		else if (scope == PDataScope.CurrentImage) {
			for (IPresentationStateInfo ps : presStates)
				actions.add(new SelectPresentationStateAction(ps));
		}
		else if (provider != null) {
			for (int i = 0; i < presStates.size(); ++i)
				actions.add(new SelectDisplayPresentationStateAction(presStates.get(i), i+1));
			
			if (actions.isEmpty())
				actions.add(new SelectDisplayPresentationStateAction(ImagePresentationStateInfo.staticInstance, 0));
		}
		
		return actions;
	}
	
	private void updatePSSelection(VisDisplay2 display) {
		// A null display means the current display.
		if (display == null)
			display = AbstractPDataAction.getCurrentDisplay(); 
		
		// Only displays that carry a PS_CHOOSER action are refreshed; that action is cast to
		// PSChooserAction.
		if (display.hasAction(PSChooserDataAction.ID))
			((PSChooserAction)display.getAction(PSChooserDataAction.ID)).selectionChanged();
	}
	
	private class ApplyPresentationStateAction extends AbstractAnonymousPSAction
	{
		public ApplyPresentationStateAction(IPresentationStateInfo ps)
		{
			super(ps);
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			notifyActionPerformed(PSChooserDataAction.ID);
			
			// Collects the images of the outer action's scope.
			List<VisData> visData = AbstractPDataAction.getVisDatas(PSChooserAction.this.scope);
			if (visData.isEmpty()) {
				Message.info(Messages.getString("VISPOPUP_NO_SELECTED_IMAGES")); //$NON-NLS-1$
				return false;
			}
			else  {
				for (VisData vd : visData) {				
					View v = vd.getView ();
					v.applyPresentationState(ps);
				}
			}
			
			// Refreshes the chooser of the current display after applying.
			updatePSSelection(null);
			
			return true;
		}
	}
	
	private class SelectPresentationStateAction extends AbstractAnonymousPSAction
	{
		public SelectPresentationStateAction(IPresentationStateInfo ps)
		{
			super(ps);
		}
		
		@Override
		public boolean isSelectable()
		{
			return true;
		}

		@Override
		public boolean isSelected()
		{
			// An external state is marked when it contains the provider UID of the current frame
			// state. The internal state is marked when the frame state is not external. Without a
			// frame state, or for views other than ImgView2, nothing is marked.
			View v = AbstractPDataAction.getCurrentImage().getView();
			
			if (v instanceof ImgView2) {
				ImgView2 iv2 = (ImgView2) v;
				IFramePresentationState fps = iv2.getCurrentFramePresentationState();
				
				if (fps == null)
					return false;
				else {
					if (ps.isExternal())
						return ps.contains(fps.getProviderUID());
					else return !fps.isExternal();
				}
			}
			
			return false;
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			notifyActionPerformed(PSChooserDataAction.ID);

			// Applies to the current image only and does not notify the display's chooser.
			View v = AbstractPDataAction.getCurrentImage().getView();
			v.applyPresentationState(ps);
			return true;
		}
	}

	private class SelectDisplayPresentationStateAction extends AbstractAnonymousPSAction
	{
		public SelectDisplayPresentationStateAction(IPresentationStateInfo ps, int position)
		{
			super(ps, position);
		}
		
		@Override
		public boolean isSelectable()
		{
			return true;
		}
		
		@Override
		public boolean isSelected()
		{
			// With no images, the internal entry is marked and external ones are not.
			List<VisData> viss = PSChooserAction.this.provider.getVisDatas();
			
			if (viss.isEmpty())
				return !ps.isExternal();
			else {
				IFramePresentationState fps = null;
				
				// The first view is used by default, but the first view with an external frame
				// state replaces it. For views [internal, external X], the second view decides, so
				// the entry containing X is marked.
				View v = viss.get(0).getView();

				// set representing view to the one with external frame presentation state
				for (int i=0; i<viss.size(); i++) {
					View view = viss.get(i).getView();
					if (view instanceof ImgView2) {
						IFramePresentationState myFps = ((ImgView2)view).getCurrentFramePresentationState();
						if (myFps != null && myFps.isExternal()) {
							v = view;
							break;
						}
					}
				}

				if (v instanceof ImgView2)
					fps = ((ImgView2) v).getCurrentFramePresentationState();
				
				// A missing frame state marks only the internal entry.
				if (fps == null)
					return !ps.isExternal();
				else if (ps.isExternal())
						return ps.contains(fps.getProviderUID());
				else return !fps.isExternal();
			}
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			notifyActionPerformed(PSChooserDataAction.ID);

			List<VisData> visData = PSChooserAction.this.provider.getVisDatas();
			
			for (VisData vd : visData) {				
				View v = vd.getView();
				v.applyPresentationState(ps);
			}
			
			// The provider is assumed to be a VisDisplay2 so that display's chooser can be
			// refreshed.
			updatePSSelection((VisDisplay2) PSChooserAction.this.provider);
			
			return true;
		}
	}
	
	@Override
	String getDataActionID() {
		return PSChooserDataAction.ID;
	}
}
