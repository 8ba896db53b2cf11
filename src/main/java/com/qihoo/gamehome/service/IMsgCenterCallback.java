package com.qihoo.gamehome.service;

import android.os.IInterface;

/**
 * A callback that a client registers with the message service through its binder.
 */
public interface IMsgCenterCallback extends IInterface
{
}
