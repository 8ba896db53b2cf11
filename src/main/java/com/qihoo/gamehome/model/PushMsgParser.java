/*
 * Turns a push payload into a PushMsg by parsing JSON three levels deep: data becomes a
 * PushNotification, and its notification_content becomes a NotificationContent. Each level parses
 * its own string and catches its own failures, so a bad inner level keeps fields the outer one
 * already read.
 */
package com.qihoo.gamehome.model;

import com.qihoo.gamehome.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgParser
{
  public static final PushMsg parsePushMsg(String payload)
  {
	  PushMsg pushMsg = new PushMsg();
	  try
	  {
		  // A payload that is not JSON throws here, leaving notification null and minVersion at
		  // Integer.MAX_VALUE.
		  JSONObject json = new JSONObject(payload);
		  pushMsg.minVersion = json.optInt("min_version", Integer.MAX_VALUE);
		  // optString yields the text of data whether it is a nested object or a JSON string, and
		  // an empty string when absent, which the nested parser then fails on and returns an
		  // unfilled object.
		  String data = json.optString("data");
		  pushMsg.notification = parsePushNotification(data);
	  }
	  catch (JSONException e)
	  {
		  Logger.logError("JsonParse", "parsePushMsg", e);
		  e.printStackTrace();
	  }
	  catch (Exception e) {}
	  
	  return pushMsg;
  }
  
  public static final PushNotification parsePushNotification(String payload)
  {
	  PushNotification pushNotification = new PushNotification();
	  try
	  {
		  JSONObject json = new JSONObject(payload);
		  pushNotification.forPkg = json.optString("for_pkg");
		  pushNotification.needNotification = json.optBoolean("need_notification");
		  
		  String content = json.optString("notification_content");
		  pushNotification.content = parseNotificationContent(content);
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  return pushNotification;
  }
  
  public static final NotificationContent parseNotificationContent(String payload)
  {
	  NotificationContent notificationContent = new NotificationContent();
	  try
	  {
		  JSONObject json = new JSONObject(payload);
		  // Each missing key gives an empty string; a payload that is not JSON leaves all four
		  // fields null.
		  notificationContent.clickUrl = json.optString("click_url");
		  notificationContent.notificationText = json.optString("notification_text");
		  notificationContent.notificationTitle = json.optString("notification_title");
		  notificationContent.spreadTitle = json.optString("notification_spread_title");
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  return notificationContent;
  }
}
