/*
 * Reads an array of input streams one after another as if they were a single stream, moving on to
 * the next stream whenever the current one reports end of data. Both read methods share the stream
 * index and the byte count. setStreams must be called before any read, available or reset call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ChainedInputStream extends InputStream {
   private InputStream[] streams;
   private int currentIndex;
   private int bytesRead;

   public final void setStreams(InputStream[] streams) {
      this.streams = streams;
      this.currentIndex = 0;
      this.bytesRead = 0;
   }

   public void reset() throws IOException {
      this.currentIndex = 0;
      this.bytesRead = 0;

      for(int i = 0; i < this.streams.length; ++i) {
         this.streams[i].reset();
      }

   }

   public int available() throws IOException {
      int total = 0;

      for(int i = this.currentIndex; i < this.streams.length; ++i) {
         total += this.streams[i].available();
      }

      return total;
   }

   /**
    * Keeps reading, advancing off and shrinking len, until len reaches zero or every stream is
    * exhausted, so a short read is topped up from later streams.
    */
   public int read(byte[] buffer, int off, int len) throws IOException {
      int total = 0;

      while(this.currentIndex < this.streams.length && len > 0) {
         int count;
         if ((count = this.streams[this.currentIndex].read(buffer, off, len)) == -1) {
            ++this.currentIndex;
         } else {
            total += count;
            off += count;
            len -= count;
         }
      }

      if (total == 0) {
         return -1;
      } else {
         this.bytesRead += total;
         return total;
      }
   }

   public int read() throws IOException {
      if (this.currentIndex >= this.streams.length) {
         return -1;
      } else {
         int value;
         if ((value = this.streams[this.currentIndex].read()) == -1) {
            ++this.currentIndex;
            return this.read();
         } else {
            ++this.bytesRead;
            return value;
         }
      }
   }
}
