/*
 * Binder returned by MsgCenterService.onBind, letting clients add or remove a callback in the
 * service's RemoteCallbackList; null callbacks are ignored.
 */
package com.qihoo.gamehome.service;

class MsgCenterBinder extends MsgCenterStub
{
  final MsgCenterService service;
  
  MsgCenterBinder(MsgCenterService service)
  {
    this.service = service;
  }
  
  @Override
  public boolean register(IMsgCenterCallback callback)
  {
    boolean registered = false;
    
    if (callback != null)
    {
      // Also false once cleanup has killed the list.
      registered = this.service.callbacks.register(callback);
    }
    return registered;
  }
  
  @Override
  public void unregister(IMsgCenterCallback callback)
  {
    if (callback != null) {
      this.service.callbacks.unregister(callback);
    }
  }
}
