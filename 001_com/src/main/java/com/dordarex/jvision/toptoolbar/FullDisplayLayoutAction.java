package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.IDataSelectionListener;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.LytMainVariable;
import com.dordarex.jvision.vis.layout.StateLytScreen;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This action shows only one tile per monitor until the action is disabled again,
 * which restores the previous layouts.
 */
public class FullDisplayLayoutAction extends SelectablePAction implements IDataSelectionListener
{
	public static final String ID = "FULL_DISPLAY_LAYOUT_ON_ALL_MONITORS";
	
	private boolean isSelected = false;
	private Map<VisScreen2, StateLytScreen> layoutMap;
	
	public FullDisplayLayoutAction()
	{
		super("DisplayLayout1x1_AllMonitors.svg");
	}

	@Override
	public String getCaption()
	{
		return Messages.getString("FullDisplayLayoutAction.Caption");
	}

	@Override
	public KeyShortcut getDefaultShortcut()
	{
		return null;
	}

	@Override
	public String getGroupName()
	{
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public String getToolTipText()
	{
		return Messages.getString("FullDisplayLayoutAction.ToolTip");
	}
		
	@Override
	public boolean perform(Component uiComponent)
	{
		notifyActionPerformed();
		// The flag flips before the layout check, so on a non-variable main layout the action
		// still toggles its selected state without changing any screen.
		isSelected = !isSelected;
		
		//listen to the data selection manager so that a patient change resets the selection
		DataSelectionManager.getInstance().addListener(this);
		
		if(JVision2.getMainFrame().getLyt() instanceof LytMainVariable) {
			MainFrame2 mainFrame = JVision2.getMainFrame();
			VisDisplay2 lastModified = mainFrame.getLastModifiedDisplay();
			
			if(isSelected) { //making the 1x1 layout on all screens
				//get the display index of the last modified display
				int[] displayIndexOfScreen = mainFrame.getDisplayIndexOfScreen(lastModified);
				
				if(displayIndexOfScreen != null) {
					// Index 1 of the returned pair is used as the display position within a
					// screen; the same position is then picked on every screen.
					int displayIndex = displayIndexOfScreen[1];
					List<VisScreen2> screens = mainFrame.getScreens();
					
					// The map is created once and reused; restoring clears it rather than dropping
					// it.
					if(layoutMap == null) {
						layoutMap = new HashMap<VisScreen2, StateLytScreen>(screens.size());
					}
					
					for(VisScreen2 screen : screens) {
						//move the last modified attribute on all screens where the action is changed
						List<VisDisplay2> displays = screen.getDisplays();
						
						VisDisplay2 displayToSelect = null; //find the right display
						// Screens with fewer displays fall back to their first display, so a
						// screen with no displays would fail here.
						if(displays.size() > displayIndex) {
							displayToSelect = displays.get(displayIndex);
						}
						else {
							displayToSelect = displays.get(0);
						}
						
						if(displayToSelect != null) {
							//get the current vis of the given display
							VisData visData = displayToSelect.getVis(displayToSelect.getNavigPos());
							if(visData != null) {
								visData.makeTheLastModified();
							}
						}					
						
						//remember the previous layout so it can be restored
						layoutMap.put(screen, new StateLytScreen(screen.getLyt()));
						screen.setLytMode(screen.getLytMode(), 1, 1, true);
					}
					
					// Runs after every screen was switched, so the originally last modified
					// display wins over the ones marked in the loop.
					selectLastModified(screens, lastModified);
				}
			}
			else { //restoring the previous layout on all screens
				// Null means the action was never selected with a variable layout, so there is
				// nothing to restore.
				if(layoutMap != null) {
					for(Map.Entry<VisScreen2, StateLytScreen> entry : layoutMap.entrySet()) {
						VisScreen2 screen = entry.getKey();
						StateLytScreen oldLayout = entry.getValue();
						
						screen.setLytMode(screen.getLytMode(), oldLayout, true);
					}
					// Cleared so a later restore does not reapply these layouts.
					layoutMap.clear();
				}
			}
			fireContentChanged(true);
		}
		return true;
	}
	
	/**
	 * Selects a given display on the list of given screens as last modified display.
	 *  
	 * @param screens the list of screens to search in
	 * @param lastModified the display to select
	 */
	private void selectLastModified(List<VisScreen2> screens, VisDisplay2 lastModified) {
		for(int i=0;i<screens.size();i++) {
			List<VisDisplay2> displays = screens.get(i).getDisplays();
			for(VisDisplay2 display:displays) {
				if(display == lastModified) {
					VisData visData = display.getVis(display.getNavigPos());
					if(visData != null) {
						visData.makeTheLastModified();
						return;
					}
				}
			}
		}
	}

	@Override
	public boolean isSelected()
	{
		return isSelected;
	}
	
	@Override
	public void newPatientSelected(DataSelectionManager pm,
			IPatientRepresentation prevPatient,
			IPatientRepresentation newPatient,
			IPatientRepresentation nextPatient)
	{
		// Only the flag is reset; the stored layouts stay in the map and the screens keep their
		// 1x1 layout until the next restore.
		isSelected = false;
		fireContentChanged(true);
		// The listener is added on every perform, so it is removed here after the first patient
		// change.
		DataSelectionManager.getInstance().removeListener(this);
	}
	
	@Override
	public void newHangingCaseSelected(IPatientRepresentation pr,
			IHanging prevHC, IHanging newHC, boolean splitSortChanged)
	{
		//ignore
	}

	@Override
	public void priorsChanged()
	{
		//ignore
	}

	@Override
	public void newActiveStudySelected(IStudyData sd)
	{
		//ignore
	}

	@Override
	public void notifyPriorStudyLoadingInProgress(boolean isInProgress)
	{
		//ignore
	}
	
	@Override
	public void patientClicked(IPatientData patientData, int modifierMask)
	{
		//ignore
	}
}
