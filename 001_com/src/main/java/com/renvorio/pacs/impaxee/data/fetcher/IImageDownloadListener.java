/*
 * Listener with one no-argument callback, passed as vararg to FetcherUtils.prioritizeDownload.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

public interface IImageDownloadListener {

    public void onDownloadComplete();
}
