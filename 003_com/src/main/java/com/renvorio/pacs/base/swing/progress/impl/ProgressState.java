/*
 * Extends an activity state with a progress fraction that is kept within 0..1.
 */
package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.data.shared.JobState;

class ProgressState extends ActivityState {
    private float progress;

    private ProgressState(JobState state, String text, float progress) {
        super(state, text);
        this.progress = Math.max(0.0f, Math.min(progress, 1.0f));
    }

    public ProgressState(JobState state, String text) {
        this(state, text, 0.0f);
    }
    
    public ProgressState(String text) {
        this(null, text);
    }

    public ProgressState() {
        this(null);
    }

    public float getProgress() {
        return this.progress;
    }

    public void setProgress(float progress) {
        // Clamps the value to 0..1 and fires a change whenever the argument differs from the
        // stored value. For example, 1.5 against a stored 1.0 still fires and stores 1.0.
        if (this.progress != progress) {
            this.progress = Math.max(0.0f, Math.min(progress, 1.0f));
            fireStateChanged();
        }
    }
}
