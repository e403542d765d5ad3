/*
 * Dispatcher that, before passing on a hanging change, records the logged-in user's full name as
 * the definition's last modifier, so every listener notified through super already sees the new
 * value.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;

public class HangingProtocolManipulationHandler extends HangingProtocolManipulationListenerDispatcher {

	private static final ALogger log = ALogger.getLogger(HangingProtocolManipulationHandler.class);

	private IHangingProtocolDefinition hangingProtocolDefinition;

	public HangingProtocolManipulationHandler(IHangingProtocolDefinition hangingProtocolDefinition) {
		this.hangingProtocolDefinition = hangingProtocolDefinition;
	}

	@Override
	public void hangingChanged() {
		// The guard avoids building the message string when info logging is off.
		if (log.isInfoEnabled())
			log.info("Changing 'last modified by' from " + hangingProtocolDefinition.getLastModifiedBy() + " to " + URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
		hangingProtocolDefinition.setLastModifiedBy(URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
		super.hangingChanged();
	}
	
	
}
