/*
 * Lists the choices for the display set where an order hanging screen starts: the current display
 * set, the current study, the base study, the first to fifth prior, or the oldest prior. Each
 * constant carries a localized description.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

import com.renvorio.pacs.impaxee.Messages;

public enum OrderHangingScreenStartDSStrategy {

	/**
	 * Descriptions are looked up through Messages once, while the enum class initializes, so the
	 * text reflects the message bundle loaded at that time.
	 */
	CURRENT_DISPLAY_SET(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHangingDefault")), //$NON-NLS-1$
	CURRENT_STUDY(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHangingCurrentStudy")), //$NON-NLS-1$
	BASE_STUDY(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHangingBaseStudy")), //$NON-NLS-1$
	FIRST_PRIOR(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHanging1stPrior")), //$NON-NLS-1$
	SECOND_PRIOR(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHanging2ndPrior")), //$NON-NLS-1$
	THIRD_PRIOR(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHanging3rdPrior")), //$NON-NLS-1$
	FOURTH_PRIOR(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHanging4thPrior")), //$NON-NLS-1$
	FIFTH_PRIOR(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHanging5thPrior")), //$NON-NLS-1$
	OLDEST_PRIOR(Messages.getString("OrderHangingScreenStartDSStrategy.OrderHangingOldestPrior")); //$NON-NLS-1$
	
	/**
	 * Set only by the constructor, although not declared final.
	 */
	private String description;
	
	private OrderHangingScreenStartDSStrategy(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	
	
}
