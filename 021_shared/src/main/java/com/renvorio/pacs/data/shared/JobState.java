package com.renvorio.pacs.data.shared;

/**
 * State of a background job (store, export, move...). Each state belongs to one phase of the
 * {@link State} lifecycle: running states are PROGRESS, terminal states are SUCCESS or FAILURE.
 */
public enum JobState {

	CREATED(State.PROGRESS),
	STARTED(State.PROGRESS),
	PROGRESSING(State.PROGRESS),
	FINISHED(State.SUCCESS),
	FAILED(State.FAILURE),
	CANCELLED(State.FAILURE),
	/**
	 * RETIRED counts as SUCCESS, so isRunning is false and isDone true for it.
	 */
	RETIRED(State.SUCCESS);

	/**
	 * Lifecycle phase of a job.
	 */
	public enum State {
		PROGRESS, SUCCESS, FAILURE
	}

	private final State state;

	private JobState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	/**
	 * A job counts as running until it reaches a terminal state, so a job that is only created
	 * is already running.
	 */
	public boolean isRunning() {
		return state == State.PROGRESS;
	}

	public boolean isDone() {
		// Both SUCCESS and FAILURE states count as done.
		return !isRunning();
	}
}
