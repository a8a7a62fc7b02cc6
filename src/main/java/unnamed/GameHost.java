/*
 * Contract that screens use to reach the hosting application. It covers screen lookup and display
 * by numeric id or by registered name, messages and alerts, the start, suspend, resume, stop and
 * exit lifecycle, image and stream loading, record store helpers, and busy and status flags. Only
 * signatures are declared here, so what each call returns or does is decided by the implementing
 * class.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public interface GameHost {
   String getName(boolean full);

   boolean isEnabled(int id);

   boolean isAvailable(int id);

   boolean isAllowed(int id);

   boolean isActive(int id);

   void setActive(boolean active);

   Screen getScreen(int id);

   Screen getScreen(int id, ScreenBase owner);

   void showScreen(int id);

   void showScreen(int id, ScreenBase owner);

   void closeScreen(int id);

   void showScreen(Screen screen);

   void request(Callback callback, String key);

   void request(Callback callback, String key, boolean flag);

   void handleEvent(int type, int value);

   /**
    * The showMessage overloads each take a TimerCallback listener and add, in order, a flag, two
    * short values and then either a boolean option or a FontRef.
    */
   void showMessage(String text, TimerCallback listener);

   void showMessage(String text, TimerCallback listener, boolean flag, short first, short second);

   void showMessage(String text, TimerCallback listener, boolean flag, short first, short second, boolean option);

   void showMessage(String text, TimerCallback listener, boolean flag, short first, short second, FontRef font);

   /**
    * The showAlert overloads take the body as one string or as an array of lines, an int type and
    * optionally an int timeout; one variant puts the type first.
    */
   void showAlert(String title, String text, int type);

   void showAlert(String title, String[] lines, int type);

   void showAlert(String title, String text, int type, int timeout);

   void showAlert(int type, String text);

   void open(DataValue value, Routable target);

   void open(DataValue value, String title, Image image, String text, String extra, Routable target);

   void start();

   boolean suspend(boolean flag);

   boolean resume(boolean flag);

   void stop();

   void setStatus(int status);

   void exit();

   String format(DataValue value, boolean flag, int first, int second);

   char[] getChars(boolean flag, int id);

   Image getDefaultImage();

   long adjustTime(long time);

   Image loadImage(int id, Hashtable cache, boolean flag);

   Image getPicture(int id);

   Image getThumbnail(int id);

   RecordStoreHelper getRecordStores();

   RecordStoreHelper getSharedRecordStores();

   boolean isLoaded();

   boolean setMode(int mode);

   boolean matches(int[] values, int offset, int length);

   void setBusy(boolean busy);

   String resolve(String key);

   ValueSource getValueSource();

   Status getConnector();

   void cancelNavigation(boolean flag);

   void refresh();

   boolean isBusy();

   boolean send(String first, String second, DataValue value);

   InputStream openStream(int id);

   void flush();

   /**
    * Name-keyed counterparts of the id-based screen calls, taking a string key instead of a
    * numeric id.
    */
   Screen getScreen(String name, ScreenBase owner, boolean flag);

   boolean hasScreen(String name);

   boolean registerScreen(String name, Screen screen);
}
