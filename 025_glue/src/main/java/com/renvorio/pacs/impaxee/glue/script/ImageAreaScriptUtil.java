/*
 * Static helpers for script code that works on the image area. isPluginReady reports whether a
 * display's plugin is ready, getActiveVisViewAt picks the view to use in a main-frame display, and
 * findHanging looks for a hanging of the current patient, using isMatchingHanging as its name
 * test.
 */
package com.renvorio.pacs.impaxee.glue.script;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.plugin.IStatefulDisplayPlugin;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import org.apache.commons.lang3.tuple.Pair;

class ImageAreaScriptUtil {

	private ImageAreaScriptUtil() {
	}

	/**
	 * Displays without data, or whose plugin is not an IStatefulDisplayPlugin, count as ready;
	 * only a stateful plugin can report not ready.
	 */
	static boolean isPluginReady(VisDisplay2 display){
		if (display.hasData() ){
			Object plugin = display.getData().getDisplayPlugin();
			if ( plugin instanceof IStatefulDisplayPlugin )
				return ((IStatefulDisplayPlugin) plugin).isReady();
		}
		return true;
	}
	
	/**
	 * Prefix match, so "CT" matches a hanging named "CT Chest"; a null hanging or a null visible
	 * name never matches.
	 */
	static boolean isMatchingHanging(IHanging hanging, String expectedName) {
		if (hanging == null || hanging.getVisibleName() == null)
			return false;

		return hanging.getVisibleName().startsWith(expectedName);
	}

	static Vis2 getActiveVisViewAt(int position) {
		VisDisplay2 display = JVision2.getMainFrame().getDisplays().get(position);
		Vis2 vis = display.getActiveVisView();
		// Falls back to the first view when the display has no active one.
		if (vis == null)
			vis = display.getVisView(0);
		return vis;
	}

	/**
	 * Scans hangings in index order so the first match wins; returns null when there is no current
	 * patient or nothing matches.
	 */
	static Pair<IPatientRepresentation, IHanging> findHanging(String name) {
		IPatientRepresentation pat = DataSelectionManager.getInstance().getCurrentPatient();
		if (pat == null)
			return null;

		int hangingsCount = pat.countHangings();
		for (int i = 0; i < hangingsCount; i++) {
			IHanging hanging = pat.getHanging(i);
			if (isMatchingHanging(hanging, name))
				return Pair.of(pat, hanging);
		}

		return null;
	}

}
