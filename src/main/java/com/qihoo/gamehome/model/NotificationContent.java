/*
 * Plain holder for one notification's title, texts and click URL.
 */
package com.qihoo.gamehome.model;

public class NotificationContent
{
  public String notificationText;
  public String clickUrl;
  public String notificationTitle;
  public String spreadTitle;
}
