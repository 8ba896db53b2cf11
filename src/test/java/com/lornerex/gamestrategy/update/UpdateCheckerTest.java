/*
 * Tests UpdateChecker against a local HttpServer with two routes. The version route returns
 * whatever JSON the test set and counts its requests. The APK route sends half of a 16384-byte
 * file and holds back the rest until the test releases it. The tests cover the manual check from
 * the menu (newer version, same version, no network) and the silent check that runs once a day.
 * They also cover a download that shows progress and installs only when the archive's signer
 * matches the installed app's, fails on another signer or an HTTP error, and reports a cancel.
 */
package com.lornerex.gamestrategy.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lornerex.gamestrategy.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest
{
	/**
	 * This is where the tests expect the downloaded APK, and the path the package manager shadow
	 * is given archive info for.
	 */
	private static final String APK = "/sdcard/gl/game.apk";

	private static final int APK_SIZE = 16384;

	private HttpServer server;

	/**
	 * The server's handler threads increment this count, so it is atomic.
	 */
	private final AtomicInteger versionRequests = new AtomicInteger();

	/**
	 * This field is volatile because the test thread writes it and the server thread reads it.
	 */
	private volatile String versionJson;

	/**
	 * Holds back the APK's second half. tearDown counts it down so that a blocked handler can
	 * finish before the server stops.
	 */
	private final CountDownLatch releaseApk = new CountDownLatch(1);

	private Application app;

	private String base;

	/** UpdateChecker keeps its instance, notification manager and builder in statics. */
	public static void resetUpdateChecker() throws Exception
	{
		// Uses reflection to null each named static, private ones included. If any of these fields
		// is renamed, getDeclaredField throws and every test that calls this fails in setup.
		for (String name : new String[] {"instance", "notificationBuilder", "notificationManager"})
		{
			Field field = UpdateChecker.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception
	{
		resetUpdateChecker();
		// Port 0 takes any free port, and base is then built from the port that was actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mintf/upgradeWalkthrough/pname/com.qihoo.gamebbs", exchange -> {
			versionRequests.incrementAndGet();
			byte[] body = versionJson.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// half the file, then the rest once the test lets it go
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, APK_SIZE);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[APK_SIZE / 2]);
			out.flush();
			try
			{
				// If nothing releases it within 10 seconds, await returns false and the rest is
				// written anyway. An exception, such as a cancelled client closing its side, skips
				// straight to close.
				releaseApk.await(10, TimeUnit.SECONDS);
				out.write(new byte[APK_SIZE / 2]);
			}
			catch (Exception e)
			{
				// the client went away
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_server", base).commit();
		// the daily check has just run
		UpdateChecker.saveLastCheckDate(app, System.currentTimeMillis());
		// Removes any file left by an earlier test so that existence checks start out false.
		new File(APK).delete();
	}

	@After
	public void tearDown()
	{
		releaseApk.countDown();
		server.stop(0);
		new File(APK).delete();
	}

	/** Runs the main looper, its clock too, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Caps the wait at 10 seconds of real time. Each round moves the looper's clock 50 ms and
		// sleeps 20 ms, so background threads can post results for the next round to run.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private String version(int code, String file)
	{
		// For example, version(2, "/game.apk") gives version_code "2" and version_name "v2", with
		// a download URL on this server. The code is sent as a JSON string, not a number.
		return "{\"version_code\":\"" + code + "\",\"version_name\":\"v" + code + "\",\"download_urls\":\"" + base + file + "\"}";
	}

	private MainActivity launch(String json)
	{
		versionJson = json;
		// Launching also runs the daily check, but setUp saved the current time as the last check,
		// so no version request is made; checkByHandWithoutNetworkAsksNothing relies on this with
		// its count of 0.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void checkByHand(String json)
	{
		// The waiting toast is checked right after the click, before any reply, so it has to be
		// shown synchronously.
		shadowOf(launch(json)).clickMenuItem(1);
		assertTrue(ShadowToast.showedToast("正在检测请稍后..."));
	}

	private AlertDialog awaitDialog() throws InterruptedException
	{
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void giveSigners(String installed, String archive)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = app.getPackageName();
		info.signatures = new Signature[] {new Signature(archive)};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(APK, info);
		// Replaces the installed package's signatures in place, so that the checker compares this
		// value with the archive's signer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(installed)};
	}

	@Test
	public void checkByHandAsksForNewerVersionAndCancelOnlyCloses() throws Exception
	{
		// Version 2 counts as newer and version 1 as current (see the next test), which means the
		// app under test reports version code 1.
		checkByHand(version(2, "/game.apk"));

		AlertDialog dialog = awaitDialog();
		assertEquals("检测到最新攻略v2,请确认更新", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog: no download starts, so no file appears.
		assertFalse(new File(APK).exists());
	}

	@Test
	public void checkByHandWithSameVersionSaysLatest() throws Exception
	{
		checkByHand(version(1, "/game.apk"));

		waitFor(() -> ShadowToast.showedToast("您已是最新版本！"));
		// An equal version code gets the "already latest" toast and no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkByHandWithoutNetworkAsksNothing() throws Exception
	{
		MainActivity activity = launch(version(2, "/game.apk"));
		// With no active network, the manual check stops before the waiting toast and before any
		// request reaches the server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(1);

		assertTrue(ShadowToast.showedToast("当前网络不可用，请检查您的网络！"));
		assertFalse(ShadowToast.showedToast("正在检测请稍后..."));
		assertEquals(0, versionRequests.get());
	}

	@Test
	public void dailyCheckRunsOncePerDaySilently() throws Exception
	{
		versionJson = version(2, "/game.apk");
		// One day plus 1 ms ago is just past the daily limit. The second call comes right after
		// the first has saved a new date, so the server sees exactly one request. The silent path
		// shows the dialog without any toast.
		UpdateChecker.saveLastCheckDate(app, System.currentTimeMillis() - 86400001L);
		UpdateChecker checker = UpdateChecker.getInstance(app);

		checker.checkForUpdateDaily(app);
		checker.checkForUpdateDaily(app);

		awaitDialog();
		assertEquals(1, versionRequests.get());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void confirmDownloadsWithProgressAndInstallsSameSigner() throws Exception
	{
		giveSigners("0102", "0102");
		checkByHand(version(2, "/game.apk"));

		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> {
			// The server has sent 8192 of 16384 bytes and is holding, so progress stays at 50/100
			// long enough to be seen before the release.
			Notification n = shadowOf(UpdateChecker.notificationManager).getNotification(110001);
			return n != null && "正在下载  50/100".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		assertEquals("正在下载", shadowOf(UpdateChecker.notificationManager).getNotification(110001).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		releaseApk.countDown();

		// Peeks rather than takes, so the loop leaves the installer intent in place for the
		// assertions below.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(APK)), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(APK_SIZE, new File(APK).length());
		// The download notification is gone once the install intent has been sent.
		assertEquals(0, shadowOf(UpdateChecker.notificationManager).size());
	}

	@Test
	public void otherSignerOrHttpErrorFailsTheDownload() throws Exception
	{
		// The signers differ, so the file downloads in full but is not installed, and the download
		// is reported as failed.
		giveSigners("0102", "0304");
		releaseApk.countDown();
		checkByHand(version(2, "/game.apk"));
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("下载失败"));
		assertTrue(new File(APK).exists());

		ShadowToast.reset();
		// HttpServer answers a path with no context with 404. That also ends as a failed download,
		// and no installer is started.
		UpdateChecker.getInstance(app).downloadApk(app, base + "/missing.apk", "/sdcard/gl/");
		waitFor(() -> ShadowToast.showedToast("下载失败"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelledDownloadSaysCancelled() throws Exception
	{
		UpdateChecker checker = UpdateChecker.getInstance(app);
		// Builds the task by hand, with the notification shown first as the checker would, so the
		// test holds the task and can cancel it partway.
		checker.showDownloadNotification(app);
		FileDownloadTask task = new FileDownloadTask(app, base + "/game.apk", APK);
		task.setListener(new ApkDownloadListener(checker, APK, app));
		task.execute();
		// Bytes on disk mean the first half has arrived and the server is holding back the rest.
		waitFor(() -> new File(APK).length() > 0);

		task.cancel(true);
		// Released after the cancel so the handler can finish. The listener then toasts the cancel
		// and removes the notification.
		releaseApk.countDown();

		waitFor(() -> ShadowToast.showedToast("下载取消"));
		assertEquals(0, shadowOf(UpdateChecker.notificationManager).size());
	}
}
