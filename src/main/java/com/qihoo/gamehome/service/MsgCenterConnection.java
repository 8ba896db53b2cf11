/*
 * Receives the result of MsgCenterController.start's bindService: on connect it stores the binder,
 * wrapped by MsgCenterStub.asInterface, in the controller's msgCenter, and clears that field when
 * the connection is lost.
 */
package com.qihoo.gamehome.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo.gamehome.util.Logger;

class MsgCenterConnection implements ServiceConnection
{
  final MsgCenterController controller;
  
  MsgCenterConnection(MsgCenterController controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    Logger.log("MsgCenterController", "mConnection onServiceConnected + " + name);
    this.controller.msgCenter = MsgCenterStub.asInterface(service);
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    this.controller.msgCenter = null;
  }
}
