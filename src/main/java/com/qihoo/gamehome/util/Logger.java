/*
 * Logging entry points that ignore their arguments and always return -1.
 */
package com.qihoo.gamehome.util;

public class Logger
{
  public static int log(String tag, String msg)
  {
    return -1;
  }
  
  public static int logError(String tag, String msg, Throwable t)
  {
    return -1;
  }
}
