package com.renvorio.pacs.listtext.lta.base.taskEngine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.background.DoneState;
import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.background.IProgressListener;
import com.renvorio.pacs.background.IScheduledBackgroundTask;
import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactoryEclipseImpl;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The background task engine: tasks with a description run as jobs and report their end to the
 * caller's listener; tasks without one run on the worker pool.
 */
class EEBackgroundEngineTest {

	/**
	 * Jobs register their progress with the progress manager of the extension point (none
	 * registered here); the factory class is loaded by name, so it is named here to be compiled.
	 */
	static final Class<?> LOADED_BY_NAME = ProgressManagerFactoryEclipseImpl.class;

	@BeforeAll
	static void declareProgressManagerPoint() throws Exception {
		TestExtensionRegistry.contribute("lta-engine-test", "<extension-point id=\"com.renvorio.pacs.listtext.integration.ProgressManager\" name=\"ProgressManager\"/>");
	}

	/**
	 * Every task has the same UID. A non-null info makes it a job and null sends it to the pool.
	 * execute counts down the latch and returns result.
	 */
	private static IBackgroundTask task(String info, boolean result, CountDownLatch ran) {
		return new IBackgroundTask() {
			public String getUID() {
				return "1.2.3";
			}

			public String getInfo() {
				return info;
			}

			public boolean execute() {
				ran.countDown();
				return result;
			}

			public void terminate() {
			}

			public void take(IBackgroundProgress progress) {
			}
		};
	}

	/**
	 * The listener's done completes the future. The 10 s bound turns a job that never reports into
	 * a TimeoutException rather than a hang.
	 */
	private static DoneState runJob(boolean result) throws Exception {
		CompletableFuture<DoneState> done = new CompletableFuture<>();
		new EEBackgroundEngine().placeBackgroundTask(task("Export", result, new CountDownLatch(1)),
				new IProgressListener<DoneState, String, String>() {
					public void progress(double fraction, String progressState) {
					}

					public void done(DoneState doneState, String message) {
						done.complete(doneState);
					}
				});
		return done.get(10, TimeUnit.SECONDS);
	}

	@Test
	void jobsReportTheirEndToTheListener() throws Exception {
		// execute returning true must end as SUCCESS, and false as FAILED.
		assertEquals(DoneState.SUCCESS, runJob(true));
		assertEquals(DoneState.FAILED, runJob(false));
	}

	@Test
	void tasksWithoutDescriptionRunOnThePool() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		// No description, so the task runs on the pool and the engine returns a handle instead of
		// calling a listener.
		IScheduledBackgroundTask scheduled = new EEBackgroundEngine().placeBackgroundTask(task(null, true, ran));

		assertTrue(ran.await(10, TimeUnit.SECONDS));
		// The latch only shows that execute started, because the done state is set afterwards. The
		// loop polls every 10 ms for up to 10 s, and the state stays empty until then.
		long end = System.currentTimeMillis() + 10000;
		while (!scheduled.getDoneState().isPresent() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(Optional.of(DoneState.SUCCESS), scheduled.getDoneState());
	}
}
