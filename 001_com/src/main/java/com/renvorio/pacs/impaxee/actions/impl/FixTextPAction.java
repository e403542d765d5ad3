/*
 * Anonymous action that only shows a caption as a text label and cannot be performed.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.actions.PAction;

import java.awt.Component;
import java.util.Objects;

/**
 * Text anonymous action
 */
public class FixTextPAction extends AnonymousPAction {
	
	private String text;
	
	public FixTextPAction(String text) {
		this.text = text;
	}
	
	public void setCaption(String text) {
		if (!Objects.equals(this.text, text)) {
			// Both the text update and the content-changed event run through EventUtil.invoke; an
			// equal text, including null against null, triggers neither.
			EventUtil.invoke(() -> {
				this.text = text;
				fireContentChanged(false);
			});
		}
	}

	@Override
	public String getCaption() {
		return text;
	}
	

	@Override
	public PAction.ActionType getActionType() {
		return PAction.ActionType.TextLabel;
	}
	

	public boolean perform(Component uiComponent) {
		throw new UnsupportedOperationException();
	}
}
