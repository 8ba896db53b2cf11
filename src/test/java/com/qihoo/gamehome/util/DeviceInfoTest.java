/*
 * Robolectric tests of DeviceInfo's network and package checks; each test takes the simulated
 * application from the runtime environment, asserts one result, then changes state or input and
 * asserts the opposite.
 */
package com.qihoo.gamehome.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
	@Test
	public void networkIsAvailableOnlyWhileOneIsConnected()
	{
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(DeviceInfo.isNetworkAvailable(app));

		// Clearing the shadow connectivity manager's active network is the only change here, so it
		// alone must turn the result false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		assertFalse(DeviceInfo.isNetworkAvailable(app));
	}

	@Test
	public void packageIsInstalledWhenKnownOrCom()
	{
		Application app = RuntimeEnvironment.getApplication();

		assertTrue(DeviceInfo.isPackageInstalled(app, "com.qihoo.gamebbs"));
		assertFalse(DeviceInfo.isPackageInstalled(app, "com.example.absent"));
		// With a null context, only the name decides: "com" counts as installed, the known package
		// does not.
		assertTrue(DeviceInfo.isPackageInstalled(null, "com"));
		assertFalse(DeviceInfo.isPackageInstalled(null, "com.qihoo.gamebbs"));
	}
}
