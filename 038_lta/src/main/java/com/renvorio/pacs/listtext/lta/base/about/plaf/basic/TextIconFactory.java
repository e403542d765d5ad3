/*
 * Creates small bold text badges with a line border (MD, LOT, UDI) and places the LOT and UDI
 * badges to the left of their value labels. Badges made through createTextIconPanel are remembered
 * and all get the same preferred size: the largest width and the largest height seen so far. Rows
 * stacked on top of each other therefore line up, and a new, larger badge makes every earlier one
 * grow too. The MD badge is neither remembered nor resized.
 */
package com.renvorio.pacs.listtext.lta.base.about.plaf.basic;

import com.renvorio.pacs.base.swing.IComponentFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class TextIconFactory {

	private static final int UNSCALED_GAP = 5;

	private final IComponentFactory		factory;
	private final Dimension				commonSize;
	private final List<JLabel>			createdTextIcons;

	TextIconFactory( IComponentFactory factory ) {
		this.factory = factory;
		this.commonSize = new Dimension();
		// Holds every badge sized to commonSize, so adjustSizes can resize them all when the
		// common size grows.
		this.createdTextIcons = new ArrayList<JLabel>( 5 );
	}

	JPanel createMedicalDevicePanel() {
		JPanel panel = factory.createPanel( null );
		panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ) );
		panel.add( createTextIcon( "MD" ) );

		return panel;
	}

	JPanel createLotPanel( String lotNumber ) {
		return createLotPanel( factory.createLabel( lotNumber ) );
	}

	JPanel createLotPanel( JLabel lotNumber ) {
		return createTextIconPanel( "LOT", lotNumber );
	}

	JPanel createUDIPanel( String deviceIdentifier ) {
		return createUDIPanel( factory.createLabel( deviceIdentifier ) );
	}

	JPanel createUDIPanel( JLabel deviceIdentifier ) {
		return createTextIconPanel( "UDI", deviceIdentifier );
	}

	private JLabel createTextIcon( String text ) {
		JLabel label = factory.createLabel( text );
		label.setHorizontalAlignment( SwingConstants.CENTER );
		label.setFont( label.getFont().deriveFont( Font.BOLD ) );
		// The line border uses the label's foreground color, so the frame matches the text. Its
		// scaled thickness is part of the preferred size used for the common-size comparison.
		label.setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder( label.getForeground(), factory.scaleInt( 2 ) ),
				factory.createEmptyBorder( 0, 3 ) ) );

		return label;
	}

	private JPanel createTextIconPanel( String iconText, JComponent component ) {
		JLabel label = createTextIcon( iconText );

		// Width and height are raised independently. For example, a first badge of 30x18 sets the
		// size to 30x18. A later one of 28x20 changes only the height, to 20, and the earlier
		// badge is resized to 30x20.
		if( updateCommonSize( label ) ) {
			adjustSizes();
		}

		// The new badge gets the common size even when it was smaller, so it matches the ones
		// created before it.
		label.setPreferredSize( commonSize );

		createdTextIcons.add( label );

		JPanel panel = factory.createPanel( new BorderLayout( factory.scaleInt( UNSCALED_GAP ), 0 ) );
		// BEFORE_LINE_BEGINS puts the badge at the start of the line, which is the left side in
		// left-to-right layouts, with a scaled gap of five before the value.
		panel.add( label, BorderLayout.BEFORE_LINE_BEGINS );
		panel.add( component, BorderLayout.CENTER );

		return panel;
	}

	private boolean updateCommonSize( JLabel label ) {
		boolean isChanged = false;
		Dimension preferredSize = label.getPreferredSize();

		if( commonSize.width < preferredSize.width ) {
			commonSize.width = preferredSize.width;
			isChanged = true;
		}
		if( commonSize.height < preferredSize.height ) {
			commonSize.height = preferredSize.height;
			isChanged = true;
		}

		return isChanged;
	}

	private void adjustSizes() {
		for( JLabel textIcon : createdTextIcons ) {
			textIcon.setPreferredSize( commonSize );
		}
	}

}
