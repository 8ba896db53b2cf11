/*
 * Handles the update dialog's positive button: it dismisses the dialog, starts the download of the
 * offered version and shows the ongoing download notification.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.content.DialogInterface;

// 模块：更新应用版本
// 当用户选择确认更新时的响应事件
class ConfirmClickListener
	implements DialogInterface.OnClickListener
{

	final UpdateChecker updater;

	final Context context;

	final VersionInfo info;

	ConfirmClickListener(UpdateChecker updateChecker, Context context, VersionInfo info)
	{
		
		updater = updateChecker;

		this.context = context;

		this.info = info;


	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		// The path ends with "/", so downloadApk appends a file name guessed from the URL.
		updater.downloadApk(context, info.downloadUrls, "/sdcard/gl/");

		updater.showDownloadNotification(context);

	}

}
