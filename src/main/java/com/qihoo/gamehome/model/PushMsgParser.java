package com.qihoo.gamehome.model;

import com.qihoo.gamehome.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgParser
{
  /**
   * Never returns null. If the payload is not JSON, the message keeps minVersion Integer.MAX_VALUE
   * and a null notification.
   */
  public static final PushMsg parsePushMsg(String paramString)
  {
	  PushMsg localPushMsg = new PushMsg();
	  try
	  {
		  JSONObject localJSONObject = new JSONObject(paramString);
		  // A missing min_version gives Integer.MAX_VALUE, the same as the field default, so the
		  // listener's version check rejects the message.
		  localPushMsg.minVersion = localJSONObject.optInt("min_version", Integer.MAX_VALUE);
		  // Each level reads a string field and parses it as its own JSON document, so nested
		  // objects arrive as encoded strings.
		  String str = localJSONObject.optString("data");
		  localPushMsg.notification = parsePushNotification(str);
	  }
	  catch (JSONException e)
	  {
		  Logger.logError("JsonParse", "parsePushMsg", e);
		  e.printStackTrace();
	  }
	  catch (Exception localException) {}
	  
	  return localPushMsg;
  }
  
  /**
   * Never returns null. Fields not reached before a parse failure keep their defaults.
   */
  public static final PushNotification parsePushNotification(String paramString)
  {
	  PushNotification localPushNotification = new PushNotification();
	  try
	  {
		  JSONObject localJSONObject = new JSONObject(paramString);
		  localPushNotification.forPkg = localJSONObject.optString("for_pkg");
		  localPushNotification.needNotification = localJSONObject.optBoolean("need_notification");
		  
		  String str = localJSONObject.optString("notification_content");
		  localPushNotification.content = parseNotificationContent(str);
	  }
	  catch (Exception localException)
	  {
		  localException.printStackTrace();
	  }
	  return localPushNotification;
  }
  
  /**
   * Never returns null. Missing keys become empty strings through optString.
   */
  public static final NotificationContent parseNotificationContent(String paramString)
  {
	  NotificationContent localNotificationContent = new NotificationContent();
	  try
	  {
		  JSONObject localJSONObject = new JSONObject(paramString);
		  localNotificationContent.clickUrl = localJSONObject.optString("click_url");
		  localNotificationContent.notificationText = localJSONObject.optString("notification_text");
		  localNotificationContent.notificationTitle = localJSONObject.optString("notification_title");
		  localNotificationContent.spreadTitle = localJSONObject.optString("notification_spread_title");
	  }
	  catch (Exception localException)
	  {
		  localException.printStackTrace();
	  }
	  return localNotificationContent;
  }
}
