/*
 * Nimbus look-and-feel addons that add nothing to the basic addons they inherit.
 */
package com.renvorio.pacs.base.swing.busylabel.plaf.nimbus;

import com.renvorio.pacs.base.swing.busylabel.plaf.basic.BasicLookAndFeelAddons;

public class NimbusLookAndFeelAddons extends BasicLookAndFeelAddons {
}
