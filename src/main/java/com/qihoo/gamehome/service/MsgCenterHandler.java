package com.qihoo.gamehome.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MsgCenterHandler extends Handler
{
  /**
   * Weak so queued messages do not keep a destroyed service alive. Messages that arrive after
   * collection are dropped.
   */
  private WeakReference<MsgCenterService> serviceRef;
  
  public MsgCenterHandler(MsgCenterService paramMsgCenterService)
  {
    this.serviceRef = new WeakReference(paramMsgCenterService);
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    MsgCenterService localMsgCenterService = (MsgCenterService)this.serviceRef.get();
    if (localMsgCenterService == null) {
      return;
    }
    switch (paramMessage.what)
    {
    }
  }
}
