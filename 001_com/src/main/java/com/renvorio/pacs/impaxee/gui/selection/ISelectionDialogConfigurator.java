/*
 * Joins data and action so one object can configure a whole selection dialog.
 */
package com.renvorio.pacs.impaxee.gui.selection;

public interface ISelectionDialogConfigurator<T> extends ISelectionDialogAction<T>, ISelectionDialogData<T> {
}
