package com.renvorio.pacs.listtext.swingx.plaf.synth;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.plaf.synth.SynthContext;

import sun.swing.MenuItemLayoutHelper;
import sun.swing.plaf.synth.DefaultSynthStyle;

/**
 * Synth style that hides the menu arrow icon for menus that don't use check and arrow icons.
 */
public class NiceMenuStyle extends DefaultSynthStyle {
	public NiceMenuStyle( final DefaultSynthStyle style ) {
		super( style );
	}
	
	/**
	 * Only the arrow icon of a JMenu is ever suppressed; every other component and key goes to the
	 * wrapped style.
	 */
	@Override
	public Icon getIcon( final SynthContext context, final Object key ) {
		
		/* No arrow icon for a JMenu whose layout doesn't use check and arrow icons */
		if ( context.getComponent() instanceof JMenu && "Menu.arrowIcon".equals( key ) ) { //$NON-NLS-1$ 
			// Returns null, so no arrow is painted when the layout leaves out check and arrow
			// icons.
			if ( !MenuItemLayoutHelper.useCheckAndArrow( (JMenu) context.getComponent() ) ) {
				return null;
			}
		}
		return super.getIcon( context, key );
	}
}
