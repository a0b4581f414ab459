/*
 * Fetches a URL on a thread that the constructor starts, and stores the body as a string in
 * response. finished is set once the attempt ends. Callers poll finished and then read response,
 * which is null after any failure. split is a standalone helper that cuts text into fields at a
 * separator character.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher
  implements Runnable
{
  private Thread thread;
  private String url;
  public String response;
  /**
   * Set last in run, after response has been written, whether the fetch succeeded or failed.
   */
  public boolean finished;
  private HttpConnection connection = null;
  private InputStream input = null;
  private ByteArrayOutputStream buffer = null;

  public HttpFetcher(String url, long time) {
    this.url = url;
    this.thread = new Thread(this);
    this.thread.start();
  }
  public final void run() {
    boolean guard = GameBootstrap.exceptionGuard;

    this.finished = false;
    try {
      // Any failure while opening or reading lands in the catch, which closes whatever was opened
      // and sets response to null.
      this.connection = ((HttpConnection)Connector.open(this.url));
      this.input = this.connection.openInputStream();
      this.buffer = new ByteArrayOutputStream();
      GameBootstrap.appendLog("networkConnector: sent = " + this.url);
      if ((this.connection == null) || (this.input == null) || (this.buffer == null))
      {
        throw new Exception();
      }

      reading: {
        int value;
        // Reads one byte at a time until the end of the stream; the bytes become a string in the
        // platform's default encoding.
        while ((value = this.input.read()) != -1) {
          this.buffer.write(value);
          if (guard) {
            break reading;
          }
        }
        this.response = this.buffer.toString();
      }

      if (this.buffer != null) this.buffer.close();
      if (this.input != null) this.input.close();
      if (this.connection != null) this.connection.close();
      GameBootstrap.appendLog("networkConnector: received = " + this.response);
    }
    catch (Exception e)
    {
      try
      {
        if (this.buffer != null) this.buffer.close();
        if (this.input != null) this.input.close();
        if (this.connection != null) this.connection.close();
      }
      catch (Exception ignored) {
      }
      this.response = null;

      GameBootstrap.appendLog("networkConnector: fail " + e);
    }
    this.finished = true;
  }

  /**
   * Returns one part more than the number of separators, so "a,b,c" split at ',' gives
   * {"a","b","c"}. A leading separator still counts toward the size, so ",a,b" gives {"a","b",""}.
   */
  public static String[] split(String text, char separator) {
    boolean guard = GameBootstrap.exceptionGuard;
    if (text != null) {
      int j = 1;
      int size;
      counting: {
        for (int k = 0; k < text.length(); k++) {
          size = text.charAt(k);
          if (guard) break counting;
          if (size == separator) j++;
        }
        size = j;
      }

      String[] parts = new String[size];
      filling: {
        for (int k = 0; k < parts.length; k++) {
          parts[k] = "";
          if (guard) {
            break filling;
          }
        }
        j = 0;
      }
      for (int n = 0; n < text.length(); n++) {
        // A separator at the very start is skipped; line breaks are dropped.
        skip: {
          // The separator test runs before the newline filter, so splitting at '\n' still
          // separates lines.
          if (text.charAt(n) == separator) {
            if (n == 0) {
              break skip;
            }
            j++;
            if (!guard) {
              break skip;
            }
          }
          if (text.charAt(n) != '\n') {
            parts[j] = (parts[j] + "" + text.charAt(n));
          }
        }
        if (guard) {
          break;
        }
      }
      return parts;
    }
    // Null text yields null rather than an empty array.
    return null;
  }
}
