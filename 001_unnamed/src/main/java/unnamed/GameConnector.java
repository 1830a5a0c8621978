/*
 * Declares what a two-player link transport must offer: an optional initialize hook that does
 * nothing by default, a service search whose results go to a ChoiceListener, server-side bind or
 * client connect, then ready, receive, send and close.
 */
package unnamed;

import java.io.IOException;

/**
 * A transport for a two-player link; search results are reported through ChoiceListener.handle.
 */
public abstract class GameConnector {
  public void initialize(LogCollector log) {}
  public abstract void startSearch(String serviceUUID, ChoiceListener l);
  public abstract void stopSearch();
  public abstract void bind(String url) throws IOException;
  public abstract void connect(String url) throws IOException;
  public abstract boolean isReady() throws IOException;
  public abstract int receive(byte[] buf) throws IOException;
  public abstract void send(byte[] buf) throws IOException;
  public abstract void close();
}
