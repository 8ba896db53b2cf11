/*
 * Robolectric tests of MainActivity's start-up. They check which URL the web view loads with and
 * without intent data, and that the daily update check stores a check date. They also check that
 * MsgCenterService is started, that a loaded page's title reaches the activity, and that
 * JavaScript prompts are not consumed.
 */
package com.lornerex.gamestrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lornerex.gamestrategy.update.UpdateCheckerTest;
import com.qihoo.gamehome.service.MsgCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		// Clears UpdateChecker's statics so that an instance made by an earlier test does not
		// carry over.
		UpdateCheckerTest.resetUpdateChecker();
		// a closed local port: the daily check is refused at once
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("update_server", "http://127.0.0.1:1").commit();
	}

	/**
	 * setup() drives the activity through create, start and resume. A null data leaves the intent
	 * with no URI, so onCreate loads the bundled page. RunApp uses this helper too.
	 */
	static MainActivity launch(Uri data)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setData(data)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The web view is the content frame's only child because onCreate passes it straight to
	 * setContentView.
	 */
	public static WebView webViewOf(MainActivity activity)
	{
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsBundledPageChecksDailyAndStartsMessageService()
	{
		MainActivity activity = launch(null);

		assertEquals("file:///android_asset/index.html", shadowOf(webViewOf(activity)).getLastLoadedUrl());
		// The default of -1 would come back only if no date had been saved, so a positive value
		// shows the daily check ran even though its request was refused.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("last_check_date", -1) > 0);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgCenterService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void startWithDataLoadsThatUrl()
	{
		MainActivity activity = launch(Uri.parse("http://127.0.0.1/guide/1.html"));

		assertEquals("http://127.0.0.1/guide/1.html", shadowOf(webViewOf(activity)).getLastLoadedUrl());
	}

	@Test
	public void pageTitleReachesActivityAndPromptsAreNotConsumed()
	{
		MainActivity activity = launch(null);
		WebView webView = webViewOf(activity);
		// Fires the client callbacks of a finished load, which is how WebViewEx learns the state
		// changed and copies the title to the activity.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();

		webView.loadUrl("http://127.0.0.1/guide/2.html");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(webView.getTitle(), activity.getTitle().toString());
		assertFalse(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "http://127.0.0.1/", "q", "", null));
	}
}
