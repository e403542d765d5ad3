package com.renvorio.pacs.listtext.print;

import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;

/**
 * Receives the results of a print job, called on the thread that runs the job.
 */
public interface IPrintContextListener {

	/**
	 * The job ended with status Finished or Canceled.
	 */
	public void printFinished(IPrintContext pc, IPrintContext.Status status);

	/**
	 * One film box was printed (Succeded) or not (Failed).
	 */
	public void printProgressed(IPrintContext pc, IPrintContext.Status status, MapperFilmBox fb);
}
