package com.renvorio.pacs.base.swing.busylabel.plaf.macosx;

import com.renvorio.pacs.base.swing.busylabel.plaf.basic.BasicLookAndFeelAddons;

/**
 * The Mac OSX look and feel addons packages all classes which installs
 * and uninstalls the appropriate UIs and painters to provide a MacOSX
 * look.
 *
 */
public class MacOSXLookAndFeelAddons extends BasicLookAndFeelAddons
{
}
