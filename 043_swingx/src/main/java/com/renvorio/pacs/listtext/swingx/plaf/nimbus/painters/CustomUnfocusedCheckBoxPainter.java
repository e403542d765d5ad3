/*
 * Paints check-box icons in fourteen states, numbered 3 to 16, and draws each focused state with
 * its plain look. Each static factory asks NimbusUtilities.createLazyPainter for a lazy painter of
 * this class with one state number. The factory also passes a fixed-size 18 by 18 paint context
 * with 5-pixel stretching insets on every side. doPaint stores the array it is handed in
 * componentColors and calls one of eight icon routines chosen by state, so a factory's number must
 * match the case that paints it.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters;

import com.renvorio.pacs.listtext.swingx.plaf.nimbus.NimbusUtilities;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Overrides only doPaint; state, componentColors and the painticon routines are inherited from
 * CustomCheckBoxPainter or above.
 */
public class CustomUnfocusedCheckBoxPainter extends CustomCheckBoxPainter {

	/**
	 * state should be one of 3 to 16; any other value makes doPaint draw nothing.
	 */
	protected CustomUnfocusedCheckBoxPainter(int state, CustomPaintContext ctx) {
		super(state, ctx);
	}

	/**
	 * State 3 is painted by painticonDisabled. Every factory here builds the same context and
	 * differs only in the state number.
	 */
	public static CustomLazyPainter createLazyIconDisabledPainter() {
		// With 5-pixel insets on an 18-pixel canvas, 18 - 5 - 5 leaves an 8-pixel middle band in
		// each direction between the insets.
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				3, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconEnabledPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				4, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	/**
	 * State 5 is drawn by painticonEnabled, so a focused check box looks the same as an enabled
	 * one.
	 */
	public static CustomLazyPainter createLazyIconFocusedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				5, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconMouseOverPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				6, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconMouseOverFocusedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				7, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconPressedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				8, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconPressedFocusedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				9, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconSelectedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				10, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconSelectedFocusedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				11, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconPressedSelectedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				12, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	/**
	 * State 13, which is pressed, selected and focused, goes to painticonPressedAndSelected like
	 * state 12.
	 */
	public static CustomLazyPainter createLazyIconPressedSelectedFocusedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				13, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconMouseOverSelectedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				14, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	public static CustomLazyPainter createLazyIconMouseOverSelectedFocusedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				15, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	/**
	 * State 16 has no focused twin among these factories and is the only case painted by
	 * painticonDisabledAndSelected.
	 */
	public static CustomLazyPainter createLazyIconDisabledSelectedPainter() {
		return NimbusUtilities.createLazyPainter(CustomUnfocusedCheckBoxPainter.class, 
				16, 
				CustomPaintContext.createFixedSizeInstance(
						new Insets(5, 5, 5, 5), // stretching insets
						new Dimension(18, 18), // canvas size 
						false, // don't clone 
						1.0, 1.0)); // resolution
	}
	
	/**
	 * Pairs of states share a routine: 4 and 5 enabled, 6 and 7 mouse-over, 8 and 9 pressed, 10
	 * and 11 selected, 12 and 13 pressed-selected, and 14 and 15 mouse-over-selected. States 3 and
	 * 16 stand alone, and states outside 3 to 16 match no case.
	 */
	@Override
	protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
		// Set before the switch so the chosen routine draws with the colours handed in for this
		// paint. Whatever an earlier paint stored is replaced, even by null.
		componentColors = extendedCacheKeys;
		switch(state) {
			case 3: painticonDisabled(g); break;
			case 4: painticonEnabled(g); break;
			case 5: painticonEnabled(g); break; // hack for focus == enabled
			case 6: painticonMouseOver(g); break;
			case 7: painticonMouseOver(g); break; // hack for mouseover-focused == mouseover
			case 8: painticonPressed(g); break;
			case 9: painticonPressed(g); break;  // hack for pressed-focused == pressed
			case 10: painticonSelected(g); break;
			case 11: painticonSelected(g); break; // hack for selected-focused == selected
			case 12: painticonPressedAndSelected(g); break;
			case 13: painticonPressedAndSelected(g); break;
			case 14: painticonMouseOverAndSelected(g); break;
			case 15: painticonMouseOverAndSelected(g); break;
			case 16: painticonDisabledAndSelected(g); break;
		}
	}
	
}
