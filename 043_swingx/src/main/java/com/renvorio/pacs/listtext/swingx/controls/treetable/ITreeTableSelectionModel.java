/*
 * Exposes one selection through two views, a tree selection model and a list selection model, so a
 * tree and a table can share it.
 */
package com.renvorio.pacs.listtext.swingx.controls.treetable;

import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeSelectionModel;

public interface ITreeTableSelectionModel {

	public TreeSelectionModel getTreeSelectionModel();

	public ListSelectionModel getListSelectionModel();

}
