/*
 * Wakes every thread waiting on MsgCenterService.lock when a connectivity broadcast arrives while
 * some network is connected or connecting. MsgCenterService registers it in init and unregisters
 * it in cleanup.
 */
package com.qihoo.gamehome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.gamehome.util.DeviceInfo;
import com.qihoo.gamehome.util.Logger;

class ConnectivityReceiver extends BroadcastReceiver
{
	final MsgCenterService service;

	ConnectivityReceiver(MsgCenterService msgCenterService) {
		this.service = msgCenterService;
    }
  
    // Wakes the thread waiting for connectivity after a lost connection
    @Override
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
	      boolean isNetworkAvailable = DeviceInfo.isNetworkAvailable(context);
	      if(isNetworkAvailable) {
	    	  // notifyAll is only legal while holding the monitor, so the lock is taken first.
	    	  synchronized(service.lock) {
	    		  Logger.log("qtest", "this.notify()");
	    		  service.lock.notifyAll();
	    	  }
	      }
	    }
    }
}
