/*
 * Shows the guide in a web view that fills the screen. It loads the URL from the launching
 * intent's data, or the bundled index page when there is none. After queuing that load it starts
 * the daily update check and then the message-center controller. The options menu adds a single
 * entry that runs a manual update check.
 */
package com.lornerex.gamestrategy;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lornerex.gamestrategy.update.UpdateChecker;
import com.qihoo.gamehome.service.MsgCenterController;
import com.qihoo.gamehome.ui.WebViewEx;

//攻略主界面
public class MainActivity extends Activity
{

	/**
	 * This is the menu item id for the update check, and the tests click it as item 1.
	 */
	private static final int MENU_CHECK_UPDATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebViewEx webView = new WebViewEx(this);
		setContentView(webView);

		// 推送消息带来的地址优先，否则显示自带的攻略页
		Uri data = getIntent().getData();
		webView.loadUrl(data != null ? data.toString() : "file:///android_asset/index.html");

		// The tests show this makes no request when the saved last-check date is less than a day
		// old, and it still records a date when the server refuses the connection.
		UpdateChecker.getInstance(this).checkForUpdateDaily(this);

		new MsgCenterController(this).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_CHECK_UPDATE, Menu.NONE, "检查更新");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == MENU_CHECK_UPDATE)
		{
			UpdateChecker.getInstance(this).checkForUpdate(this, true, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
