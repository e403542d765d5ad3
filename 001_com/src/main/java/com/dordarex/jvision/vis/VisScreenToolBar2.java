/*
 * Builds a vertical black tool bar for a VisScreen2 out of HotRegion buttons: eight column-layout
 * buttons joined in one group, plus a print button and a clear button. The constructor creates
 * every region once and stores each one by name in allHRs. Later, updateHRs asks the screen which
 * region names to show and which to mark active, then rebuilds the panel from the global action
 * components followed by those regions. Releasing a column button runs the registered action whose
 * ID is the region's name, while print and clear call the static handlers on the screen.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.controls.hotregion.HotRegionGroup;
import com.dordarex.gui.controls.hotregion.HotRegionListener;
import com.dordarex.gui.controls.hotregion.ToolbarHotRegion;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.toptoolbar.StripeColumnsActionProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class VisScreenToolBar2 extends JPanel implements HotRegionListener {

    /**
     * All icons are loaded once, when the class is first initialized, and every tool bar instance
     * shares them.
     */
    private static final IAIconFactory iconFactory = new IAIconFactory( 28 );
    private static final PIcon         imgCols1   = iconFactory.loadIcon( "icon_stripe_layout_cols1.svg" );
    private static final PIcon         imgCols2   = iconFactory.loadIcon( "icon_stripe_layout_cols2.svg" );
    private static final PIcon         imgCols3   = iconFactory.loadIcon( "icon_stripe_layout_cols3.svg" );
    private static final PIcon         imgCols4   = iconFactory.loadIcon( "icon_stripe_layout_cols4.svg" );
    private static final PIcon         imgCols5   = iconFactory.loadIcon( "icon_stripe_layout_cols5.svg" );
    private static final PIcon         imgCols6   = iconFactory.loadIcon( "icon_stripe_layout_cols6.svg" );
    private static final PIcon         imgCols7   = iconFactory.loadIcon( "icon_stripe_layout_cols7.svg" );
    private static final PIcon         imgCols8   = iconFactory.loadIcon( "icon_stripe_layout_cols8.svg" );

    private static final PIcon         imgClear   = iconFactory.loadIcon( "clear.svg" );
    private static final PIcon         imgPrint   = iconFactory.loadIcon( "print.svg" );

    private VisScreen2                 screen;

    /**
     * Holds every region made by createHR, keyed by its name; a second region with the same name
     * would replace the first. Every lookup by a name from the screen goes through this map, so a
     * name with no entry is ignored.
     */
    private Hashtable<String, HotRegion> allHRs   = new Hashtable<>();

    /**
     * Contains only the eight column regions. Membership here is what makes hotRegionReleased send
     * a release to the action registry, and activateHRs marks regions active through this group.
     */
    private HotRegionGroup             groupCols = new HotRegionGroup();

    private HotRegion                  hotCols1;
    private HotRegion                  hotCols2;
    private HotRegion                  hotCols3;
    private HotRegion                  hotCols4;
    private HotRegion                  hotCols5;
    private HotRegion                  hotCols6;
    private HotRegion                  hotCols7;
    private HotRegion                  hotCols8;

    /**
     * Components copied in addGlobalActions; stays null until that call, and addHRs reads it
     * without a null check.
     */
    private List<Component>              globalActions;

    // +++ ctor & misc ++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public VisScreenToolBar2( final VisScreen2 parent ) {
        // Kept for updateHRs and the release handlers, which query and act on this screen.
        screen = parent;
        setBackground( Color.BLACK );

        // Layout
        this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

        // Columns
        hotCols1 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(1), imgCols1, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS1" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$
        hotCols2 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(2), imgCols2, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS2" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$
        hotCols3 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(3), imgCols3, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS3" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$
        hotCols4 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(4), imgCols4, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS4" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$
        hotCols5 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(5), imgCols5, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS5" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$
        hotCols6 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(6), imgCols6, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS6" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$
        hotCols7 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(7), imgCols7, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS7" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$
        hotCols8 = createHR( StripeColumnsActionProvider.getActionIDForColumnCount(8), imgCols8, Messages.getString( "VISSCREEN_TOOLTIP_HR_COLS8" ), HotRegion.HotRegionType.Twostate_On ); //$NON-NLS-1$

        // Print and clear hotRegions
        createHR( "PRINT", imgPrint, Messages.getString( "VISSCREEN_TOOLTIP_HR_PRINT" ), HotRegion.HotRegionType.Normal ); //$NON-NLS-1$ //$NON-NLS-2$
        createHR( "CLEAR_DISPLAY", imgClear, Messages.getString( "VISSCREEN_TOOLTIP_HR_CLEAR" ), HotRegion.HotRegionType.Normal ); //$NON-NLS-1$ //$NON-NLS-2$

        // Only these eight regions join the group, so a release of any of them goes to the action
        // registry rather than to the print or clear handling.
        groupCols.add( hotCols1 );
        groupCols.add( hotCols2 );
        groupCols.add( hotCols3 );
        groupCols.add( hotCols4 );
        groupCols.add( hotCols5 );
        groupCols.add( hotCols6 );
        groupCols.add( hotCols7 );
        groupCols.add( hotCols8 );
    }

    /**
     * Takes a snapshot of the container's current components, so components added to c later are
     * not picked up. A second call throws IllegalStateException. Once addHRs adds these components
     * to this panel, Swing removes them from c, because a component can have only one parent.
     */
    public void addGlobalActions( final Container c ) {
        if ( globalActions != null ) {
            throw new IllegalStateException( "Can not set global actions twice!" ); //$NON-NLS-1$
        }
        globalActions = new ArrayList<>(c.getComponentCount());
        for ( int i = 0; i < c.getComponentCount(); i++ ) {
            globalActions.add(c.getComponent( i ));
        }
    }

    // +++ interaction ++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * Collects the HotRegions of the screen, activates the active ones and
     * rebuilds the tool bar content.
     */
    public void updateHRs() {
        // Layout region names are gathered first and the other regions after them; this order
        // becomes the order of the regions in the panel, after the global actions.
        List< String> names = new ArrayList<>();
        List< String> activeNames = new ArrayList<>();
        screen.getLytHRs( names );
        screen.getHRs( names );
        // Activation runs before the rebuild, so the regions already carry their active state when
        // they are re-added.
        screen.getActiveHRs( activeNames );
        // Activate active HotRegions:
        activateHRs( activeNames );
        // Add new HotRegions:
        addHRs( names );
    }

    @Override
	public void hotRegionReleased(HotRegion hr, MouseEvent e) {

        // A column region's name is its action ID; for example, the region built for count 3 is
        // named getActionIDForColumnCount(3). So the matching registered action is performed with
        // a null argument, and nothing else runs.
        if (groupCols.contains(hr)) {
        	PActionRegistry.getAction( hr.getName() ).perform( null );
            return;
        }

        // Any other name that is neither CLEAR_DISPLAY nor PRINT falls through and does nothing.
        if (hr.getName().equals("CLEAR_DISPLAY")) { //$NON-NLS-1$
            onButtonClearScreen(screen);
        }
        else if (hr.getName().equals("PRINT")) { //$NON-NLS-1$
            onButtonPrintScreen(screen);
        }
    }

    /**
     * Static, so it works without a tool bar instance. It does nothing when the screen has no
     * data. Otherwise it gathers the selected vis items of every display into one list, in the
     * order getDisplays returns the displays, and prints that list.
     */
    public static void onButtonPrintScreen( final VisScreen2 screen ) {

        if ( screen.hasData() ) {
            List<VisData> dataList = new ArrayList<>();
            for ( VisDisplay2 vd : screen.getDisplays() ) {
                List<VisData> vdata = vd.getData().getSelectedVis();
                for ( VisData data : vdata ) {
                    dataList.add(data);
                }
            }
            PrintUtils.print( dataList, null );
        }
    }

    /**
     * The repaint makes the emptied screen show at once.
     */
    public static void onButtonClearScreen( final VisScreen2 screen ) {
        screen.clear();
        screen.repaint();
    }

    /**
     * Pressing and dragging are ignored; every action of this tool bar fires on release.
     */
    @Override
    public void hotRegionPressed(HotRegion hr, MouseEvent e) {
    }

    @Override
    public void hotRegionDragged(final HotRegion hr, final MouseEvent e,
    		final int dxAbs, final int dyAbs, final int dxRel, final int dyRel) {
    }
    
    // +++ graphics ++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    @Override
    public void paint( final Graphics g ) {

        // Nothing is drawn until the main frame reports that it is initialized.
        if (!JVision2.getMainFrame().isInitialized() ) {
            return;
        }

        super.paint( g );
    }

    // +++ private +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * checks whether this container has an Component
     *
     * @return true, if c is one of this container's components
     *              false, else
     */
    private boolean hasComponent(Component c) {
        // Compares by identity, because it checks whether this exact region object was already
        // added.
        Component[] comps = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] == c)
                return true;
        }
        return false;
    }

    /**
     * Rebuilds the tool bar from the global actions and the HotRegions in names.
     */
    private void addHRs(final List<String> names) {
        // Rebuilds from scratch each time: every component is removed, the global actions are
        // re-added in their order, and then the named regions follow. addGlobalActions must have
        // run before this, or the loop fails on a null list.
        removeAll();
        for (int i = 0; i < globalActions.size(); i++) {
            // Every global component is first made visible again, and then the one named TOOLBAR
            // is hidden, so it stays in the panel but is not shown.
            globalActions.get(i)
                            .setVisible(true);
            if (globalActions.get( i )
                            .getName()
                            .equals( "TOOLBAR" )) //$NON-NLS-1$
                globalActions.get( i )
                                .setVisible( false );
            add(globalActions.get( i) );
        }
        for ( String name: names ) {
            Component c = allHRs.get(name);
            // Names with no region are skipped, and a name that appears twice in the list adds its
            // region only once.
            if ((c != null) && !hasComponent( c )) {
                add(c);
            }
        }
    }

    /**
     * Activates in the column group all HotRegions whose names are
     * contained in names.
     */
    private void activateHRs(final List< String> names) {
        // Each name found in allHRs is passed to the column group's setActive in list order;
        // unknown names are skipped.
        for ( int i = 0; i < names.size(); i++ ) {
            String name = names.get( i );
            HotRegion hr = allHRs.get(name);
            if (hr != null) {
                groupCols.setActive(hr);
            }
        }
    }

    /**
     * Creates a hotregion and adds it to the allHRs collection.
     *
     * @return hr
     */
    private HotRegion createHR(String name, final PIcon img, final String toolTipText,
    		final HotRegion.HotRegionType type) {
        // Registers this tool bar as the region's listener, so presses, drags and releases on the
        // region reach the methods above; the name set last is also the map key.
        HotRegion hr = new ToolbarHotRegion();
        hr.addListener( this );
        hr.setImage( img );
        hr.setToolTipText( toolTipText );
        hr.setType( type );
        hr.setName(name);
        allHRs.put(name, hr);
        return hr;
    }
}
