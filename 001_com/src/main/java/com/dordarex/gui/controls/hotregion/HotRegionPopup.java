package com.dordarex.gui.controls.hotregion;

import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;
import com.dordarex.jvision.main.JVision2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Popup window of the PopupHotRegion. Consists of several hotregions which can be selected with the mouse. Has no border or
 * decoration.
 * 
 * @see PopupHotRegion
 */
@SuppressWarnings( "serial" )
class HotRegionPopup extends JDialog implements FocusListener {

	private static final Color BORDER_COLOR = UIManager.getColor( "color.secondary.2" ); //$NON-NLS-1$

	/**
	 * Counts focus requests made by setVisible(true); each one makes a single focusLost take the
	 * focus back instead of closing.
	 */
	private int focusRequestCounter = 0;
	private PopupHotRegion listener = null;
	private HotRegionGroup group = new HotRegionGroup();

	/**
	 * Creates new HotRegionPopup. The listener is referenced to handle events from the hotregions inside.
	 * 
	 * @see PopupHotRegion
	 */
	public HotRegionPopup( final PopupHotRegion listener ) {
		super( JVision2.getMainFrame() );
		this.listener = listener;
		setUndecorated( true );
		setContentPane( new MultiMonitorPanel( new BorderLayout() ) );
	}

	@Override
	public void setName( String name ) {
		super.setName( name );
		getContentPane().setName( name + "ContentPane" ); //$NON-NLS-1$
		getLayeredPane().setName( name + "LayeredPane" ); //$NON-NLS-1$
		getRootPane().setName( name + "RootPane" ); //$NON-NLS-1$
	}

	/** On focus gained do nothing. */
	@Override
	public void focusGained( final FocusEvent e ) {
	}

	/** On focus lost hide popup again. */
	@Override
	public void focusLost( final FocusEvent e ) {
		// The first focus loss after showing is swallowed and focus is requested again, so the
		// popup stays open.
		if( focusRequestCounter > 0 ) {
			focusRequestCounter--;
			requestFocus();
			// return here, otherwise popup is hidden
			return;
		}
		setVisible( false );
		// The owning PopupHotRegion is told about every close caused by focus loss.
		listener.popupClosed();
	}

	/**
	 * Show or hide popup.
	 * 
	 */
	@Override
	public void setVisible( final boolean visible ) {
		// The null layout lets relayout place the regions with setBounds without a layout manager
		// overriding them.
		getContentPane().setLayout( null );
		getContentPane().setBackground( Color.BLACK );
		setBackground( Color.BLACK );
		super.setVisible( visible );
		if( visible ) {
			this.focusRequestCounter++;
			this.requestFocus();
		} else {
			// When hidden, regions that are not on are reset to their mouse-out look.
			group.updateActive();
		}
	}

	/** Sets the specific hotregion active, so that no other hotregion is active. */
	public void setActiveHotRegion( final HotRegion hr ) {
		group.setActive( hr );
	}

	/** Adds new hotregion to the popup button. */
	public void add( final HotRegion hr ) {
		// Regions added with addToGroup false are laid out but not switched off by the group.
		// remove and removeAll still detach them.
		add( hr, true );
	}

	/** Add new hotregion to the popup.
	 * 
	 * @param hr
	 *            hotregion
	 * @param addToGroup
	 *            whether the hotregion takes part in the selection handling of the group */
	public void add( final HotRegion hr, final boolean addToGroup ) {
		if( addToGroup )
			group.add( hr );
		getContentPane().add( hr );
	}

	/** Removes a hotregion from the popup. */
	public void remove( final HotRegion hr ) {
		group.remove( hr );
		getContentPane().remove( hr );
	}

	/** Removes all hotregions from the popup. */
	@Override
	public void removeAll() {
		group.removeAll();
		getContentPane().removeAll();
	}

	/** Paint a border around the popup. */
	@Override
	public void paint( final Graphics g ) {
		int w = getBounds().width;
		int h = getBounds().height;

		// The border is drawn after the children so they cannot cover it.
		super.paint( g );

		g.setColor( BORDER_COLOR );
		g.drawRect( 0, 0, w - 1, h - 1 );
	}

	/** Number of hotregions currently displayed. */
	public int getHotRegionCount() {
		try {
			if( getContentPane() == null )
				return 0;
		} catch (Exception e) {
			return 0;
		}
		return getContentPane().getComponentCount();
	}

	/** Get specific hotregion by index. */
	public HotRegion getHotRegion( final int index ) {
		if( getContentPane() == null )
			return null;
		// Counts every content-pane child, so all children are assumed to be HotRegions.
		return (HotRegion) getContentPane().getComponent( index );
	}

	/** Call of base method plus relayout. */
	@Override
	public void setSize( final int w, final int h ) {
		super.setSize( w, h );
		relayout();
	}

	/** Call of base method plus relayout. */
	@Override
	public void setBounds( final int x, final int y, final int w, final int h ) {
		super.setBounds( x, y, w, h );
		relayout();
	}

	/** Relayout the popup and the containing hotregion buttons depending on number of rows and columns of the
	 * associated region. */
	public void relayout() {
		// Positions start at 1 and sizes keep 2 pixels in reserve, leaving room for the one-pixel
		// border drawn in paint.
		int w = getBounds().width;
		int h = getBounds().height;
		int hw = 0;
		int hh = 0;
		int x = 1;
		int y = 1;

		if( listener == null || getHotRegionCount() == 0 )
			return;

		// direction 0 fills row by row, otherwise column by column
		if( listener.popupDirection == 0 ) {
			// Row-major: with a width of 102 and 4 columns, each cell is 25 pixels wide.
			hw = ( w - 2 ) / listener.cols;
			hh = h / listener.rows - 2;
			int i = 0;
			int startx = x;
			for( int row = 0; row < listener.rows; row++ ) {
				for( int col = 0; col < listener.cols; col++ ) {
					getHotRegion( i ).setBounds( x, y, hw, hh );
					x += hw;
					i++;
					// Stops once every region is placed, so a grid with more cells than regions
					// leaves the rest empty. With more regions than cells, the extra ones are not
					// positioned.
					if( i == getHotRegionCount() ) {
						row = listener.rows;
						col = listener.cols;
					}
				}
				y += hh;
				x = startx;
			}
		} else {
			// Column-major: regions fill top to bottom, then move to the next column.
			hw = w / listener.cols - 2;
			hh = ( h - 2 ) / listener.rows;
			int i = 0;
			int starty = y;
			for( int col = 0; col < listener.cols; col++ ) {
				for( int row = 0; row < listener.rows; row++ ) {
					getHotRegion( i ).setBounds( x, y, hw, hh );
					y += hh;
					i++;
					if( i == getHotRegionCount() ) {
						row = listener.rows;
						col = listener.cols;
					}
				}
				x += hw;
				y = starty;
			}
		}
	}
}
