/*
 * Reacts to the outcome of a FileDownloadTask for an update APK. Progress percentages go to the
 * UpdateChecker's download notification, and both completion and cancellation clear every
 * notification through the shared static NotificationManager. On success, the archive is installed
 * only if its package name matches this app and its signatures equal the installed app's. A
 * mismatch, or a failed download, shows a short failure toast instead.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.Arrays;

//下载并安装apk
class ApkDownloadListener
	implements DownloadListener
{

	final UpdateChecker updater;

	final String savePath;

	final Context context;

	ApkDownloadListener(UpdateChecker updateChecker, String savePath, Context context)
	{
		
		updater = updateChecker;

		this.savePath = savePath;

		this.context = context;

	}

	@Override
	public void onCancelled()
	{
		
		UpdateChecker.notificationManager.cancelAll();

		Toast.makeText(context, "下载取消", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onProgress(int progress)
	{
		
		// The percentage is 0 to 100, as computed by FileDownloadTask.reportProgress.
		updater.updateProgress(progress);

	}

	@Override
	public void onComplete(boolean success)
	{
		
		if (success)
		{
			
			if (!NetworkUtils.isSdcardMounted())
			{
				
				NetworkUtils.createDirectory(savePath);
			}

			if (hasSameSigner(savePath))
			{
				NetworkUtils.installApk(context, savePath);
			}
			else
			{
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}

		}
		else
		{
			
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();

		}

		// This runs after both branches, so the ongoing download notification is removed whether
		// or not installation starts.
		UpdateChecker.notificationManager.cancelAll();
	}

	private boolean hasSameSigner(String apkPath)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// An unreadable archive, an archive without signatures, or one for another package is
			// rejected before any comparison.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element, so they must match in
			// count and order.
			return Arrays.equals(archive.signatures, installed.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An installed package that cannot be found is treated as a signer mismatch.
			return false;
		}
	}

}
