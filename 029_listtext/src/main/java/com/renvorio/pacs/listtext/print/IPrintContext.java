package com.renvorio.pacs.listtext.print;

/**
 * One print job of a film session: run it (on a thread of its own or in the caller's), follow it
 * through listeners, cancel it.
 */
public interface IPrintContext extends Runnable {

	/**
	 * State of the whole job (NotStarted, InProgress, Canceled, Finished) or, in
	 * {@link IPrintContextListener#printProgressed}, the result of one film box (Succeded,
	 * Failed).
	 */
	public enum Status {
		/**
		 * printProgressed passes only Succeded or Failed, and printFinished only Finished or
		 * Canceled. getStatus reports the job states.
		 */
		NotStarted, InProgress, Succeded, Failed, Canceled, Finished
	}

	public void addListener(IPrintContextListener listener);

	/**
	 * Asks the job to stop after the current step.
	 */
	public void cancel();

	public boolean isRunning();

	/**
	 * Part of the film boxes handled so far, 0 to 1.
	 */
	public double getProgress();

	public Status getStatus();
}
