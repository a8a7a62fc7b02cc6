/*
 * Applies a chosen access point to shared settings, and reads the list of available access points
 * from a bundled text resource. onResult copies the result's suffix into RequestDispatcher and
 * Settings, marks the settings ready and dirty, and leaves the screen when autoExit is set.
 * readEntries parses the resource line by line into Result objects.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class ApnSettings extends ScreenBase implements Callback {
   public boolean autoExit = false;
   public String message = null;
   private Object pendingValue = null;
   private ServerRequest listener = null;
   private Listener callback = null;
   public Vector entries = null;
   public String title = null;
   /** The connection name kept while an access point is confirmed (RenameAction). */
   public String connection = null;

   public ApnSettings(int id, AppController config) {
      super(id, config);
   }

   public void onResult(Result result) {
      MenuDispatcher.enabled = false;
      // The one suffix goes to both the dispatcher's connection suffix and Settings.lastMessage.
      RequestDispatcher.connectionSuffix = Settings.lastMessage = result.getSuffix();
      Settings.ready = true;
      Settings.dirty = true;
      // Only when autoExit is set does choosing an entry also pop this screen.
      if (this.autoExit) {
         super.parent.popAndShow(1);
      }

   }

   public final void onFinished(boolean cancelled) {
      super.parent.dismissIfCurrent(true);
   }

   /** The access points of the resource /apn.txt (UTF-8, "id TAB name TAB suffix" a line, '#' comments), as Results. */
   public final Vector readEntries() {
      Vector list = new Vector();
      try {
         InputStream in = this.getClass().getResourceAsStream("/apn.txt");
         if (in == null) {
            return list;
         }
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] buffer = new byte[256];
         int count;
         // Reads 256 bytes at a time until read returns 0 or -1, so the whole resource is in
         // memory before it is decoded as UTF-8.
         while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
         }
         in.close();
         String data = new String(bytes.toByteArray(), "UTF-8");
         int start = 0;
         while (start < data.length()) {
            int end = data.indexOf('\n', start);
            if (end < 0) {
               end = data.length();
            }
            String line = data.substring(start, end);
            // Moving one past the newline means a final line without a newline still ends the
            // loop, because start reaches the data length.
            start = end + 1;
            if (line.endsWith("\r")) {
               line = line.substring(0, line.length() - 1);
            }
            int tab = line.indexOf('\t');
            // A line is skipped if it starts with '#', has no tab, or starts with a tab, because
            // then there is no id before the first tab.
            if (line.startsWith("#") || tab <= 0) {
               continue;
            }
            int tab2 = line.indexOf('\t', tab + 1);
            // For "7\tHome\tx", tab is 1 and tab2 is 6, so the name is "Home" and the suffix is
            // "x". Without a second tab, everything after the first tab is the name and the suffix
            // is "".
            String name = tab2 < 0 ? line.substring(tab + 1) : line.substring(tab + 1, tab2);
            String suffix = tab2 < 0 ? "" : line.substring(tab2 + 1);
            list.addElement(new Result(Integer.parseInt(line.substring(0, tab).trim()), name, suffix));
         }
      } catch (Exception e) {
      }
      return list;
   }
}
