/*
 * Wraps one PIcon and turns it into six Swing icons: default, popup and disabled variants at the
 * small and large height. When the PIcon reports through iconLoaded, the variants are built once
 * and a latch is released. Each getter first waits on that latch, asking the PIcon to load if it
 * has not yet done so. Default icons are darkened by 0.8 and disabled ones by 0.4, and unchanging
 * icons use the default image for all three states.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionIconModifier;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconListener;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.concurrent.CountDownLatch;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PActionIconImpl implements PActionIcon, PIconListener {
	
	private static final float DARKEN_FACTOR_ON_POPUP = 0.8f;
	private static final float DARKEN_FACTOR_ON_DISABLE = 0.4f;
	private static final ALogger log = ALogger.getLogger(PActionIconImpl.class);
	
	private PIcon icon;
	private final PActionIconModifier modifier;
	private final boolean isUnchanging;
	private final CountDownLatch loadingLatch;
	private Icon defaultIconSmall, defaultIconLarge;
	private Icon popupIconSmall, popupIconLarge;
	private Icon disabledIconSmall, disabledIconLarge;
	
	
	PActionIconImpl(PIcon icon, PActionIconModifier modifier, boolean isUnchanging) {
		this.icon = icon;
		this.modifier = modifier;
		this.isUnchanging = isUnchanging;
		loadingLatch = new CountDownLatch(1);
		// The reference is kept only until iconLoaded has built the variants and then cleared.
		icon.addLoadListener(this);
	}

	
	public void iconLoaded(PIcon loadedIcon) {
		PIcon current_icon = icon;
		
		// Only a callback for the wrapped icon does work, and only the first one, because the
		// latch count is zero afterwards.
		if(CompareUtils.equals(loadedIcon, current_icon) && loadingLatch.getCount() > 0) {
			// Clearing the field stops ensureIconLoaded from asking the PIcon to load again.
			icon = null;
			ImageIcon small = current_icon.scaleToHeight(PActionIconFactory.SMALL_ICON_HEIGHT);
			ImageIcon large = current_icon.scaleToHeight(PActionIconFactory.LARGE_ICON_HEIGHT);
			
			if(modifier != null) {
				// The modifier is applied before any darkening, so every variant carries its
				// change.
				small = modifier.modifyIcon(small);
				large = modifier.modifyIcon(large);
			}
			
			defaultIconSmall = IconUtil.darkenIcon(small, DARKEN_FACTOR_ON_POPUP);
			defaultIconLarge = IconUtil.darkenIcon(large, DARKEN_FACTOR_ON_POPUP);
			
			if(isUnchanging) {
				popupIconSmall = defaultIconSmall;
				popupIconLarge = defaultIconLarge;
				disabledIconSmall = defaultIconSmall;
				disabledIconLarge = defaultIconLarge;
			} else {
				popupIconSmall = small;
				popupIconLarge = large;
				disabledIconSmall = IconUtil.darkenIcon(small, DARKEN_FACTOR_ON_DISABLE);
				disabledIconLarge = IconUtil.darkenIcon(large, DARKEN_FACTOR_ON_DISABLE);
			}
			
			loadingLatch.countDown();
		}
	}
	

	public Icon getIcon(boolean small) {
		ensureIconLoaded();
		
		if(small) {
			return defaultIconSmall;
		} else {
			return defaultIconLarge;
		}
	}
	

	public Icon getPopupIcon(boolean small) {
		ensureIconLoaded();
		
		if(small) {
			return popupIconSmall;
		} else {
			return popupIconLarge;
		}
	}


	public Icon getDisabledIcon(boolean small) {
		ensureIconLoaded();
		
		if(small) {
			return disabledIconSmall;
		} else {
			return disabledIconLarge;
		}
	}

	
	private void ensureIconLoaded() {
		if(icon != null) {
			icon.ensureIconLoaded();
		}
		
		try {
			// await has no timeout: it returns once iconLoaded has counted down, or early on
			// interrupt, leaving the fields null if loading has not finished.
			loadingLatch.await();
		} catch(InterruptedException e) {
			log.debug("Waiting for icon loading interrupted.", e);
		}
	}
}
