/*
 * Static device queries used by the message service: whether any network is up, whether a package
 * is installed, and the telephony device id. isNetworkAvailable returns false on any error instead
 * of throwing.
 */
package com.qihoo.gamehome.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceInfo
{
  public static boolean isNetworkAvailable(Context context)
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if(connectivityManager == null)
    	  return false;
      NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
      if(infos != null)
      {
    	  for(NetworkInfo info : infos)
    	  {
    		  // A network still connecting counts, so true can come before the link carries
    		  // traffic.
    		  if(info.isConnectedOrConnecting())
    			  return true;
    	      
    	  }
      } else
      {
    	  return false;
      }
    }
    catch (Throwable t)
    {
    }
    return false;
  }
  
  public static boolean isPackageInstalled(Context context, String pkgName)
  {
    // "com" is always treated as installed
    if ("com".equals(pkgName)) {
      return true;
    }
    if (context != null)
    {
      PackageInfo packageInfo = null;
      try
      {
        // An absent package throws NameNotFoundException, leaving packageInfo null and the result
        // false.
        packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
      if (packageInfo != null) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Supplies the id that connectMsgCenter encodes into the push user id.
   */
  public static final String getImei(Context context)
  {
	  TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	  return telephonyManager.getDeviceId();
  }
}
