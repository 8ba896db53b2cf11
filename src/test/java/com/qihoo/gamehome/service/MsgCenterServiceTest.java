/*
 * Tests the push message service against a local ServerSocket named through the push.server system
 * property. It covers the boot receiver starting the service, and pushed JSON lines becoming
 * notifications that reopen MainActivity on their URL. It also covers skipping messages for
 * packages that aren't installed or that need a newer client, and reconnecting only once a network
 * returns or after the reconnect wait. The remaining tests bind through MsgCenterController to
 * register callbacks, and check the sticky foreground start, whose destroy closes the socket,
 * drops the connectivity receiver and leaves the foreground.
 */
package com.qihoo.gamehome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.lornerex.gamestrategy.update.UpdateCheckerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.lornerex.gamestrategy.MainActivity;
import com.lornerex.gamestrategy.MainActivityTest;
import com.qihoo.gamehome.receiver.BootCompleteReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterServiceTest
{
	private ServerSocket pushServer;

	/**
	 * Saved so that tearDown can restore the static wait that one test shortens.
	 */
	private static final long RECONNECT_WAIT = MsgArrivalListener.reconnectWaitMillis;

	private Application app;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 takes a free port. The 5-second accept timeout makes a service that never
		// connects fail the test instead of hanging it.
		pushServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		pushServer.setSoTimeout(5000);
		// Set before any service is built, so that the service connects to this socket.
		System.setProperty("push.server", "127.0.0.1:" + pushServer.getLocalPort());
		app = RuntimeEnvironment.getApplication();
		// The expected first line in the tests below goes with this device id, and reading it
		// needs the phone-state permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("8600");
	}

	@After
	public void tearDown() throws Exception
	{
		pushServer.close();
		MsgArrivalListener.reconnectWaitMillis = RECONNECT_WAIT;
	}

	private static String message(int minVersion, String forPkg, String title, String url) throws Exception
	{
		String content = new JSONObject().put("notification_title", title).put("notification_spread_title", title + " spread")
				.put("notification_text", title + " text").put("click_url", url).toString();
		String data = new JSONObject().put("for_pkg", forPkg).put("need_notification", true).put("notification_content", content).toString();
		// Each message is one line: the outer JSON followed by a newline, with data and
		// notification_content nested as JSON strings.
		return new JSONObject().put("min_version", minVersion).put("data", data) + "\n";
	}

	private static void send(Socket connection, String lines) throws Exception
	{
		OutputStream out = connection.getOutputStream();
		out.write(lines.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static String firstLine(Socket connection) throws Exception
	{
		// Reads the line the service writes first after it connects.
		return new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).readLine();
	}

	private Notification shown()
	{
		// Every pushed notification is read under id Integer.MAX_VALUE, so a new one replaces the
		// last and shownTitle returns the latest ticker text.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.MAX_VALUE);
	}

	private String shownTitle()
	{
		Notification shown = shown();
		return shown == null || shown.tickerText == null ? null : shown.tickerText.toString();
	}

	@Test
	public void bootStartsServiceAndOtherActionsStartNothing()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// ACTION_BOOT_COMPLETED starts the service. The two direct calls below, with another
		// action and with no action at all, start nothing.
		assertEquals(MsgCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the bind's auto-create is recorded too
		shadowOf(app).clearStartedServices();

		new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		new BootCompleteReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushedMessagesBecomeNotificationsThatOpenTheirUrl() throws Exception
	{
		Robolectric.buildService(MsgCenterService.class).create().startCommand(0, 1);
		Socket connection = pushServer.accept();
		// The service sends this identity line before the server sends anything.
		assertEquals("com.qihoo.gamebbs+38363030@strategy", firstLine(connection));

		send(connection, message(1, "com.qihoo.gamebbs", "A", "http://127.0.0.1/a.html"));
		waitFor(() -> "A".equals(shownTitle()));
		Notification shown = shown();
		assertEquals("A spread", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A text", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		// Points this activity's daily check at a closed port before the notification's intent
		// opens it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("update_server", "http://127.0.0.1:1").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals("http://127.0.0.1/a.html", shadowOf(MainActivityTest.webViewOf(activity)).getLastLoadedUrl());

		// not installed, then a newer client's message, skipped, in the batch before C
		send(connection, message(1, "com.example.absent", "B", "http://127.0.0.1/b.html")
				+ message(2, "com", "X", "http://127.0.0.1/x.html") + message(1, "com", "C", "http://127.0.0.1/c.html"));
		waitFor(() -> "C".equals(shownTitle()));
		// A later write on the same connection is still read, so the skipped lines did not stop
		// the reader.
		send(connection, message(1, "com", "D", "http://127.0.0.1/d.html"));
		waitFor(() -> "D".equals(shownTitle()));
	}

	@Test
	public void lostConnectionReconnectsWhenNetworkReturns() throws Exception
	{
		Robolectric.buildService(MsgCenterService.class).create();
		Socket first = pushServer.accept();
		firstLine(first);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the drop, so there is nothing to reconnect over yet.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		first.close();
		// Gives the service's reader time to see the closed connection.
		Thread.sleep(200);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// A short timeout turns the expected absence of a reconnect into a quick
		// SocketTimeoutException.
		pushServer.setSoTimeout(500);
		try
		{
			pushServer.accept();
			throw new AssertionError("reconnected without a network");
		}
		catch (SocketTimeoutException expected)
		{
			// still waiting
		}

		// A connected Wi-Fi network together with the connectivity broadcast triggers the
		// reconnect.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		pushServer.setSoTimeout(5000);
		Socket second = pushServer.accept();
		assertEquals("com.qihoo.gamebbs+38363030@strategy", firstLine(second));

		// the server drops the connection while the network stays: no broadcast, it reconnects after the wait
		MsgArrivalListener.reconnectWaitMillis = 200;
		second.close();
		assertEquals("com.qihoo.gamebbs+38363030@strategy", firstLine(pushServer.accept()));
	}

	@Test
	public void bindingGivesTheControllerTheServiceToRegisterWith() throws Exception
	{
		ServiceController<MsgCenterService> controller = Robolectric.buildService(MsgCenterService.class).create();
		MsgCenterService service = controller.get();
		IBinder binder = service.onBind(new Intent());
		// Makes bindService return the real service binder, so MsgCenterStub.asInterface finds the
		// local interface.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgCenterService.class), binder);
		MsgCenterController msgController = new MsgCenterController(app);

		msgController.start();
		shadowOf(Looper.getMainLooper()).idle();

		MsgCenterProxy msgCenter = msgController.msgCenter;
		// The proxy is the binder object itself, because the service runs in-process.
		assertSame(binder, msgCenter);
		Binder callbackBinder = new Binder();
		// IInterface's only abstract method is asBinder, so a lambda can implement the callback.
		IMsgCenterCallback callback = () -> callbackBinder;
		assertTrue(msgCenter.register(callback));
		assertFalse(msgCenter.register(null));
		// The count is 1: the null registration above was refused, and unregistering removes the
		// callback again.
		assertEquals(1, service.callbacks.getRegisteredCallbackCount());
		msgCenter.unregister(callback);
		assertEquals(0, service.callbacks.getRegisteredCallbackCount());

		// The list is copied first because unbinding changes the list being walked.
		for (ServiceConnection connection : new java.util.ArrayList<>(shadowOf(app).getBoundServiceConnections()))
		{
			app.unbindService(connection);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The disconnect clears the controller's reference to the service.
		assertNull(msgController.msgCenter);

		controller.destroy();
		// Once the service is destroyed, registration is refused.
		assertFalse(msgCenter.register(callback));
		assertNull(MsgCenterStub.asInterface(null));
	}

	@Test
	public void startIsStickyInForegroundAndDestroyReleasesEverything() throws Exception
	{
		ServiceController<MsgCenterService> controller = Robolectric.buildService(MsgCenterService.class).create();
		Socket connection = pushServer.accept();
		firstLine(connection);

		// Called directly with a null intent, which is what a sticky restart delivers;
		// START_STICKY asks the system to restart the service if it is killed.
		assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
		assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

		controller.destroy();

		// A read of -1 means the service closed its end of the push socket.
		assertEquals(-1, connection.getInputStream().read());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		// Destroy also takes the service out of the foreground.
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
	}
}
