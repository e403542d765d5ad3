/*
 * Flag group action preset to the for-printing key image type; all behaviour comes from
 * AbstractFlagGroupAction.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.keyimages.KeyImageType;

public class PrintFlagGroupAction extends AbstractFlagGroupAction {

	public PrintFlagGroupAction() {
		super(KeyImageType.ForPrinting);
	}
}
