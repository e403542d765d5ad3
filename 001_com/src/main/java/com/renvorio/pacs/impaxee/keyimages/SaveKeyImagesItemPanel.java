/*
 * Swing panel showing one preselected check box for each key image type that the study's key image
 * manager reports as modified; it saves only the checked types. The boxes are built once, in the
 * constructor, from the modified types reported at that moment. They are laid out in rows with a
 * scaled margin and a minimum width. save asks the manager again for the modified types, so a type
 * modified after construction has no box and is skipped. Each checked type is saved on its own,
 * and a failure or exception on one is counted without stopping the rest.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;

import java.awt.Component;
import java.awt.Dimension;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Displays the key image references configuration done for this study.
 * Saving the key image references is also handled here.
 * 
 *
 */
public class SaveKeyImagesItemPanel extends JPanel implements ISaveItem {
	

	private static final ALogger log = ALogger.getLogger(SaveKeyImagesItemPanel.class);
	
	private static final int MARGIN = GUI.getScaledDiagnosticInt(10);
	private static final int MIN_WIDTH = GUI.getScaledDiagnosticInt(350);

	private final IStudyData study;

	/**
	 * EnumMap keeps the boxes in enum declaration order, which is also the order they are added to
	 * the panel.
	 */
	private Map<KeyImageType, JCheckBox> checkBoxes;
	
	/**
	 * Creates a new Panel, which displays the key image references configuration.
	 * 
	 * @param	   study The study data delivering the key image references to change.
	 */
	public SaveKeyImagesItemPanel(IStudyData study) {
		super();
		this.study = study;
		createComponents();
		installLayout();
	}

	/**
	 * Creates all components that are needed.
	 */
	private void createComponents() {
		this.checkBoxes = new EnumMap<>(KeyImageType.class);
		
		KeyImageType[] types = study.getKeyImageManager().getModifiedTypes();
		if(types != null) {
			for(KeyImageType type : types) {
				// Guards against a type appearing twice in the array, so each type gets exactly
				// one box.
				if(!checkBoxes.containsKey(type)) {
					checkBoxes.put(type, createCheckBox(type));
				}
			}
		}
	}

	private void installLayout() {
		setBorder(SwingUtilities2.createEmptyBorder(MARGIN));
		setLayout(new RowLayout(MARGIN));
		
		for(JCheckBox chkBox : checkBoxes.values()) {
			add(chkBox);
		}

		// Only the width is raised to MIN_WIDTH, and only when the preferred width is narrower;
		// the height is kept.
		Dimension dim = getPreferredSize();
		if (dim.width < MIN_WIDTH) {
			dim.width = MIN_WIDTH;
			setPreferredSize(dim);
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public List<IStoreHandler> getStoreHandlers() {
		return null;
	}

	@Override
	public boolean isSaveable() {
		return true;
	}

	@Override
	public boolean save(boolean askOnError) {
		int errorCount = 0;
		KeyImageType[] types = study.getKeyImageManager().getModifiedTypes();
		if(types != null) {
			for(KeyImageType type : types) {
				// Types with no box, or whose box was unchecked, are skipped.
				if(checkBoxes.containsKey(type) && checkBoxes.get(type).isSelected()) {
					try {
						boolean success = study.getKeyImageManager().save(type, askOnError);
						if(!success) {
							++errorCount;
						}					
					} catch(Exception e) {
						++errorCount;
						// The exception is logged with the type and the study key, and the loop
						// goes on to the next type.
						log.error("Saving '" + type + "' key image references for study '" + study.getKey() + "' failed!", e);
					}
				}
			}
		}
		// Example: three checked types, one of which returns false, give errorCount 1 and a result
		// of false; with no modified types the result is true.
		return errorCount == 0;
	}

	@Override
	public void setSaveManager(ISaveManager saveManager) {
		// nothing to be done here at the moment
	}

	private JCheckBox createCheckBox(KeyImageType type) {
		JCheckBox checkBox = ComponentFactory.instance.createCheckBox(type.getDescription());
		checkBox.setName(type.name());
		// Preselected, so confirming without changes saves every modified type.
		checkBox.setSelected(true);
		return checkBox;
	}
}
