/*
 * Parsed push message; minVersion stays Integer.MAX_VALUE until a payload sets it.
 */
package com.qihoo.gamehome.model;

public class PushMsg
{
  public PushNotification notification;
  public int minVersion = Integer.MAX_VALUE;
}
