/*
 * Drives the app's self-update. checkForUpdate starts a VersionCheckTask, which fetches JSON from
 * the configured server through fetchVersionInfo, compares its version code with the installed one
 * and, when the server's is newer, posts showUpdateDialog on the handler. Confirming the dialog
 * calls downloadApk and showDownloadNotification; the resulting ApkDownloadListener feeds
 * updateProgress and finally installs the APK. getInstance must run before any notification
 * method, because it sets the static NotificationManager and Notification.Builder they use. The
 * last-check time and a saved version code live in the default SharedPreferences.
 */
package com.lornerex.gamestrategy.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lornerex.gamestrategy.MainActivity;
import com.qihoo.gamebbs.R;
import com.qihoo.gamehome.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//版本更新类
public class UpdateChecker
{

    /**
     * This is set once by getInstance, and ApkDownloadListener also cancels all notifications
     * through it.
     */
    static NotificationManager notificationManager;

    private static UpdateChecker instance = null;

    /**
     * One builder is shared by showDownloadNotification and updateProgress, so progress updates
     * keep the title, icon and ongoing settings made earlier.
     */
    private static Notification.Builder notificationBuilder = null;

    /**
     * The handler binds to the looper of the thread that constructs the checker; VersionCheckTask
     * posts the update dialog through it.
     */
    Handler handler;

    /**
     * Holds the "checking" toast of a non-silent VersionCheckTask, so it can be cancelled before
     * the dialog appears.
     */
    Toast toast;

    private static VersionInfo parseVersionInfo(String buffer) {
        VersionInfo versionInfo = null;

        try {
        	versionInfo = new VersionInfo();
            JSONObject json = new JSONObject(buffer);
            // Missing keys do not throw here; only text that is not a JSON object reaches the
            // catch and yields null.
            versionInfo.versionCode = json.optString("version_code");
            versionInfo.versionName = json.optString("version_name");
            versionInfo.downloadUrls = json.optString("download_urls");
        } catch (JSONException exception) {

            exception.printStackTrace();
            versionInfo = null;
        }

        return versionInfo;
    }

    /**
     * Synchronized so that concurrent first calls create one instance. Only the first call's
     * context supplies the system service and the builder; later calls ignore their context.
     */
    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker();

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(context);
        }

        return instance;

    }

    private static String fetchText(Context context, String updateUrl) {

        String updateText = null;

        try {

            URL url = new URL(updateUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            // Any status other than 200, or any exception, leaves the result null, which
            // fetchVersionInfo treats as no info.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // get input stream from connection

                InputStream inputStream = urlConnection.getInputStream();

                // collect the bytes and decode them once, so no character is split between reads

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                byte buffer[] = new byte[1024];

                for (int length = 0; (length = inputStream.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, length);
                }

                inputStream.close();

                updateText = bytes.toString("UTF-8");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return updateText;

    }

    public void checkForUpdate(Context context, boolean prompt, boolean silent) {
        // A silent check goes ahead even without a network and then fails quietly, because
        // VersionCheckTask shows no failure toast when silent.
        if (!DeviceInfo.isNetworkAvailable(context) && !silent) {
            Toast.makeText(context, "当前网络不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();

            return;
        }

        // prompt reaches VersionCheckTask as showDialog and is passed on to showUpdateDialog.
        new VersionCheckTask(this, silent, context, prompt).execute();

    }

    public void checkForUpdateDaily(Context context) {
        long lastCheckDate = getLastCheckDate(context);
        // Example: a last check 25 hours ago exceeds DAY_IN_MILLIS (86,400,000 ms), so a silent,
        // non-prompting check runs. Because the stored default is -1, the first call always
        // checks.
        if (System.currentTimeMillis() - lastCheckDate > DateUtils.DAY_IN_MILLIS) {
            checkForUpdate(context, false, true);
            // The time is saved when the check starts, not when it succeeds, so a failed silent
            // check waits another day.
            saveLastCheckDate(context, System.currentTimeMillis());
        }
    }

    public void showDownloadNotification(Context context) {
        notificationBuilder.setContentTitle("正在下载").setContentText("下载提示").setSmallIcon(R.drawable.logo);

        notificationBuilder.setTicker("下载提示");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,
                MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setAutoCancel(false);

        notificationBuilder.setOngoing(true);

        Notification notification = notificationBuilder.build();
        // The ongoing and no-clear flags keep the user from swiping the notification away;
        // cancelAll in ApkDownloadListener removes it.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        // updateProgress posts under the same id, so each update replaces this notification
        // instead of adding a new one.
        notificationManager.notify(110001, notification);

    }

    void updateProgress(int progress) {
        // The maximum is 100 because progress arrives as a percentage, and false makes the bar
        // determinate.
        notificationBuilder.setProgress(100, progress, false);

        notificationBuilder.setContentText("正在下载  " + progress + "/" + 100);

        notificationManager.notify(110001, notificationBuilder.build());

    }

    public static void saveVersionCode(Context context, int versionCode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("VERSION", versionCode).commit();
    }

    public static void saveLastCheckDate(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_check_date", time).commit();
    }

    public static int getVersionCode(Context context) {
        // Returns -1 if this package's info cannot be found.
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return versionCode;
    }

    public static long getLastCheckDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_check_date", -1L);
    }

    public static int getSavedVersionCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("VERSION", -1);
    }

    static VersionInfo fetchVersionInfo(Context context) {
        VersionInfo versionInfo = null;
        String updateUrl = buildVersionUrl(context);
        String updateText = fetchText(context, updateUrl);
        // Null or empty text skips parsing, so the method returns null.
        if (!TextUtils.isEmpty(updateText)) {
            versionInfo = parseVersionInfo(updateText);
        }
        return versionInfo;
    }

    private static String buildVersionUrl(Context context) {
        String pkgName = context.getPackageName();
        // 更新服务器来自设置update_server
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("update_server", "http://updates.example");
        // The request path ends with this app's package name.
        String updateUrl = server + "/mintf/upgradeWalkthrough/pname/" + pkgName;
        return updateUrl;
    }

    public UpdateChecker() {
        handler = new Handler();

        toast = null;

    }

    // 这是发现新版本的弹出框

    public void showUpdateDialog(Context context, VersionInfo info, boolean prompt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("检测到最新攻略" + info.versionName + ",请确认更新");

        builder.setTitle("更新提示");

        // The confirm listener carries info, so its downloadUrls field becomes the download URL.
        builder.setPositiveButton("确认", new ConfirmClickListener(this, context, info));

        builder.setNegativeButton("取消", new CancelClickListener(this));

        builder.create().show();

    }

    public void downloadApk(Context context, String url, String path) {
        // 初始化下载的存放路径（path）

        if (path.endsWith("/"))
            path += URLUtil.guessFileName(url, null, null);

        // The same final path goes to both the task and the listener, so the listener checks and
        // installs exactly the file that was written.
        DownloadListener apkDownloadListener = new ApkDownloadListener(this, path, context);

        FileDownloadTask apkDownloadTask = new FileDownloadTask(context, url, path);

        apkDownloadTask.setListener(apkDownloadListener);

        apkDownloadTask.execute();

    }

}
