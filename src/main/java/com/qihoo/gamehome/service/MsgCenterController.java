/*
 * Starts MsgCenterService and binds to it from a supplied context; the bound proxy arrives later,
 * asynchronously, through MsgCenterConnection, so msgCenter is null until then.
 */
package com.qihoo.gamehome.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.qihoo.gamehome.util.Logger;

import java.lang.ref.WeakReference;

public class MsgCenterController
{
  MsgCenterProxy msgCenter = null;
  
  /**
   * Weakly held, so the controller does not keep the context alive; start does nothing once it is
   * collected.
   */
  private WeakReference<Context> contextRef;
  
  private ServiceConnection connection = new MsgCenterConnection(this);
  
  public MsgCenterController(Context context)
  {
    this.contextRef = new WeakReference<Context>(context);
  }
  
  public void start()
  {
    Context context = this.contextRef.get();
    if (context != null)
		try
		{
			Intent intent = new Intent(context, MsgCenterService.class);
			context.startService(intent);
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	    }catch(Exception e)
	      {
	    	  Logger.log("MsgCenterController", "startSevice Exception" + e);
	      }
    
  }
}
