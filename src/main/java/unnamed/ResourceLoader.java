/*
 * Base for loaders whose subclasses supply input streams by name or id and parse them in
 * `readData`. `load` opens `resourceName`, wraps it in a `DataInputStream` and reads it. It
 * returns true only when the stream opened and reading finished without an exception. A null
 * stream or any exception, including one from `readData`, yields false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceLoader {
  public String resourceName;
  public String altName;
  public RecordStoreHelper host;

  public ResourceLoader(RecordStoreHelper host) {
    this.host= host;
  }

  public abstract InputStream openStream(String name);

  protected abstract void readData(DataInputStream stream) throws IOException;

  public void release() {
  }

  public boolean load() {
    boolean loaded= false;
    try {
      InputStream stream;
      if ((stream= openStream(resourceName)) != null) {
        DataInputStream dataStream= new DataInputStream(stream);
        readData(dataStream);
        dataStream.close();
        loaded= true;
      }
    } catch (Exception ignored) {
    }
    return loaded;
  }

  public abstract InputStream openStreamById(int id);
}
