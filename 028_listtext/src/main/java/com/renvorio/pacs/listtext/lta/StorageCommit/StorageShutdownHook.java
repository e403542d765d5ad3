/*
 * On the application's prepare-shutdown event, lists storage commitment transactions that have not
 * yet received a result. It logs each one and warns the user in a dialog. Other events are
 * ignored.
 */
package com.renvorio.pacs.listtext.lta.StorageCommit;

import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronizationFactory;
import com.renvorio.pacs.listtext.integration.Messages;

import java.util.List;

import javax.swing.JOptionPane;

public class StorageShutdownHook implements IEventListener {
	
	/**
	 * Set on the first shutdown event, so repeated prepare-shutdown events do not warn twice.
	 */
	private boolean wasShutdown = false;
	
	private IListenerSynchronization sync = ListenerSynchronizationFactory.getInstance();
	
	@Override
	public IListenerSynchronization getSync() {
		return sync;
	}

	@Override
	public boolean handleEvent(IEvent event) {
		if(event.getEventID() == ApplicationManagement.APP_PREPARE_SHUTDOWN) {
			if(wasShutdown)
				return false;
			List<String> open = StorageCommitment.getInstance().getOpenTransactions();
			// Set after the snapshot is taken, so the flag reflects that the check ran even when
			// nothing is open.
			wasShutdown = true;
			if(open.size() > 0) {
				StorageCommitment.log.error("ON SHUTDOWN " + open.size() + " COMMIT TRANSACTION");
				// there are pending commit messages, warn the user
				StringBuilder text = new StringBuilder(Messages.getString("StorageShutdownHook.OpenTransactions")); //$NON-NLS-1$
				for(String el : open) {
					StorageCommitment.log.error("OPEN COMMIT FOR " + el);
					text.append('\n').append(el);
				}
				JOptionPane.showMessageDialog(null, text, Messages.getString("StorageShutdownHook.OpenCommitmentTitle"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
			else
				StorageCommitment.log.info("No open Commitment transactions open");
		}
		// Returns false for every event, handled or not.
		return false;
	}

}
