package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;

/**
 * An event listener interface to receive notifications about search events from a
 * {@link ISearchHandler}
 *
 */
public interface SearchHandlerListener {

	/**
	 * Invoked by a {@link ISearchHandler}, when a search has been started
	 * @param searchHandler the {@link ISearchHandler} that initiated the search
	 * @param searchThread the {@link Runnable} running the search
	 */
	public void searchStarted(ISearchHandler searchHandler, ISearchThread searchThread);
	
	/**
	 * Invoked by a {@link ISearchHandler}, when a search has finished
	 * @param searchHandler the {@link ISearchHandler} that initiated the search
	 * @param searchThread the {@link Runnable} running the search
	 */
	public void searchFinished(ISearchHandler searchHandler, ISearchThread searchThread);
	
	/**
	 * Invoked by a {@link ISearchHandler} for each archive, when the search within the archive was successful
	 * @param searchHandler the {@link ISearchHandler} that initiated the search
	 * @param searchThread  the {@link Runnable} running the search
	 * @param dataInfoSource the {@link IDataInfoSource} the callback is about
	 * @param root the search result loaded from the given @param{dataInfoSource}
	 */
	public void searchSuccess(ISearchHandler searchHandler, ISearchThread searchThread, IDataInfoSource dataInfoSource, IDataInfo root);
	
	/**
	 * Invoked by a {@link ISearchHandler} for each archive, when the search within the archive was not successful
	 * @param searchHandler the {@link ISearchHandler} that initiated the search
	 * @param searchThread  the {@link Runnable} running the search
	 * @param dataInfoSource the {@link IDataInfoSource} the callback is about
	 * @param t the exception that stopped the search
	 */
	public void searchFailure(ISearchHandler searchHandler, ISearchThread searchThread, IDataInfoSource dataInfoSource, Throwable t);
}
