package com.renvorio.pacs.impaxee.glue.script;

import com.renvorio.pacs.impaxee.PerformanceProfiler;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.WaitForImagesUtil;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactory;
import com.renvorio.pacs.listtext.lta.util.WaitingUtil;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A class for waiting of various conditions in the data access and layer. This class is mainly used to make autotests more stable.
 * 
 */
public class AutoTestLatch {

    private static final ALogger log = ALogger.getLogger(AutoTestLatch.class);

    private static final AutoTestLatch INSTANCE = new AutoTestLatch();
    
    private HangingListener listener;

    /**
     * Returns the only instance, an object of this class.
     * 
     * @return the only instance
     */
    public static AutoTestLatch getInstance() {
        return INSTANCE;
    }

    private AutoTestLatch() {
    }

    /**
     * Waits for all background tasks to be finished.
     *
     * @param maxWaitingTime the maximum time, in milliseconds, to wait for background tasks
     */
    public void awaitBackgroundTasks(long maxWaitingTime) {
        // Returns once the progress manager reports no running jobs or once maxWaitingTime
        // elapses.
        WaitingUtil.waitUntil(WaitingUtil.IWaitingHandler.negate(ProgressManagerFactory.getManager()::hasRunningJobs), WaitingUtil.WaitingType.BACKGROUND_TASK, maxWaitingTime);
    }
    
    /**
     * Starts the hanging listener for listening to hanging applications.
     */
    public void startHangingListener() {
        // Registering only once keeps repeated calls from adding duplicate listeners.
        if (listener == null) {
        	listener = new HangingListener();
            DataSelectionManager.getInstance().addListener(listener);
        }
    }
    
    /**
     * Stops the hanging listener.
     */
    public void stopHangingListener() {
        if (listener != null) {
        	DataSelectionManager.getInstance().removeListener(listener);
        	listener = null;
        }
    }

    /**
     * Waits until the images of the study with the specified UID have been loaded.
     *
     * @param studyUID the study UID
     * @param maxWaitingTime the maximum time, in milliseconds, to wait
     */
    public boolean awaitStudyLoad(String studyUID, long maxWaitingTime) {
    	try {
			// Waits on the profiler first, then polls the patient data; both waits use the full
			// maxWaitingTime, so the total can reach about twice that.
			PerformanceProfiler.getInstance().awaitStudyLoad(studyUID, maxWaitingTime);
		} catch (InterruptedException e) {
			log.warn("Waiting for loaded study interrupted.", e);
			// Restores the interrupt flag so that callers further up still see the interruption.
			Thread.currentThread().interrupt();
		}
        return WaitingUtil.waitUntil(() -> isStudyLoaded(studyUID), WaitingUtil.WaitingType.STUDY_LOAD, maxWaitingTime);
    }
    
	boolean isStudyLoaded(String studyUID) {
		IPatientRepresentation pat = DataSelectionManager.getInstance().getCurrentPatient();
		if (pat == null) {
			return false; 
		}
		IStudyData study = pat.getPatientData().getStudy(studyUID);
		if (study == null) {
			return false; 
		}
		return study.isStudyLoaded();
	}

    /**
     * Waits until all the AWT events received before the start of this method are processed.
     *
     * @param maxWaitingTime the maximum time, in milliseconds, to wait
     */
    public void awaitCurrentAWTEvents(long maxWaitingTime) {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is released only after every event already queued ahead of this one has been
        // processed.
        EventQueue.invokeLater(latch::countDown);

        try {
            if (latch.await(maxWaitingTime, TimeUnit.MILLISECONDS)) {
                log.debug("Waiting for current AWT events finished");
            } else {
                log.warn("Waiting for current AWT events timed out");
            }
        } catch (InterruptedException e) {
        	Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Waits for the plugins of all visDisplays on all screens to become ready.
     *
     * @param maxWaitingTime the maximum time, in milliseconds,
     *            to wait for all plugins
     * 
     * @return <code>true</code> if all plugins are ready, <code>false</code> otherwise
     */
    public boolean awaitPlugins(long maxWaitingTime) {
        boolean isPluginReady = true;
        // All displays share one time budget: each display waits only for the time still
        // remaining, so later displays may get zero.
        long startTime = System.currentTimeMillis();
        
        List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
        for (VisScreen2 screen : screens) {
            List<VisDisplay2> displays = screen.getDisplays();
            for (VisDisplay2 vd : displays) {
                // Uses a non-short-circuit AND so that every display is still waited for after one
                // fails.
                isPluginReady &= awaitPlugin(vd, WaitingUtil.getRemainingWaitingTime(startTime, maxWaitingTime));
            }
        }
        return isPluginReady;
    }

    /**
     * @see AutoTestLatch#awaitPlugins(long)
     */
    public boolean awaitPlugin(int position, long maxWaitingTime) {
        return awaitPlugin(JVision2.getMainFrame().getDisplays().get(position), maxWaitingTime);
    }

    /**
     * @see AutoTestLatch#awaitPlugins(long)
     */
    private boolean awaitPlugin(VisDisplay2 display, long maxWaitingTime) {
        return WaitingUtil.waitUntil(() -> ImageAreaScriptUtil.isPluginReady(display), WaitingUtil.WaitingType.PLUGIN_INIT, maxWaitingTime);
    }
    
    /**
     * Waits for HP evaluation of the current patient to finish.
     *
     * @param maxWaitingTime the maximum time, in milliseconds, to wait 
     */
	public boolean awaitPatientHPEvaluation(long maxWaitingTime) {
		return WaitingUtil.waitUntil(() -> {
			IPatientRepresentation pat = DataSelectionManager.getInstance().getCurrentPatient();
			// No current patient counts as not yet finished.
			return pat != null && !pat.hasRunningHPEvaluation(); 
		}, WaitingUtil.WaitingType.HP_EVALUATION, maxWaitingTime);
	}
    
    /**
     * Waits for the expected HP reports for the current patient.
     * After this method has completed the evaluation leading to the expected hanging is finished;
     * however, it might still apply a hanging. Use {@link #awaitHanging(String, long)} instead.
	 *
	 * @param expected the expected HP report of the hanging to wait for
	 * @param maxWaitingTime the maximum time, in milliseconds, to wait
	 */
	public boolean awaitHPEvaluation(String expected, long maxWaitingTime) {
		// A null expectation means there is nothing to wait for, so it succeeds at once.
		if (expected == null) {
			return true;
		}
		return WaitingUtil.waitUntil(() -> ImageAreaScriptUtil.findHanging(expected) != null, WaitingUtil.WaitingType.HP_EVALUATION, maxWaitingTime);
	}
	
    /**
     * Waits until the specified hanging is applied.
     *
     * <i>Warning: Only use this method if you have to.</i>
     *
     * @param expected the expected HP report of the hanging to wait for
     * @param maxWaitingTime the maximum time, in milliseconds, to wait 
     */
    public boolean awaitHanging(String expected, long maxWaitingTime) {
    	if (expected == null) {
    		return true;
    	}
    	long startTime = System.currentTimeMillis();
    	// Waiting for HP processing uses up part of the budget; the hanging check gets only the
    	// remainder.
    	HangingCaseDisplay.waitForHP(maxWaitingTime);
    	return WaitingUtil.waitUntil(() -> ImageAreaScriptUtil.isMatchingHanging(getActiveHanging(), expected), WaitingUtil.WaitingType.HANGING_APPLICATION,
    			WaitingUtil.getRemainingWaitingTime(startTime, maxWaitingTime));
    }

    IHanging getActiveHanging() {
    	// Without the listener, the manager's current value is read; with it, the hanging last
    	// reported by selection events is used.
    	if (listener == null) {
    		return DataSelectionManager.getInstance().getActiveHanging();
    	}
    	else {
    		return listener.getActiveHanging();
    	}
	}

	public void awaitImages(VisDisplay2 display, long maxWaitingTime) {
        WaitForImagesUtil.awaitImages(display, maxWaitingTime);
    }
	
	public void awaitImages(long maxWaitingTime) {
		WaitForImagesUtil.awaitImages(maxWaitingTime);
	}

    public boolean awaitImage(int position, long maxWaitingTime) {
		return WaitForImagesUtil.awaitImage(ImageAreaScriptUtil.getActiveVisViewAt(position), maxWaitingTime);
	}

	private static class HangingListener extends DataSelectionListenerAdapter {

    	/**
    	 * Starts with the hanging active at the time of creation, so a value is available before
    	 * the first event arrives.
    	 */
    	private IHanging activeHanging = DataSelectionManager.getInstance().getActiveHanging();

    	@Override
    	public void newPatientSelected( DataSelectionManager pm, IPatientRepresentation prevPatient, IPatientRepresentation newPatient, IPatientRepresentation nextPatient) {
    		// Deselecting the patient clears the hanging.
    		if (newPatient == null) {
    			activeHanging = null;
    		}
    		else {
    			activeHanging = newPatient.getActiveHanging();
    		}
    	}

    	@Override
    	public void newHangingCaseSelected(IPatientRepresentation pr, IHanging prevHC, IHanging newHC, boolean sortSplitChanged) {
    		activeHanging = newHC;
		}

		protected IHanging getActiveHanging() {
			return activeHanging;
		}
    }
}
