package com.qihoo.gamehome.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceInfo
{
  /**
   * True if any network reports connected or connecting. False when there is no connectivity
   * service, the list is null, or anything throws.
   */
  public static boolean isNetworkAvailable(Context context)
  {
    try
    {
      ConnectivityManager localConnectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
      if(localConnectivityManager == null)
    	  return false;
      NetworkInfo[] ret = localConnectivityManager.getAllNetworkInfo();
      if(ret != null)
      {
    	  for(NetworkInfo info : ret)
    	  {
    		  if(info.isConnectedOrConnecting())
    			  return true;
    	      
    	  }
      } else
      {
    	  return false;
      }
    }
    catch (Throwable localThrowable)
    {
    }
    return false;
  }
  
  /**
   * True for the literal "com" or a package the package manager knows. A null context always gives
   * false.
   */
  public static boolean isPackageInstalled(Context paramContext, String paramString)
  {
    // "com" is always treated as installed
    if ("com".equals(paramString)) {
      return true;
    }
    if (paramContext != null)
    {
      PackageInfo localObject = null;
      try
      {
        // Flags 0 asks for no extra detail. An unknown package throws, which leaves the result
        // null.
        localObject = paramContext.getPackageManager().getPackageInfo(paramString, 0);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
      if (localObject != null) {
        return true;
      }
    }
    return false;
  }
  
  public static final String getImei(Context context)
  {
	  TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	  return telephonyManager.getDeviceId();
  }
}
