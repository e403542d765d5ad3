package com.renvorio.pacs.base.swing.busylabel.plaf.linux;

import com.renvorio.pacs.base.swing.busylabel.plaf.basic.BasicLookAndFeelAddons;

/**
 * The Linux look and feel addons packages all classes which installs
 * and uninstalls the appropriate UIs and painters to provide a Linux
 * look.
 *
 */
public class LinuxLookAndFeelAddons extends BasicLookAndFeelAddons
{
}
