// Stand-in for the push library's listener type, which can't be had here: see README.
package com.qihoo.gamehome.push.client;

import java.util.List;

public interface MsgClientListener
{
  /** One batch of messages, each a com.qihoo.gamehome.push.client.message.ReceivedMessage. */
  void onMessagesArrived(String userId, List messages);

  /** The connection ended without disconnect() being called. */
  void onConnectionLost(Throwable cause);
}
