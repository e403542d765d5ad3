package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VisDisplayUtils {
    /**
     * Returns all the VisDisplays for the given VisScreens.
     * 
     * @param screens
     * @return List<VisDisplay2>
     */
    public static List<VisDisplay2> getVisDisplays(List<VisScreen2> screens) {
        List<VisDisplay2> vds = new ArrayList<VisDisplay2>();
        for (VisScreen2 vs: screens) {
            vds.addAll(vs.getAllDisplays());
        }
        return vds;
    }
    
    private static VisDisplay2 getEmptyDisplay(List<VisDisplay2> vds) {
        for (VisDisplay2 vd: vds) {
            if (!vd.hasData()) {
                return vd;
            }
        }
        return null;
    }
    
    /**
     * Insert the given display before the first display without data, or before the last display
     * if no empty display exists, in all the displays in the given screens. Returns the target 
     * display.
     * 
     * @param vd VisDisplay to insert.
     * @param nextEmpty Flag indicating if the vd should be inserted before the first empty display.
     * @param screens List of screens.
     * @return The display where the given display will be inserted.
     */
    public static VisDisplay2 insertDisplayBefore(VisDisplay2 vd, boolean nextEmpty, List<VisScreen2> screens) {
        List<VisDisplay2> vds = getVisDisplays(screens);
        return insertDisplayBefore(vds, vd, nextEmpty);
    }

    /**
     * Checks if the given display may be inserted before the first display without data, or before the last disply
     * if no empty display exists, in all the displays in the given screens.
     * 
     * @param vds List of displays.
     * @param vd VisDisplay to insert.
     * @param nextEmpty Flag indicating if the vd should be inserted before the first empty display.
     * @return true if the insertion is allowed, false otherwise.
     */
    public static boolean checkInsertBefore(List<VisDisplay2> vds, VisDisplay2 vd, boolean nextEmpty) {
        VisDisplay2 vdTgt = null; 
        if (nextEmpty) {
            vdTgt = getEmptyDisplay(vds);
        }
        if (vdTgt == null) {
            // Falls back to the last display; an empty list throws here.
            vdTgt = vds.get(vds.size()-1);
        }

        // Insertion is allowed only when the chosen slot holds no data, so a full last display
        // blocks it.
        return !vdTgt.hasData();
    }
    
    /**
     * Insert the given display before the first display without data, or before the last display
     * if no empty display exists, in all the displays in the given display list.
     * 
     * @param vds List of displays.
     * @param vd VisDisplay to insert.
     * @param nextEmpty Flag indicating if the vd should be inserted before the first empty display.
     * @return The display where the given display will be inserted.
     */
    public static VisDisplay2 insertDisplayBefore(List<VisDisplay2> vds, VisDisplay2 vd, boolean nextEmpty) {
        VisDisplay2 vdTgt = null; 
        if (nextEmpty) {
            vdTgt = getEmptyDisplay(vds);
        }
        if (vdTgt == null) {
            vdTgt = vds.get(vds.size()-1);
        }
        // The target takes the inserted display's layout type, columns and rows before the move,
        // so the slot matches the display placed there.
        vdTgt.setLytMode(vd.getLyt().getMainLayoutType().getNewLytDisplay(), 
                vd.getLyt().getCols(), 
                vd.getLyt().getRows(), 
                false);
        
        moveDisplay(vds, vd, vdTgt);
        
        return vdTgt;
    }

    
    /**
     * Move the given display in all the displays in the given screens.
     * 
     * @param vd The display to be moved.
     * @param vdTgt The destiny of the display to be move.
     * @param screens The list of VisScreen where all the displays are.
     */
    public static void moveDisplay(VisDisplay2 vd, VisDisplay2 vdTgt, List<VisScreen2> screens) {
        List<VisDisplay2> vds = getVisDisplays(screens);
        moveDisplay(vds, vd, vdTgt);
    }
    
    /**
     * Move the given display in all the displays in the given display list.
     * 
     * @param vds The list of all VisDisplays where the displays are.
     * @param vd The display to be moved.
     * @param vdTgt The destiny of the display to be move.
     */
    public static void moveDisplay(List<VisDisplay2> vds, VisDisplay2 vd, VisDisplay2 vdTgt) {
        Set<VisScreen2> affectedScreens = new HashSet<VisScreen2>();
        
        int iSrc = vds.indexOf(vd);
        int iTgt = vds.indexOf(vdTgt);
        
        // Moving forward: the source item walks rightward by successive swaps, each pulling the
        // target slot down one position.
        if (iSrc < iTgt) {
            int indexTarget = iTgt;
            for (int i = iTgt-1; i >= iSrc; i--) {
                // A failed swap leaves indexTarget unchanged, so the next lower display swaps
                // directly with the same slot, skipping the display that could not be moved.
                if (swapDisplays(vds, i, indexTarget, affectedScreens)) {
                    indexTarget = i;
                }
            }
        }
        else {
            // Moving backward or in place: swaps run from the target slot up to just before the
            // source; with iSrc equal to iTgt the loop does not run.
            int indexSource = iTgt;
            for (int i = iTgt; i < iSrc-1; i++) {
                if (swapDisplays(vds, indexSource, i+1, affectedScreens)) {
                    indexSource = i+1;
                }
            }
        }

        // Each affected screen's components are rebuilt from its display list in order, toolbar
        // then scrollbar then display, so the new display order becomes visible.
        for (VisScreen2 vs: affectedScreens) {
            vs.removeAll();
            for (VisDisplay2 display: vs.getDisplays()) {
                vs.add(display.getToolBar());
                vs.add(display.getScrollBar());
                vs.add(display);
            }
        }
    }
    
    private static boolean swapDisplays(List<VisDisplay2> vds, int iSrc, int iTgt, Set<VisScreen2> affectedScreens) {
        VisDisplay2 vdSrc = vds.get(iSrc);
        VisDisplay2 vdTgt = vds.get(iTgt);
        VisScreen2 scrSrc = vdSrc.getScreen();
        VisScreen2 scrTgt = vdTgt.getScreen();
        
        // Displays not in their screen's visible display list are not swapped; the caller uses the
        // false result to keep its position.
        if (!scrSrc.getDisplays().contains(vdSrc) || !scrTgt.getDisplays().contains(vdTgt)) {
            return false;
        }
        
        // Both list positions are replaced in place; with iSrc less than iTgt, removing then
        // re-adding at iSrc keeps iTgt pointing at the same slot.
        vds.remove(iSrc);
        vds.add(iSrc, vdTgt);
        vds.remove(iTgt);
        vds.add(iTgt, vdSrc);

        // Positions are looked up before any set call, since after the first set a same-screen
        // swap would find the display at the wrong place.
        int dispIndexSrc = scrSrc.getDisplays().indexOf(vdSrc);
        int dispIndexTgt = scrTgt.getDisplays().indexOf(vdTgt);
        int dispIndexSrcInAll = scrSrc.getAllDisplays().indexOf(vdSrc);
        int dispIndexTgtInAll = scrTgt.getAllDisplays().indexOf(vdTgt);
        
        scrSrc.getDisplays().set(dispIndexSrc, vdTgt);
        scrSrc.getAllDisplays().set(dispIndexSrcInAll, vdTgt);
        
        scrTgt.getDisplays().set(dispIndexTgt, vdSrc);
        scrTgt.getAllDisplays().set(dispIndexTgtInAll, vdSrc);
        
        vdSrc.setScreen(scrTgt);
        vdTgt.setScreen(scrSrc);
        
        affectedScreens.add(scrTgt);
        affectedScreens.add(scrSrc);
        
        return true;
    }

    /**
     * Swaps the two displays between the two screens.
     * 
     * @param vdSrc VisDisplay to swap with vdTgt.
     * @param vdTgt VisDisplay to swap with vdSrc.
     */
    public static void swapDisplays(VisDisplay2 vdSrc, VisDisplay2 vdTgt) {
        // There is nothing to swap.
        if (vdSrc == vdTgt) 
            return;

        // There is something to swap but the displays don't accept each other's content.
        if ((vdTgt.hasData() && !OnlyOneStudyManager.get().isAllowedOnDisplay(vdSrc, vdTgt.getData().getDisplaySet(), false)) ||
            (vdSrc.hasData() && !OnlyOneStudyManager.get().isAllowedOnDisplay(vdTgt, vdSrc.getData().getDisplaySet(), false))) {
            // A swap is refused when either display's data would not be allowed on the other
            // display; empty displays pass this check.
            return;
        }
        
        VisScreen2 scrSrc = vdSrc.getScreen();
        VisScreen2 scrTgt = vdTgt.getScreen();
        
        int dispIndexSrc = scrSrc.getDisplays().indexOf(vdSrc);
        int dispIndexTgt = scrTgt.getDisplays().indexOf(vdTgt);
        int dispIndexSrcInAll = scrSrc.getAllDisplays().indexOf(vdSrc);
        int dispIndexTgtInAll = scrTgt.getAllDisplays().indexOf(vdTgt);
        
        scrSrc.getDisplays().set(dispIndexSrc, vdTgt);
        scrSrc.getAllDisplays().set(dispIndexSrcInAll, vdTgt);
        
        scrTgt.getDisplays().set(dispIndexTgt, vdSrc);
        scrTgt.getAllDisplays().set(dispIndexTgtInAll, vdSrc);
        
        vdSrc.setScreen(scrTgt);
        vdTgt.setScreen(scrSrc);
        
        scrSrc.removeAll();
        for (VisDisplay2 vd: scrSrc.getDisplays()) {
            scrSrc.add(vd.getToolBar());
            scrSrc.add(vd.getScrollBar());
            scrSrc.add(vd);
        }

        // For a swap within one screen the first rebuild already covers both displays.
        if (scrSrc == scrTgt) {
            return;
        }

        scrTgt.removeAll();
        for (VisDisplay2 vd: scrTgt.getDisplays()) {
            scrTgt.add(vd.getToolBar());
            scrTgt.add(vd.getScrollBar());
            scrTgt.add(vd);
        }
    }
    
    
    /**
     * Swaps the two displays between the two screens, using their indices.
     * 
     * @param scrTgt VisScreen2 where the display in dispIndexTgt is. will be swap with VisScreen2 scrSrc.
     * @param dispIndexTgt Index of the display to swap in VisScreen2 scrTgt.
     * @param scrSrc VisScreen2 where the display in dispIndexSrc is. will be swap with VisScreen2 scrTgt.
     * @param dispIndexSrc Index of the display to swap in VisScreen2 scrSrc.
     * 
     */
    public static void swapDisplays(VisScreen2 scrTgt, int dispIndexTgt, VisScreen2 scrSrc, int dispIndexSrc) {
        VisDisplay2 vdSrc = scrSrc.getDisplays().get(dispIndexSrc);
        VisDisplay2 vdTgt = scrTgt.getDisplays().get(dispIndexTgt);
        // All-display positions are read before removal so insertDisplayAt can restore both index
        // kinds.
        int dispIndexSrcInAll = scrSrc.getAllDisplays().indexOf(vdSrc);
        int dispIndexTgtInAll = scrTgt.getAllDisplays().indexOf(vdTgt);
        
        scrSrc.removeDisplayAt(dispIndexSrc);
        scrSrc.insertDisplayAt(vdTgt, dispIndexSrc, dispIndexSrcInAll);
        
        scrTgt.removeDisplayAt(dispIndexTgt);
        scrTgt.insertDisplayAt(vdSrc, dispIndexTgt, dispIndexTgtInAll);
        
        vdSrc.setScreen(scrTgt);
        vdTgt.setScreen(scrSrc);
        
        scrSrc.removeAll();
        scrTgt.removeAll();
        for (VisDisplay2 vd: scrSrc.getDisplays()) {
            scrSrc.add(vd.getToolBar());
            scrSrc.add(vd.getScrollBar());
            scrSrc.add(vd);
        }
        for (VisDisplay2 vd: scrTgt.getDisplays()) {
            scrTgt.add(vd.getToolBar());
            scrTgt.add(vd.getScrollBar());
            scrTgt.add(vd);
        }
    }
}
