/*
 * Callbacks that FileDownloadTask delivers on the UI thread with download progress and outcome.
 */
package com.lornerex.gamestrategy.update;

//下载监听类
public interface DownloadListener
{

	void onProgress(int progress);

	void onComplete(boolean success);

	void onCancelled();

}
