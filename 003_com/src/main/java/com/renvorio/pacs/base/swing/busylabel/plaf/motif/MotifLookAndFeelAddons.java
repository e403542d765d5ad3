package com.renvorio.pacs.base.swing.busylabel.plaf.motif;

import com.renvorio.pacs.base.swing.busylabel.plaf.basic.BasicLookAndFeelAddons;

/**
 * The Motif look and feel addons packages all classes which installs
 * and uninstalls the appropriate UIs and painters to provide a Motif
 * look.
 *
 */
public class MotifLookAndFeelAddons extends BasicLookAndFeelAddons
{
}
