package com.qihoo.gamehome.service;

import android.os.IInterface;

/**
 * What a bound client may ask of the message service.
 */
public interface MsgCenterProxy extends IInterface
{
  boolean register(IMsgCenterCallback callback);
  
  void unregister(IMsgCenterCallback callback);
}
