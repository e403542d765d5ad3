/*
 * Panel that shows a share's expiration date and one radio button for each permission value,
 * filled from the given settings. With editing disabled it becomes a read-only display. As an
 * IStudyShareSettings it reports the widgets' current values, so the panel itself can be passed on
 * wherever settings are expected.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.controls.DateBox;

import info.clearthought.layout.TableLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Option dialog for permission settings during study sharing.
 * <p>
 * The settings for shared studies are available as {@link IStudyShareSettings}.
 * 
 */
class StudySharePermissionOptions extends JPanel implements IStudyShareSettings {

	private final IComponentFactory componentFactory;
	private final DateBox expirationDate;
	private final ButtonGroup permissionsGroup;
	/**
	 * ButtonGroup only reports the selected ButtonModel, so this map converts that model back into
	 * its permission.
	 */
	private final Map<ButtonModel, StudySharePermission> permissionsMap;

	StudySharePermissionOptions(IComponentFactory componentFactory, IStudyShareSettings settings, boolean isEditEnabled) {
		this.componentFactory = componentFactory;

		this.expirationDate = new DateBox();
		this.permissionsGroup = new ButtonGroup();
		this.permissionsMap = new HashMap<ButtonModel, StudySharePermission>();

		init(settings.getExpirationDate(), settings.getPermission(), isEditEnabled);
	}

	@Override
	public Date getExpirationDate() {
		return this.expirationDate.getDate();
	}

	@Override
	public StudySharePermission getPermission() {
		// Returns null when no button is selected, for example when the initial permission was
		// null and so matched no button.
		return this.permissionsMap.get(this.permissionsGroup.getSelection());
	}

	private void init(final Date defaultExpirationDate, final StudySharePermission defaultPermission,
	    boolean isEditEnabled) {
		final int gap = componentFactory.scaleInt(10);
		// Starts with the date row (0) and a gap row (1); the permission rows are inserted from
		// row 2 onward.
		TableLayout layout = new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED }, new double[] {
		    TableLayout.PREFERRED, gap });
		layout.setHGap(gap);
		this.setLayout(layout);

		this.add(new JLabel(Messages.getString("StudySharePermissionOptions.ExpirationDate") + ':'), "0,0"); //$NON-NLS-1$
		this.add(this.expirationDate, "1,0"); //$NON-NLS-1$
		this.expirationDate.setDate(defaultExpirationDate);
		this.expirationDate.setEnabled(isEditEnabled);

		int row = 2;
		for (StudySharePermission permission : StudySharePermission.values()) {
			JRadioButton btn = componentFactory.createRadioButton(StudyShareMessages.getString(permission));
			btn.setEnabled(isEditEnabled);
			this.permissionsGroup.add(btn);
			// ButtonGroup.setSelected with false does nothing, so only the button that matches the
			// initial permission ends up selected.
			this.permissionsGroup.setSelected(btn.getModel(), defaultPermission == permission);
			this.permissionsMap.put(btn.getModel(), permission);

			// Each permission gets a new row. For example, three permission values fill rows 2, 3
			// and 4 in enum order.
			layout.insertRow(row, TableLayout.PREFERRED);
			this.add(btn, "1," + row);
			row++;
		}
		// The "Permission" label is added only when at least one button exists, and it sits beside
		// the first button in row 2.
		if (!this.permissionsMap.isEmpty()) {
			this.add(new JLabel(Messages.getString("StudySharePermissionOptions.Permission") + ':'), "0,2"); //$NON-NLS-1$
		}
	}
}
