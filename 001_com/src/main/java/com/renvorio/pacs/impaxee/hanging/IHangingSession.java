package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.splitsort.model.ISessionSplitAndSortRuntime;

import java.util.Collection;
import java.util.List;

/**
 * Common representation of a session.
 *
 */
public interface IHangingSession extends ISinglePatientHanging, ISaveItemFactory {

    /**
     * Narrows the return type to the session-specific split and sort runtime.
     */
    @Override
    ISessionSplitAndSortRuntime getSplitAndSortRuntime();

    /**
     * Saves a session without any replacement data
     *
     * @param contexts the target store contexts
     *
     * @return <code>true</code> when successful, <code>false</code> otherwise
     */
    boolean saveSessionOnly(Collection<IWorklistContext> contexts);

    /**
     * Saves a session and its replacement data
     *
     * @param contexts the target store contexts
     *
     * @return <code>true</code> when successful, <code>false</code> otherwise
     */
    boolean saveReplacementDataAndSession(Collection<IWorklistContext> contexts);

    List<IStoreHandler> getStoreHandlers();

    /**
     * A flag set from outside through setSaved; it tracks whether the session has been saved.
     */
    boolean isSaved();

    void setSaved(boolean saved);

    /**
     * Worklist contexts available as save targets.
     */
    List<IWorklistContext> getUserAndScheduledWorklistContexts();

    /**
     * Checks whether "Set as Live" is enabled for this session
     * Preconditions for this functionality:
     *  If this session was already sent, the sessions needs to be tagged as submitted
     *  The list of possible destinations has to contain at least one element
     *
     * @return <code>true</code> if enabled, <code>false</code> otherwise
     */
    boolean isSetLiveEnabled();

    IStudyInfo getStudyInstance();

    /**
     * Extensions are keyed by their ID, which must be unique within a session.
     */
    IHangingSessionExtension getExtension(String identifier);

    void addExtension(IHangingSessionExtension extension);

    IHangingSessionExtension removeExtension(String identifier);

}
