/*
 * Runs a print context as a background task and turns the context's events into progress reports.
 * execute registers the job as a listener, runs the context on the calling thread and returns the
 * success flag that printFinished sets. take must supply the progress sink before events arrive,
 * because both callbacks use it. terminate cancels the context, and each job carries a freshly
 * generated UID.
 */
package com.renvorio.pacs.listtext.lta.print.impl;

import com.dordarex.util.message.Message;
import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContextListener;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;

import org.dcm4che3.util.UIDUtils;

public class PrintJob implements IBackgroundTask, IPrintContextListener {
	private IPrintContext context;
	private IBackgroundProgress advancer = null;
	private boolean ok= false;
	private int numOfPages;

	private final String uid = UIDUtils.createUID();
	
	public PrintJob(IPrintContext context, int numOfPages) {
		super();
		this.context = context;
		this.numOfPages = numOfPages;
	}

	@Override
	public boolean execute() {
		context.addListener(this);
		context.run();
		return ok;
	}

	@Override
	public String getInfo() {
		return Messages.getString("PrintJob.PrintingJobTitle"); //$NON-NLS-1$
	}

	@Override
	public void take(IBackgroundProgress progress) {
		advancer = progress;

	}

	@Override
	public void terminate() {
		context.cancel();
	}
	public void printFinished(IPrintContext pc, IPrintContext.Status status) {
		// Only the Finished status marks success; any other status leaves ok unchanged.
		if (status.equals(IPrintContext.Status.Finished)) {
			ok= true;
			advancer.progress(1.0);
		}
	}


	public void printProgressed(IPrintContext pc, IPrintContext.Status status, MapperFilmBox fb) {
		// Maps fractional progress to a page number. For example, 4 pages at progress 0.6 gives
		// round(2.4) = 2, shown as page 2 of 4 in localized words.
		int page = (int) Math.round(numOfPages * pc.getProgress());
		advancer.progress(pc.getProgress(), Messages.getString("PrintJob.Page") + " " + page + " " + Messages.getString("PrintJob.of") + " " + numOfPages); //$NON-NLS-1$
		// A failed page cancels the whole context and reports the progress as complete, with a
		// failure message that the user is also shown.
		if (status.equals(IPrintContext.Status.Failed)) {
			pc.cancel();
			ok= false;
			advancer.progress(1.0, Messages.getString("PrintJob.FailedJob")); //$NON-NLS-1$
			Message.error(Messages.getString("PrintJob.FailedJob")); //$NON-NLS-1$
		}
	}
	
	public String getUID() {
		return uid;
	}

}
