package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The content versions request (type 11, Downloader): the language, app name, client version and host, then the
 * name and version of each content store; the server answers with a chunk 12 for each store that is out of date.
 */
public final class ExportPacket extends ServerRequest {
   public String language;
   public String appName;
   public String clientVersion;
   public String host;
   private byte version = 2;
   private VersionedRecordStore[] entries;

   /**
    * Each store's name, version and records are copied, so later changes to the stores do not
    * change what is written.
    */
   public ExportPacket(VersionedRecordStore[] entries) {
      this.entries = new VersionedRecordStore[entries.length];

      for(int i = 0; i < entries.length; ++i) {
         VersionedRecordStore original = entries[i];
         VersionedRecordStore copy;
         (copy = new VersionedRecordStore(original.name, false)).version = original.version;
         copy.records = new String[original.records.length];
         System.arraycopy(original.records, 0, copy.records, 0, original.records.length);
         copy.recordCount = original.recordCount;
         this.entries[i] = copy;
      }

   }

   public final void writeFields(DataOutputStream out) throws IOException {
      // Field order must match what the server expects: format byte, four strings, FORMAT_VERSION,
      // store count, then the stores.
      out.writeByte(this.version);
      // language, appName, clientVersion and host must be set first; writeUTF throws
      // NullPointerException on null.
      out.writeUTF(this.language);
      out.writeUTF(this.appName);
      out.writeUTF(this.clientVersion);
      out.writeUTF(this.host);
      out.writeInt(DisplayMetrics.FORMAT_VERSION);
      out.writeShort(this.entries.length);

      for(int i = 0; i < this.entries.length; ++i) {
         out.writeUTF(this.entries[i].name);
         // A null version is sent as an empty string.
         out.writeUTF(this.entries[i].version == null ? "" : this.entries[i].version);
         // Format 2 adds a zero short after each store.
         if (this.version == 2) {
            out.writeShort(0);
         }
      }

   }

   public final byte getType() {
      return 11;
   }

   public final byte getProtocolVersion() {
      return 3;
   }
}
