/*
 * Callback carrying a download URL string; OptimizeManager keeps one set through
 * setAsDownloadCallback.
 */
package com.quameza;

public interface FinishCallBack {
	
	public void onAsNeedDownload(final String downUrl);

}
