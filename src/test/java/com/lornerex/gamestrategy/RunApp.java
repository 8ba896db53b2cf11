/*
 * Runs the whole app in one Robolectric pass and prints what a user would see. That covers the
 * screen title and page, the started service and what a boot broadcast starts, then toasts, update
 * dialogs and notifications for a while, and finally the activities that were started. System
 * properties choose the device id, update server and start URL. They also choose whether to press
 * the update menu item, whether to confirm the dialog, and how many seconds to watch.
 */
package com.lornerex.gamestrategy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.qihoo.gamehome.service.MsgCenterService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app under Robolectric, doing Android's part only, and prints what it shows (see README).
 * Not a test: surefire runs it only when named with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The permission and device id are set before launch because launching starts the message
		// service; MsgCenterServiceTest prepares it the same way.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(System.getProperty("run.imei", "860000000000001"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_server", System.getProperty("run.update_server", "http://127.0.0.1:8000")).commit();

		String url = System.getProperty("run.url");
		MainActivity activity = MainActivityTest.launch(url == null ? null : Uri.parse(url));
		// the page engine's part: it reports the loaded page's title (Robolectric's title is the URL)
		WebView webView = MainActivityTest.webViewOf(activity);
		ShadowWebView web = shadowOf(webView);
		web.getWebChromeClient().onReceivedTitle(webView, webView.getTitle());
		System.out.println("screen: title \"" + activity.getTitle() + "\", page " + web.getLastLoadedUrl());

		Intent started = shadowOf(app).getNextStartedService();
		if (started != null)
		{
			System.out.println("started service: " + started.getComponent().getClassName());
			// Robolectric only records the start request, so the service is created and given a
			// start command here by hand. Clearing the record afterwards leaves the next lookup to
			// show only what the boot broadcast started.
			Robolectric.buildService(MsgCenterService.class, started).create().startCommand(0, 1);
			shadowOf(app).clearStartedServices();
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent atBoot = shadowOf(app).getNextStartedService();
		System.out.println("at boot started: " + (atBoot == null ? "nothing" : atBoot.getComponent().getClassName()));

		if (Boolean.getBoolean("run.check"))
		{
			System.out.println("menu: 检查更新");
			// Id 1 is MainActivity's update-check menu entry.
			shadowOf(activity).clickMenuItem(1);
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AlertDialog shown = null;
		int toasts = 0;
		String notifications = "";
		// The loop is bounded by wall-clock time, 5 seconds by default, because server replies
		// arrive in real time. Each pass also moves the main looper's clock forward by 50 ms.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 5);
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// New toasts are detected by the rising count, so each toast is printed once.
			if (ShadowToast.shownToastCount() > toasts)
			{
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog is compared by identity, so each one is printed, and confirmed if asked,
			// only once rather than on every pass while it is still the latest.
			if (dialog != null && dialog != shown)
			{
				shown = dialog;
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + " [确认] [取消]");
				if (Boolean.getBoolean("run.confirm"))
				{
					System.out.println("pressed: 确认");
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
			}
			StringBuilder now = new StringBuilder();
			for (Notification n : shadowOf(manager).getAllNotifications())
			{
				now.append("notification: ").append(n.tickerText).append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
						.append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
			}
			// The list is rebuilt on every pass but printed only when it changes. Going back to no
			// notifications prints "notifications: none".
			if (!now.toString().equals(notifications))
			{
				notifications = now.toString();
				System.out.print(notifications.isEmpty() ? "notifications: none\n" : notifications);
			}
			Thread.sleep(50);
		}
		Intent activityStarted;
		// Drains every recorded activity start, such as the installer intent after a confirmed
		// download.
		while ((activityStarted = shadowOf(app).getNextStartedActivity()) != null)
		{
			System.out.println("started activity: " + activityStarted);
		}
		// Clears Robolectric's static toast record so its count doesn't reach later runs in the
		// same JVM.
		ShadowToast.reset();
	}
}
