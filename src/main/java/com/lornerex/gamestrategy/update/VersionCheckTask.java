/*
 * Fetches version info off the UI thread, then on the UI thread either reports that the app is
 * current, offers the update or reports failure. In non-silent mode it shows a "checking" toast
 * before starting and toasts the result. In silent mode nothing is shown unless an update is
 * found.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

//获取版本更新信息
class VersionCheckTask extends AsyncTask<Void, Void, VersionInfo>
{

    final UpdateChecker updater;

    final boolean silent;

    final Context context;

    final boolean showDialog;

    VersionCheckTask(UpdateChecker updater, boolean silent, Context context, boolean showDialog)
    {

        this.updater = updater;

        this.silent = silent;

        this.context = context;

        this.showDialog = showDialog;

    }

    protected VersionInfo fetchVersion(Void... params)
    {

        return UpdateChecker.fetchVersionInfo(context);

    }

    protected void handleResult(VersionInfo info)
    {

        int versionCode=UpdateChecker.getVersionCode(context);

        if (info != null)
        {

             // versionCode arrives as a string; Integer.parseInt throws NumberFormatException when
             // it is empty or not numeric. Example: installed 12 and server "13" takes the update
             // branch.
             if (versionCode >= Integer.parseInt(info.versionCode))
            {

                 if (!silent)

                    Toast.makeText(context, "您已是最新版本！", Toast.LENGTH_SHORT).show();

             }
             else
            {

                 // Cancels the "checking" toast so it does not overlap the dialog, which is posted
                 // 250 ms later.
                 if (updater.toast != null)

                    updater.toast.cancel();

                 updater.handler.postDelayed(new UpdatePromptRunnable(this, info), 250L);

             }

        }
        else if (!silent)
        {

             Toast.makeText(context, "检测失败", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onPreExecute()
    {

        if (!silent)
        {

             updater.toast = Toast.makeText(context, "正在检测请稍后...", Toast.LENGTH_SHORT);

             updater.toast.show();

        }

    }

    @Override
    protected void onPostExecute(VersionInfo result)
    {

        handleResult(result);

    }

    @Override
    protected VersionInfo doInBackground(Void... params)
    {

        return fetchVersion(params);

    }

}
