/*
 * Starts the message center once the device finishes booting; null arguments, empty actions and
 * any other action are ignored, and any exception from starting is logged instead of thrown.
 */
package com.qihoo.gamehome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamehome.util.Logger;
import com.qihoo.gamehome.service.MsgCenterController;

public class BootCompleteReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log("qtest", "game.home.BootCompleteReceiver onReceive");
    String action;
    
    if ((context == null) || (intent == null)) {
      return;
    }
    try {
				action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
				        return;
				}
		        if (!action.equals(Intent.ACTION_BOOT_COMPLETED)) {
		          return;
		        }
		        // A receiver's own context refuses bindService, which MsgCenterController.start
		        // calls, so a package context for this app is used instead.
		        Context ctx = context.createPackageContext(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
		        new MsgCenterController(ctx).start();
    }
    catch (Exception e) {
      Log.e("game.home.BootCompleteReceiver", "onReceive Exception ", e );
    }
  }

}
