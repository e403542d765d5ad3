/*
 * Takes an action icon and returns the ImageIcon to use in its place.
 */
package com.renvorio.pacs.impaxee.actions;

import javax.swing.ImageIcon;

public interface PActionIconModifier {

	ImageIcon modifyIcon(ImageIcon original);

}
