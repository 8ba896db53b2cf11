// Stand-in for the push library's client, whose code and server can't be had here: see README.
// It speaks a plain line protocol over TCP to the address in system property push.server
// (host:port, default 127.0.0.1:7777): the user id is the first line sent, and every line the
// server sends is one message payload. Lines that arrive together are handed over as one batch.
package com.qihoo.gamehome.push.client;

import com.qihoo.gamehome.push.client.message.ReceivedMessage;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MsgClient
{
  private final String userId;
  private final int keepAliveSeconds;
  private final int tries;
  private Socket socket;
  private MsgClientListener listener;
  private Thread reader;
  private volatile boolean disconnected;
  private long nextId = 1;

  public MsgClient(String userId, int keepAliveSeconds, int tries)
  {
    this.userId = userId;
    this.keepAliveSeconds = keepAliveSeconds;
    this.tries = tries;
  }

  /** Connects and sends the user id; tries the given number of times, then throws the last failure. */
  public void connect() throws IOException
  {
    String[] address = System.getProperty("push.server", "127.0.0.1:7777").split(":");
    IOException failure = new IOException("no tries");
    for (int i = 0; i < tries; i++) {
      Socket s = new Socket();
      try {
        s.setKeepAlive(keepAliveSeconds > 0);
        s.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 10000);
        OutputStream out = s.getOutputStream();
        out.write((userId + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        socket = s;
        return;
      } catch (IOException e) {
        s.close();
        failure = e;
      }
    }
    throw failure;
  }

  /** Sets the listener and starts reading on the client's own thread. */
  public synchronized void setListener(MsgClientListener listener)
  {
    this.listener = listener;
    if (reader == null && socket != null) {
      reader = new Thread(this::read, "MsgClient " + userId);
      reader.setDaemon(true);
      reader.start();
    }
  }

  public void disconnect()
  {
    disconnected = true;
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (IOException ignored) {
    }
  }

  private void read()
  {
    Throwable cause;
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      String line;
      while ((line = in.readLine()) != null) {
        List<ReceivedMessage> batch = new ArrayList<ReceivedMessage>();
        batch.add(new ReceivedMessage(nextId++, line));
        while (in.ready() && (line = in.readLine()) != null) {
          batch.add(new ReceivedMessage(nextId++, line));
        }
        listener.onMessagesArrived(userId, batch);
      }
      cause = new EOFException("end of stream");
    } catch (IOException e) {
      cause = e;
    }
    if (!disconnected) {
      listener.onConnectionLost(cause);
    }
  }
}
