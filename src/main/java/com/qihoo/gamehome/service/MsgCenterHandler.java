/*
 * Handler holding MsgCenterService only weakly, so queued messages do not keep the service alive;
 * handleMessage returns at once after the service is collected.
 */
package com.qihoo.gamehome.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MsgCenterHandler extends Handler
{
  private WeakReference<MsgCenterService> serviceRef;
  
  public MsgCenterHandler(MsgCenterService service)
  {
    this.serviceRef = new WeakReference<MsgCenterService>(service);
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    MsgCenterService service = this.serviceRef.get();
    if (service == null) {
      return;
    }
    switch (msg.what)
    {
    }
  }
}
