/*
 * Builds the layout-type toolbar: a plain hot region for the variable layout and two popup hot
 * regions, film and stripe, each with eight entries. It adds the three top-level regions to a
 * caller-supplied container and listens to their releases. A release on a top-level region runs
 * the registered layout action for its type. A release on a popup entry turns the entry into a row
 * or column count and calls setLytMode on the main frame directly. updateLytHRs works the other
 * way: it reads the frame's current mode and first layout and highlights the matching region and
 * entry.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.controls.hotregion.HotRegionGroup;
import com.dordarex.gui.controls.hotregion.HotRegionListener;
import com.dordarex.gui.controls.hotregion.PopupHotRegion;
import com.dordarex.gui.controls.hotregion.ToolbarHotRegion;
import com.dordarex.jvision.toptoolbar.MainLayoutActionProvider;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Hot regions for selecting the main layout (variable, film, stripe).
 */
public class FrameBar implements HotRegionListener
{
  /**
   * Scaled pixel sizes for popup entries; POPUP_HEIGHT is also passed to the icon factory below,
   * so the icons and the popup image height use the same value.
   */
  private static final int POPUP_HEIGHT = GUI.getScaledDiagnosticInt(26);
  private static final int POPUP_WIDTH = GUI.getScaledDiagnosticInt(36);

  private static final ALogger log = ALogger.getLogger(FrameBar.class);

  /**
   * Static, so the icons are loaded once when the class loads and shared by every FrameBar
   * instance.
   */
  private static final IAIconFactory iconFactory = new IAIconFactory(POPUP_HEIGHT);
  private static final PIcon hotIconLytVariable = iconFactory.loadIcon("layout_type_variable.svg");

  //film popup hot region icons
  private static final PIcon hotIconLytFilm1x1 =  iconFactory.loadIcon("icon_film_layout_1x1.svg");
  private static final PIcon hotIconLytFilm2x2 =  iconFactory.loadIcon("icon_film_layout_2x2.svg");
  private static final PIcon hotIconLytFilm3x3 =  iconFactory.loadIcon("icon_film_layout_3x3.svg");
  private static final PIcon hotIconLytFilm4x4 =  iconFactory.loadIcon("icon_film_layout_4x4.svg");
  private static final PIcon hotIconLytFilm5x5 =  iconFactory.loadIcon("icon_film_layout_5x5.svg");
  private static final PIcon hotIconLytFilm6x6 =  iconFactory.loadIcon("icon_film_layout_6x6.svg");
  private static final PIcon hotIconLytFilm7x7 =  iconFactory.loadIcon("icon_film_layout_7x7.svg");
  private static final PIcon hotIconLytFilm8x8 =  iconFactory.loadIcon("icon_film_layout_8x8.svg");

  //stripe popup hot region icons
  private static final PIcon hotIconLytStripe1 =  iconFactory.loadIcon("icon_stripe_layout_rows1.svg");
  private static final PIcon hotIconLytStripe2 =  iconFactory.loadIcon("icon_stripe_layout_rows2.svg");
  private static final PIcon hotIconLytStripe3 =  iconFactory.loadIcon("icon_stripe_layout_rows3.svg");
  private static final PIcon hotIconLytStripe4 =  iconFactory.loadIcon("icon_stripe_layout_rows4.svg");
  private static final PIcon hotIconLytStripe5 =  iconFactory.loadIcon("icon_stripe_layout_rows5.svg");
  private static final PIcon hotIconLytStripe6 =  iconFactory.loadIcon("icon_stripe_layout_rows6.svg");
  private static final PIcon hotIconLytStripe7 =  iconFactory.loadIcon("icon_stripe_layout_rows7.svg");
  private static final PIcon hotIconLytStripe8 =  iconFactory.loadIcon("icon_stripe_layout_rows8.svg");

  // layout hot regions
  private HotRegionGroup groupLyt = new HotRegionGroup();
  /**
   * Only the three top-level regions go into groupLyt; the sixteen popup entries are reached
   * through their popup region and told apart by object identity in the mapping methods.
   */
  private HotRegion hrLytVariable = new ToolbarHotRegion();
  private PopupHotRegion phrLytFilm = new PopupHotRegion();
  private HotRegion hrLytFilm1x1 = new ToolbarHotRegion();
  private HotRegion hrLytFilm2x2 = new ToolbarHotRegion();
  private HotRegion hrLytFilm3x3 = new ToolbarHotRegion();
  private HotRegion hrLytFilm4x4 = new ToolbarHotRegion();
  private HotRegion hrLytFilm5x5 = new ToolbarHotRegion();
  private HotRegion hrLytFilm6x6 = new ToolbarHotRegion();
  private HotRegion hrLytFilm7x7 = new ToolbarHotRegion();
  private HotRegion hrLytFilm8x8 = new ToolbarHotRegion();
  private PopupHotRegion phrLytStripe = new PopupHotRegion();
  private HotRegion hrLytStripe1 = new ToolbarHotRegion();
  private HotRegion hrLytStripe2 = new ToolbarHotRegion();
  private HotRegion hrLytStripe3 = new ToolbarHotRegion();
  private HotRegion hrLytStripe4 = new ToolbarHotRegion();
  private HotRegion hrLytStripe5 = new ToolbarHotRegion();
  private HotRegion hrLytStripe6 = new ToolbarHotRegion();
  private HotRegion hrLytStripe7 = new ToolbarHotRegion();
  private HotRegion hrLytStripe8 = new ToolbarHotRegion();

  
  /**
   * The container the top-level regions are added to, returned by getContentPane.
   */
  private Container actionHolder;

  public FrameBar(Container actionHolder)
  {
	  // Each popup entry is configured one by one with its type, icon and name, then added to its
	  // popup region in ascending order.
	  this.actionHolder = actionHolder;
	  
	    hrLytVariable.setImage( hotIconLytVariable );

	    phrLytFilm.setPopupTriggerType( PopupHotRegion.PopupHotRegionType.Hotregion );
	    phrLytStripe.setPopupTriggerType( PopupHotRegion.PopupHotRegionType.Hotregion );
	    
      // Top-level regions are named with the same action IDs that hotRegionReleased looks up in
      // PActionRegistry, and the name also appears in its debug log line.
      hrLytVariable.setName(MainLayoutActionProvider.getActionIDForType(MainLayoutType.variable));
      phrLytFilm.setName(MainLayoutActionProvider.getActionIDForType(MainLayoutType.film));
      phrLytStripe.setName(MainLayoutActionProvider.getActionIDForType(MainLayoutType.stripe));
      hrLytVariable.setToolTipText(Messages.getString("TOOLTIP_LYT_VARIABLE"));
      phrLytFilm.setToolTipText(Messages.getString("TOOLTIP_LYT_FILM"));
      phrLytStripe.setToolTipText(Messages.getString("TOOLTIP_LYT_STRIPE"));

	    // Only the three top-level regions are registered with this listener in the constructor.
	    hrLytVariable.addListener( this );
	    phrLytFilm.addListener( this );
	    phrLytStripe.addListener( this );

	    groupLyt.add( hrLytVariable );
	    groupLyt.add( phrLytFilm );
	    groupLyt.add( phrLytStripe );

	    // Variable is highlighted at start; updateLytHRs later moves the highlight to whatever
	    // mode the main frame reports.
	    groupLyt.setActive( hrLytVariable );
	    hrLytVariable.setType( HotRegion.HotRegionType.Twostate_On );
	    phrLytFilm.setType( HotRegion.HotRegionType.Twostate_On );
	    phrLytStripe.setType( HotRegion.HotRegionType.Twostate_On );
	    
	    hrLytFilm1x1.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm2x2.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm3x3.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm4x4.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm5x5.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm6x6.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm7x7.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm8x8.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytFilm1x1.setImage( hotIconLytFilm1x1 );
	    hrLytFilm2x2.setImage( hotIconLytFilm2x2 );
	    hrLytFilm3x3.setImage( hotIconLytFilm3x3 );
	    hrLytFilm4x4.setImage( hotIconLytFilm4x4 );
	    hrLytFilm5x5.setImage( hotIconLytFilm5x5 );
	    hrLytFilm6x6.setImage( hotIconLytFilm6x6 );
	    hrLytFilm7x7.setImage( hotIconLytFilm7x7 );
	    hrLytFilm8x8.setImage( hotIconLytFilm8x8 );

	    // Entry names are not used by the mapping methods, which compare objects, so renaming an
	    // entry changes only what the debug log prints.
	    hrLytFilm1x1.setName("LYT_FILM_1x1");
	    hrLytFilm2x2.setName("LYT_FILM_2x2");
	    hrLytFilm3x3.setName("LYT_FILM_3x3");
	    hrLytFilm4x4.setName("LYT_FILM_4x4");
	    hrLytFilm5x5.setName("LYT_FILM_5x5");
	    hrLytFilm6x6.setName("LYT_FILM_6x6");
	    hrLytFilm7x7.setName("LYT_FILM_7x7");
	    hrLytFilm8x8.setName("LYT_FILM_8x8");

	    // Both popups get the same entry image size, so film and stripe icons line up.
	    phrLytFilm.setPopupImageSize( POPUP_WIDTH, POPUP_HEIGHT );
	    phrLytStripe.setPopupImageSize( POPUP_WIDTH, POPUP_HEIGHT );

	    phrLytFilm.addToPopup( hrLytFilm1x1 );
	    phrLytFilm.addToPopup( hrLytFilm2x2 );
	    phrLytFilm.addToPopup( hrLytFilm3x3 );
	    phrLytFilm.addToPopup( hrLytFilm4x4 );
	    phrLytFilm.addToPopup( hrLytFilm5x5 );
	    phrLytFilm.addToPopup( hrLytFilm6x6 );
	    phrLytFilm.addToPopup( hrLytFilm7x7 );
	    phrLytFilm.addToPopup( hrLytFilm8x8 );
	    // The film popup shows 8x8 as its entry until updateLytHRs sets the entry from the current
	    // display.
	    phrLytFilm.setActiveHotRegion( hrLytFilm8x8 );
	    phrLytFilm.setPopupDirection( 1 );

	    hrLytStripe1.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe2.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe3.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe4.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe5.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe6.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe7.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe8.setType( HotRegion.HotRegionType.Twostate_On );
	    hrLytStripe1.setImage( hotIconLytStripe1 );
	    hrLytStripe2.setImage( hotIconLytStripe2 );
	    hrLytStripe3.setImage( hotIconLytStripe3 );
	    hrLytStripe4.setImage( hotIconLytStripe4 );
	    hrLytStripe5.setImage( hotIconLytStripe5 );
	    hrLytStripe6.setImage( hotIconLytStripe6 );
	    hrLytStripe7.setImage( hotIconLytStripe7 );
	    hrLytStripe8.setImage( hotIconLytStripe8 );

	    hrLytStripe1.setName("LYT_STRIPE_1");
	    hrLytStripe2.setName("LYT_STRIPE_2");
	    hrLytStripe3.setName("LYT_STRIPE_3");
	    hrLytStripe4.setName("LYT_STRIPE_4");
	    hrLytStripe5.setName("LYT_STRIPE_5");
	    hrLytStripe6.setName("LYT_STRIPE_6");
	    hrLytStripe7.setName("LYT_STRIPE_7");
	    hrLytStripe8.setName("LYT_STRIPE_8");

	    phrLytStripe.addToPopup( hrLytStripe1 );
	    phrLytStripe.addToPopup( hrLytStripe2 );
	    phrLytStripe.addToPopup( hrLytStripe3 );
	    phrLytStripe.addToPopup( hrLytStripe4 );
	    phrLytStripe.addToPopup( hrLytStripe5 );
	    phrLytStripe.addToPopup( hrLytStripe6 );
	    phrLytStripe.addToPopup( hrLytStripe7 );
	    phrLytStripe.addToPopup( hrLytStripe8 );
	    // The stripe popup shows 4 rows as its entry until updateLytHRs reads the first screen's
	    // row count.
	    phrLytStripe.setActiveHotRegion( hrLytStripe4 );
	    phrLytStripe.setPopupDirection( 1 );

	    // Added in this order, so a layout manager that follows insertion order shows variable,
	    // film, stripe.
	    getContentPane().add( hrLytVariable );
	    getContentPane().add( phrLytFilm );
	    getContentPane().add( phrLytStripe );
  }
  
  private Container getContentPane(){
	  return actionHolder;
  }

  /**
   * Syncs the highlight with the main frame's state. For film it uses only the first display's
   * column count, because each film entry is an n x n grid. For example, 3 columns selects
   * hrLytFilm3x3. For stripe it uses the first screen's row count. Any other mode leaves the
   * regions as they are.
   */
  public void updateLytHRs()
  {
    MainFrame2 mf = JVision2.getMainFrame();
    MainLayoutType lyt = mf.getLytMode();

    if( lyt == MainLayoutType.variable )
    {
      groupLyt.setActive( hrLytVariable );
    }
    else if( lyt == MainLayoutType.film )
    {
      groupLyt.setActive( phrLytFilm );
      List<VisDisplay2> displays = mf.getDisplays();
      // get(0) throws IndexOutOfBoundsException if the frame has no displays, so this branch needs
      // at least one display.
      VisDisplay2 vd = displays.get(0);
      // A column count outside 1..8 makes filmToHR return null, and that null is passed on as the
      // active entry.
      phrLytFilm.setActiveHotRegion(filmToHR(vd.getLyt().getCols()));
    }
    else if(  lyt == MainLayoutType.stripe )
    {
      groupLyt.setActive( phrLytStripe );

      VisScreen2 vs = mf.getScreens().get(0); // get stripe layout from first screen
      // As with film, a row count outside 1..8 passes null to setActiveHotRegion.
      phrLytStripe.setActiveHotRegion( stripeToHR( vs.getLyt().getRows() ) );
    }
  }

  /**
   * Matches by identity against the eight film entries. Any other region, including null or a
   * stripe entry, gives 1.
   */
  public int filmHRToCols( HotRegion hr )
  {
    if( hr == hrLytFilm1x1 ) return 1;
    if( hr == hrLytFilm2x2 ) return 2;
    if( hr == hrLytFilm3x3 ) return 3;
    if( hr == hrLytFilm4x4 ) return 4;
    if( hr == hrLytFilm5x5 ) return 5;
    if( hr == hrLytFilm6x6 ) return 6;
    if( hr == hrLytFilm7x7 ) return 7;
    if( hr == hrLytFilm8x8 ) return 8;

    return 1;
  }

  /**
   * Same mapping as filmHRToCols because each film entry is square, so rows always equal columns
   * for a film entry.
   */
  public int filmHRToRows( HotRegion hr )
  {
    if( hr == hrLytFilm1x1 ) return 1;
    if( hr == hrLytFilm2x2 ) return 2;
    if( hr == hrLytFilm3x3 ) return 3;
    if( hr == hrLytFilm4x4 ) return 4;
    if( hr == hrLytFilm5x5 ) return 5;
    if( hr == hrLytFilm6x6 ) return 6;
    if( hr == hrLytFilm7x7 ) return 7;
    if( hr == hrLytFilm8x8 ) return 8;

    return 1;
  }

  /**
   * Identity match against the stripe entries. For example, hrLytStripe6 gives 6, and an unknown
   * region gives 1.
   */
  public int stripeHRToRows( HotRegion hr )
  {
    if( hr == hrLytStripe1 ) return 1;
    if( hr == hrLytStripe2 ) return 2;
    if( hr == hrLytStripe3 ) return 3;
    if( hr == hrLytStripe4 ) return 4;
    if( hr == hrLytStripe5 ) return 5;
    if( hr == hrLytStripe6 ) return 6;
    if( hr == hrLytStripe7 ) return 7;
    if( hr == hrLytStripe8 ) return 8;

    return 1;
  }

  /**
   * Inverse of filmHRToCols for 1..8. For example, 5 returns hrLytFilm5x5, while 0 or 9 returns
   * null.
   */
  public HotRegion filmToHR( int colsOrRows )
  {
    if( colsOrRows == 1 ) return hrLytFilm1x1;
    if( colsOrRows == 2 ) return hrLytFilm2x2;
    if( colsOrRows == 3 ) return hrLytFilm3x3;
    if( colsOrRows == 4 ) return hrLytFilm4x4;
    if( colsOrRows == 5 ) return hrLytFilm5x5;
    if( colsOrRows == 6 ) return hrLytFilm6x6;
    if( colsOrRows == 7 ) return hrLytFilm7x7;
    if( colsOrRows == 8 ) return hrLytFilm8x8;

    return null;
  }

  /**
   * Inverse of stripeHRToRows for 1..8; any other count returns null.
   */
  public HotRegion stripeToHR( int stripes )
  {
    if( stripes == 1 ) return hrLytStripe1;
    if( stripes == 2 ) return hrLytStripe2;
    if( stripes == 3 ) return hrLytStripe3;
    if( stripes == 4 ) return hrLytStripe4;
    if( stripes == 5 ) return hrLytStripe5;
    if( stripes == 6 ) return hrLytStripe6;
    if( stripes == 7 ) return hrLytStripe7;
    if( stripes == 8 ) return hrLytStripe8;

    return null;
  }

  /**
   * Handle releases of the layout hot regions.
   */
  @Override
  public void hotRegionReleased(HotRegion hr, MouseEvent e)
  {
	  log.debug("FrqameBar: FrameBar HR pressed: " + hr.getName());
      // Top-level regions do not change the layout here; they run the registered action for their
      // type with a null argument, leaving the choice of grid to that action.
      if( hr == hrLytVariable )
      {
    	  PActionRegistry.getAction(MainLayoutActionProvider.getActionIDForType(MainLayoutType.variable)).perform(null);
      }
      else if(hr == phrLytFilm)
      {
    	  PActionRegistry.getAction(MainLayoutActionProvider.getActionIDForType(MainLayoutType.film)).perform(null);
      }
      else if( (hr == hrLytFilm1x1) || (hr == hrLytFilm2x2) || (hr == hrLytFilm3x3) || (hr == hrLytFilm4x4) ||
               (hr == hrLytFilm5x5) || (hr == hrLytFilm6x6) || (hr == hrLytFilm7x7) || (hr == hrLytFilm8x8) )
      {
        // For example, releasing hrLytFilm3x3 gives nCols 3 and nRows 3, which are passed to
        // setLytMode below.
        int nCols = filmHRToCols( hr );
        int nRows = filmHRToRows( hr );

        // The film popup is highlighted before the layout changes, so the toolbar shows film even
        // though the action registry is bypassed.
        groupLyt.setActive( phrLytFilm );
        JVision2.getMainFrame().setLytMode(MainLayoutType.film, nCols, nRows, true );
        // Requests focus for the main frame after the layout change.
        JVision2.getMainFrame().requestFocus();
      }
      else if( (hr == phrLytStripe) )
      {
    	  PActionRegistry.getAction(MainLayoutActionProvider.getActionIDForType(MainLayoutType.stripe)).perform(null);
      }
      else if( (hr == hrLytStripe1) || (hr == hrLytStripe2) || (hr == hrLytStripe3) || (hr == hrLytStripe4) ||
               (hr == hrLytStripe5) || (hr == hrLytStripe6) || (hr == hrLytStripe7) || (hr == hrLytStripe8) )
      {
        int nRows = stripeHRToRows( hr );

        groupLyt.setActive( phrLytStripe );
        // Stripe takes only a row count from the entry; -1 is passed as the column value.
        JVision2.getMainFrame().setLytMode( MainLayoutType.stripe, -1,  nRows, true );
        JVision2.getMainFrame().requestFocus();
      }
  }

  /**
   * Pressing and dragging do nothing; only a release changes the layout.
   */
  @Override
  public void hotRegionPressed(HotRegion hr, MouseEvent e) {
  }
  
  @Override
  public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
  }
}
