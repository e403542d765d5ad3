/*
 * Tracks DICOM storage commitment transactions in one shared instance. A caller builds a subclass
 * of AbstractStorageCommitHandler and passes it to checkStorageCommit. That method records the
 * handler as open and starts its request. When the commitment handler reports a result, the
 * handler runs success or failure and removes itself from the open list. getOpenTransactions lists
 * the transactions that are still waiting, and showCommitFailed reports a failure to the user.
 */
package com.renvorio.pacs.listtext.lta.StorageCommit;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.listtext.dicomstoragecommitment.IStorageCommitmentListener;
import com.renvorio.pacs.listtext.dicomstoragecommitment.ReferencedInstance;
import com.renvorio.pacs.listtext.dicomstoragecommitment.StorageCommitmentHandler;
import com.renvorio.pacs.listtext.dicomstoragecommitment.StorageCommitmentManager;
import com.renvorio.pacs.listtext.dicomstoragecommitment.StorageCommitmentRequest;
import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class StorageCommitment {
	protected static final ALogger log = ALogger.getLogger(StorageCommitment.class);
	private static final StorageCommitment instance;
	static {
		instance = new StorageCommitment();
	}

	public static StorageCommitment getInstance() {
		return instance;
	}

	/**
	 * Vector, because handlers remove themselves from the result callback while other code may be
	 * reading the list.
	 */
	private List<AbstractStorageCommitHandler> openTransaction = new Vector<AbstractStorageCommitHandler>();

	private StorageCommitment() {
	}

	/**
	 * The handler is added before run() so it is listed as open even if the result arrives during
	 * the call. run() executes on the caller's thread and only sends the request; the outcome
	 * comes later through resultAvailable.
	 */
	public void checkStorageCommit(AbstractStorageCommitHandler myHandler) {
		openTransaction.add(myHandler);
		myHandler.run();
	}

	protected List<String> getOpenTransactions() {
		List<String> list = new ArrayList<String>();
		// Iterating a Vector throws ConcurrentModificationException if a handler removes itself
		// mid-loop. The catch discards the partial copy and the loop starts the snapshot again
		// until one pass completes.
		while (true) {
			try {
				list.clear();
				for (AbstractStorageCommitHandler el : openTransaction)
					list.add(el.toString());
				return list;
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * Subclasses supply success() and failure(). The base class builds the request, listens for
	 * its result and cleans up the open-transaction entry afterwards.
	 */
	public static abstract class AbstractStorageCommitHandler implements Runnable, IStorageCommitmentListener {
		protected List<ReferencedInstance> objs = new ArrayList<ReferencedInstance>();
		protected IDicomNode commitNode;
		private String name;
		protected StorageCommitment stcommit;

		public AbstractStorageCommitHandler(String name, List<ReferencedInstance> references, IDicomNode commitNode,
				StorageCommitment stcommit) {
			// The creation time is appended so that two transactions with the same name can be
			// told apart in the listings, for example "Send 2024…" style text from DateTimeUtils.
			this.name = name + " " + DateTimeUtils.dateTime2String(new Date());
			this.objs = references;
			this.commitNode = commitNode;
			this.stcommit = stcommit;
		}

		@Override
		public void run() {
			// Every stored reference goes into one request, so the whole batch is committed or
			// rejected together against commitNode.
			StorageCommitmentRequest request = new StorageCommitmentRequest();
			request.referencedInstances().addAll(objs);

			StorageCommitmentHandler handler;
			try {
				handler = StorageCommitmentManager.getInstance().createStorageCommitmentHandler(request);
				handler.addListener(this);
				handler.requestCommit(commitNode);

			} catch (DicomException e) {
				StorageCommitment.log.error("Dicom error on commit", e);
				failure();
			}
		}

		@Override
		public void resultAvailable(StorageCommitmentHandler handler) {
			// result status 1 means the commitment succeeded
			boolean isOk = handler.getResultStatus() == 1;
			if (!isOk)
				failureImpl();
			else
				successImpl();
		}

		@Override
		public String toString() {
			return Messages.getString("StorageCommitment.Transaction") + " " + name
					+ Messages.getString("StorageCommitment.with") + objs.size()
					+ Messages.getString("StorageCommitment.NumberOfDicomSendObj");
		}

		/**
		 * The finally block runs even if failure() throws. It takes the handler out of the open
		 * list and drops its node and references, so each handler serves one request only.
		 */
		private void failureImpl() {
			try {
				StorageCommitment.log.error("STORAGE COMMITMENT[FAILURE] " + toString());
				failure();
			} catch (Exception e) {
				StorageCommitment.log.error("Storage commit handling failed", e);
			} finally {
				stcommit.openTransaction.remove(this);
				commitNode = null;
				objs.clear();
				objs = null;
			}
		}

		private void successImpl() {
			try {
				StorageCommitment.log.info("STORAGE COMMITMENT[SUCCESS] " + toString());
				success();
			} catch (Exception e) {
				StorageCommitment.log.error("Storage commit handling failed", e);
			} finally {
				stcommit.openTransaction.remove(this);
				commitNode = null;
				objs.clear();
				objs = null;
			}
		}

		protected abstract void failure();

		protected abstract void success();
	}

	/**
	 * In headless mode the message goes to the log as a warning. Otherwise it is shown in a modal
	 * error dialog with no parent window.
	 */
	public static void showCommitFailed(String task) {
		String message = Messages.getString("StorageCommitment.StorageCommitmentFailedTitle") + "\n " //$NON-NLS-2$
				+ task;
		if(Product.isHeadless())
			log.warn(message);
		else
			JOptionPane.showMessageDialog(null, message, Messages.getString("StorageCommitment.StorageCommitmentFailed"), //$NON-NLS-2$
				JOptionPane.ERROR_MESSAGE);
	}

}
