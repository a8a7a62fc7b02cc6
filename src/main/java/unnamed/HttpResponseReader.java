/*
 * Scans an HTTP response stream for its status line with a 12-byte window and turns the code into
 * an int. For status 200 it also consumes the header block, so the stream is left at the body.
 * Bytes taken are added to req.bytesRead.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/** Reads an HTTP status line (and, for 200, the headers) from the response stream and returns the status code. */
public final class HttpResponseReader {
  public HttpResponseReader(HttpConnection conn) { }

  public final int readResponse(NetworkRequest req) throws IOException {
    // Reads the start, "HTTP/1.x"
    byte[] buf = new byte[12];
    int tot = 0;
    int len = 0;
    while(tot != buf.length && len != -1) {
      len = req.inputStream.read(buf, tot, buf.length - tot);
      tot += len;
      req.bytesRead += len;
    }

    String s = new String(buf);
    int status = -1;

    // A window such as "HTTP/1.1 200" has the code at offset 9, so parseStatusCode gets "200".
    if(s.substring(0, 4).equals("HTTP")) {
      status = parseStatusCode(s);
    }

    // Reads on until a status line is found
    int c;
    while((c = req.inputStream.read()) != -1 && status == -1) {
      req.bytesRead++;
      // Shifts the window left one byte and appends the new one, so a status line preceded by
      // other bytes is still found.
      for(int i = 0; i < 11; ++i) buf[i] = buf[i + 1];
      buf[11] = (byte)c;

      s = new String(buf);
      if(s.substring(0, 4).equals("HTTP"))
        status = parseStatusCode(s);
    }

    // Skips the headers
    if(status == 200) skipHeaders(req);

    return status;
  }

  private static void skipHeaders(NetworkRequest req) throws IOException {
    byte[] buf = new byte[4];
    int tot = 0;
    int len = 0;
    while(tot != buf.length && len != -1) {
      len = req.inputStream.read(buf, tot, buf.length - tot);
      tot += len;
      req.bytesRead += len;
    }

    String s = new String(buf);
    String lastHeader = "\n";
	
    int c;
    // Slides a 4-byte window until it holds CR LF CR LF, the blank line that ends the headers, or
    // until the stream ends.
    while(!s.equals("\r\n\r\n") && (c = req.inputStream.read()) != -1) {
      req.bytesRead++;
      for(int i = 0; i < 3; ++i) buf[i] = buf[i + 1];
      buf[3] = (byte)c;
      s = new String(buf);
      lastHeader += (char)c;
    }
  }

  private static int parseStatusCode(String s) {
    // Non-digit text after offset 9 yields -1, so readResponse keeps scanning.
    try { return Integer.parseInt(s.substring(9)); }
    catch(NumberFormatException nfe) { return -1; }
  }
}
