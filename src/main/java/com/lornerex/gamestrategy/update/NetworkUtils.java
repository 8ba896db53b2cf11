/*
 * Static helpers for the update download: one tests whether external storage is mounted, one makes
 * sure a target directory exists, and one hands a downloaded APK to the system installer.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

//存储与安装工具
class NetworkUtils
{

	static boolean isSdcardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static boolean createDirectory(String path)
	{
		File dir = new File(path);
		// Returns true when the directory already existed or when mkdirs created it, along with
		// any missing parents.
		return dir.exists() || dir.mkdirs();
	}

	// 交给系统安装器安装下载好的apk
	static void installApk(Context context, String apkPath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
