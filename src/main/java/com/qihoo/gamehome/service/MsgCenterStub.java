package com.qihoo.gamehome.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The service's binder. The service runs in the app's own process, so a bound client gets this
 * very object back through asInterface.
 */
abstract class MsgCenterStub extends Binder implements MsgCenterProxy
{
  private static final String DESCRIPTOR = "com.qihoo.gamehome.service.MsgCenterProxy";
  
  MsgCenterStub()
  {
    attachInterface(this, DESCRIPTOR);
  }
  
  /**
   * The local stub behind the binder, or null for null or a binder of another kind.
   */
  static MsgCenterProxy asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface local = binder.queryLocalInterface(DESCRIPTOR);
    if (local instanceof MsgCenterProxy) {
      return (MsgCenterProxy)local;
    }
    return null;
  }
  
  @Override
  public IBinder asBinder()
  {
    return this;
  }
}
