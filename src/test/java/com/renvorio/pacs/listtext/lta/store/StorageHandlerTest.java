package com.renvorio.pacs.listtext.lta.store;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;

import org.junit.jupiter.api.Test;

/**
 * The handle of one store job, read from the job's progress model.
 */
class StorageHandlerTest {

	@Test
	void aFailedStoreIsNoLongerRunning() {
		ProgressStateModel progress = new ProgressStateModel("Store", "node");
		StorageHandler handler = new StorageHandler(null, null, progress);
		progress.setState(JobState.FAILED);

		assertFalse(handler.isRunning());
	}
}
