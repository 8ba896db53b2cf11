package com.qihoo.gamehome.service;

import com.qihoo.gamehome.util.Logger;
import com.qihoo.gamehome.push.client.MsgClientListener;
import com.qihoo.gamehome.push.client.message.ReceivedMessage;
import com.qihoo.gamehome.util.DeviceInfo;
import com.qihoo.gamehome.model.PushMsg;
import com.qihoo.gamehome.model.PushMsgParser;

import java.util.Iterator;
import java.util.List;

class MsgArrivalListener implements MsgClientListener
{
  final MsgCenterService service;

  /** How long a lost connection waits for a connectivity change before it reconnects anyway. */
  static long reconnectWaitMillis = 60000L;
  
  MsgArrivalListener(MsgCenterService service)
  {
    this.service = service;
  }
  
  @Override
  public void onMessagesArrived(String userId, List messages)
  {
    // A payload that is not JSON, or has no min_version, has minVersion Integer.MAX_VALUE, so it
    // is also skipped.
    Iterator iterator = messages.iterator();
    while (iterator.hasNext())
    {
    	ReceivedMessage message = (ReceivedMessage)iterator.next();
    	Logger.log("qtest", "one message arrived :" + message.getPayload() + " message id == " + message.getId());
        PushMsg pushMsg = PushMsgParser.parsePushMsg(message.getPayload());
        // Messages requiring a newer client version are skipped
        if (pushMsg.minVersion > 1) {
          continue;
        }
        // notification cannot be null here. Passing the version check means parsePushNotification
        // ran, and it always returns an object.
        if (pushMsg.notification.needNotification)
        {
          // The notification is shown only when its target package is installed.
          if (DeviceInfo.isPackageInstalled(service, pushMsg.notification.forPkg)) {
            service.showNotification(pushMsg.notification.content);
          }
        }
    }
  }
  
  // Waits until connectivity returns, then reconnects
  @Override
  public void onConnectionLost(Throwable cause)
  {
	  Logger.log("qtest", "connectionLost " + cause);
	  synchronized(service.lock)
	  {
		  try
		  {
			  Logger.log("qtest", "connectionLost pre wait");
			  // Without a network, reconnecting waits until ConnectivityReceiver sees one. With a
			  // network (the server dropped the connection) it waits reconnectWaitMillis. After
			  // onDestroy the client is null and nothing reconnects. Reconnecting runs while the
			  // lock is still held.
			  do {
				  service.lock.wait(reconnectWaitMillis);
			  } while (service.msgClient != null && !DeviceInfo.isNetworkAvailable(service));
			  Logger.log("qtest", "connectionLost after wait");
			  if (service.msgClient != null)
				  service.connectMsgCenter();
		  } catch (InterruptedException e) {
			  e.printStackTrace();
		  }
	  }
  }
}
