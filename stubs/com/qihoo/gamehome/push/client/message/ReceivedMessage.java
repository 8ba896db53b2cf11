// Stand-in for the push library's message type, which can't be had here: see README.
package com.qihoo.gamehome.push.client.message;

public class ReceivedMessage
{
  private final long id;
  private final String payload;

  public ReceivedMessage(long id, String payload)
  {
    this.id = id;
    this.payload = payload;
  }

  public long getId()
  {
    return id;
  }

  public String getPayload()
  {
    return payload;
  }
}
