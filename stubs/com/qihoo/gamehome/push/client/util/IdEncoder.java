// Stand-in for the push library's id encoder, which can't be had here: see README.
// A plain reversible encoding: the hex of the UTF-8 bytes.
package com.qihoo.gamehome.push.client.util;

import java.nio.charset.StandardCharsets;

public class IdEncoder
{
  public static String encode(String id)
  {
    StringBuilder hex = new StringBuilder();
    if (id != null) {
      for (byte b : id.getBytes(StandardCharsets.UTF_8)) {
        hex.append(String.format("%02x", b & 0xff));
      }
    }
    return hex.toString();
  }
}
