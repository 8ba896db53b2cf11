/*
 * Long-running service that keeps a push connection open and turns arriving messages into
 * status-bar notifications. onCreate connects a MsgClient and registers ConnectivityReceiver;
 * MsgArrivalListener hands parsed content to showNotification and, after a lost connection, waits
 * on lock and calls connectMsgCenter again. onStartCommand enters the foreground, and onDestroy
 * undoes init.
 */
package com.qihoo.gamehome.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.lornerex.gamestrategy.MainActivity;
import com.qihoo.gamebbs.R;
import com.qihoo.gamehome.push.client.MsgClient;
import com.qihoo.gamehome.push.client.util.IdEncoder;
import com.qihoo.gamehome.util.DeviceInfo;
import com.qihoo.gamehome.util.Logger;
import com.qihoo.gamehome.model.NotificationContent;

public class MsgCenterService extends Service
{
  final RemoteCallbackList<IMsgCenterCallback> callbacks = new RemoteCallbackList<IMsgCenterCallback>();
  private MsgCenterHandler handler;
  /** Null after onDestroy, so a lost connection's listener does not reconnect. */
  volatile MsgClient msgClient;
  private NotificationManager notificationManager;
  /**
   * Monitor shared with ConnectivityReceiver and MsgArrivalListener. A lost connection waits on it
   * until a network comes back, or for MsgArrivalListener.reconnectWaitMillis while one is there.
   */
  Object lock = new Object();
  private final MsgCenterStub binder = new MsgCenterBinder(this);
  
  private void init() {
    this.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    this.handler = new MsgCenterHandler(this);
    connectMsgCenter();
    // CONNECTIVITY_ACTION is sticky, so the receiver may run right away; a woken waiter still
    // rechecks msgClient and the network before reconnecting.
    registerReceiver(connectivityReceiver, new IntentFilter(
              ConnectivityManager.CONNECTIVITY_ACTION));

  }
  
  /**
   * A click opens MainActivity with clickUrl as data and the R.string.pkg_name category; the
   * ticker shows notificationTitle, the expanded view spreadTitle and notificationText.
   */
  final void showNotification(NotificationContent notificationContent)
  {
	  if(notificationContent != null)
	  {
		  Context appContext = getApplicationContext();
		  NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		  String notificationTitle = notificationContent.notificationTitle;
		  long when = System.currentTimeMillis();
		  Notification notification = new Notification(R.drawable.logo, notificationTitle, when);
		  notification.flags = Notification.FLAG_AUTO_CANCEL;
		  String spreadTitle = notificationContent.spreadTitle;
		  String content = notificationContent.notificationText;
		  Uri uri = Uri.parse(notificationContent.clickUrl);
		  Intent intent = new Intent(this, MainActivity.class);
		  intent.setData(uri);
		  intent.addCategory(getString(R.string.pkg_name));
		  PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		  notification.defaults = Notification.DEFAULT_SOUND;
		  notification.setLatestEventInfo(appContext, spreadTitle, content, pendingIntent);
		  // The fixed id Integer.MAX_VALUE, shared with the foreground notification, makes each
		  // new push replace the previous one.
		  manager.notify(Integer.MAX_VALUE, notification);
	  }
  }
  /**
   * Unregistering needs the same receiver instance registered in init, and disconnecting nulls
   * msgClient so a listener woken from lock does not reconnect.
   */
  private void cleanup() {
    removeForeground();
    unregisterReceiver(connectivityReceiver);
    disconnectMsgCenter();
    if (callbacks != null)
      callbacks.kill();
  }
  
  /**
   * Called from init and again by MsgArrivalListener after a lost connection; each call builds a
   * new client and listener.
   */
  final void connectMsgCenter()
  {
	    String imei = DeviceInfo.getImei(this);
	    String pkgName = getPackageName();
	    Logger.log("qtest", "imei == " + imei + " pkgName == " + pkgName);
	    // For package a.b the id is a.b+X@strategy, where X is the encoded IMEI.
	    String userId = pkgName + "+" + IdEncoder.encode(imei) + "@strategy";

	    this.msgClient = new MsgClient(userId, 300, 3);
	    Logger.log("qtest", "userId == " + userId);
	    try{
		      this.msgClient.connect();
		      this.msgClient.setListener(new MsgArrivalListener(this));
	    }
        catch (Exception e)
        {
        	Logger.log("qtest", "one message arrived :" + e);
        }
  }
  
  private void disconnectMsgCenter()
  {
	    if (this.msgClient != null)
	    {
	      this.msgClient.disconnect();
	      this.msgClient = null;
	    }
  }
  
  /**
   * Runs on each onStartCommand; an empty Notification with id Integer.MAX_VALUE marks the service
   * foreground.
   */
  private void enterForeground() {
   startForeground(Integer.MAX_VALUE, new Notification());
  }

  private void removeForeground() {
    // Cancelling Integer.MAX_VALUE also removes any pushed notification, which shares that id.
    if (this.notificationManager != null) {
      this.notificationManager.cancel(Integer.MAX_VALUE);
    }
     stopForeground(true);
  }
  
  private BroadcastReceiver connectivityReceiver;
  
  /**
   * Created here so init and cleanup use the same receiver instance.
   */
  public MsgCenterService() {
    connectivityReceiver = new ConnectivityReceiver(this);
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    init();
  }
  
  
  @Override
  public void onDestroy() {
	    cleanup();
	    super.onDestroy();
  }

  
  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	    enterForeground();
	    // START_STICKY asks the system to recreate the service after it is killed, calling
	    // onStartCommand again with a null intent.
	    return START_STICKY;
  }
  
  @Override
  public boolean onUnbind(Intent intent) {
    // Returning true makes later binds call onRebind.
    return true;
  }

}
