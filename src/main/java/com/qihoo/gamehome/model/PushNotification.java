package com.qihoo.gamehome.model;

/**
 * Filled only by parsePushNotification.
 */
public class PushNotification
{
  public String forPkg;
  public boolean needNotification;
  public NotificationContent content;
}
