/*
 * Classic Windows addons that inherit the Windows addons unchanged.
 */
package com.renvorio.pacs.base.swing.busylabel.plaf.windows;

public class WindowsClassicLookAndFeelAddons extends com.renvorio.pacs.base.swing.busylabel.plaf.windows.WindowsLookAndFeelAddons {
}
