/*
 * Fetches or refreshes language content and then sends the app to a follow-up screen or message
 * that depends on the outcome. run calls loadLanguage with currentLanguage, which shows a prompt
 * and hands a category list to the Downloader. onFinished can abort the downloader's pending
 * request and wake the thread waiting on its lock. The download result code decides which
 * GlobalState flags are set and what run does next.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class ContentLoader extends ScreenBase implements Callback, Runnable {
  private final String[] categories = {
    "images", "sounds", "countries", "poi"
  };
  
  private Downloader downloader = null;
  
  public boolean failed = false;
  
  public boolean running = true;
  
  public String currentLanguage;
  
  public String newLanguage;
  
  public ContentLoader(int id, AppController host) {
    super(id, host);
    this.downloader = new Downloader(host);
  }
  
  public final int loadLanguage(String language) {
    AppController app = (AppController)super.parent;
    String[] toLoad = null;
    // The default of 2 means run takes the not-downloaded path when no download is started.
    int result = 2;
    boolean download = true;
    if(DeviceInfo.hasNetwork) {
      if(this.failed) {
        super.parent.showPrompt(this, Strings.get(161, "<language>", Strings.normalize(language)));
      } else if(DeviceInfo.networkState != 2 && DeviceInfo.networkState != 0) {
        super.parent.showPrompt(this, Strings.get(147));
      } else {
        super.parent.showPrompt(this, Strings.get(161, "<language>", Strings.normalize(language)));
      }
      
      // With a network, the version store is cleared and all four categories are queued for
      // download.
      app.recordStore.deleteStore("version");
      toLoad = this.categories;
    } else {
      // Without a network, each category whose ".ver" resource is bundled has its settings store
      // deleted. Categories lacking the resource are collected for download; for example, if only
      // "/poi.ver" is absent, toLoad becomes {"poi"}.
      Vector missing = new Vector();
      int index = 0;
      while(index < this.categories.length) {
        String category = this.categories[index];
        String path = "/" + category + ".ver";
        InputStream stream = this.getClass().getResourceAsStream(path);
        if(stream == null) {
          missing.addElement(category);
        } else {
          try { stream.close(); } catch(Exception e) { }
          super.parent.getSettingsStore().deleteStore(category);
        }
        
        index++;
      }
      
      download = false;
      if(missing.size() > 0) {
        toLoad = new String[missing.size()];
        
        for(int i = 0; i < missing.size(); i++) {
          toLoad[i] = (String)missing.elementAt(i);
        }
        
        // The prompt is only shown when at least one category still needs fetching.
        super.parent.showPrompt(this, Strings.get(147));
        download = true;
      }
    }
    
    if(download && toLoad != null) {
      result = this.downloader.download(app.getSession(), toLoad, true, language);
      super.parent.dismissIfCurrent(false);
    }
    
    return result;
  }
  
  public final void onFinished(boolean result) {
    Downloader loader = this.downloader;
    // This only acts while a request is outstanding: it aborts it, sets state to 1 and notifies
    // the lock so the waiting download can return.
    if(loader.pending != null) {
      loader.session.abortRequest(loader.pending);
      loader.pending = null;
      loader.state = 1;
      synchronized(loader.lock) {
        loader.lock.notify();
      }
    }
  }
  
  public final void run() {
    boolean interrupted;
    int result;
    boolean notDownloaded;
    // Code 0 and any code other than 1 (including the default 2) both set the error status and
    // mark the language ready. Code 1 counts as interrupted.
    if((result = this.loadLanguage(this.currentLanguage)) == 0) {
      interrupted = false;
      notDownloaded = false;
      GlobalState.languageStatus = StatusCodes.statusError;
      GlobalState.languageReady = true;
    } else if(result == 1) {
      interrupted = true;
      notDownloaded = false;
    } else {
      interrupted = false;
      notDownloaded = true;
      GlobalState.languageStatus = StatusCodes.statusError;
      GlobalState.languageReady = true;
    }
    
    AppController app = (AppController)super.parent;
    if(app.auditLog != null) {
      app.auditLog.newLanguage = newLanguage;
      app.auditLog.currentLanguage = currentLanguage;
      app.stampAuditLog();
      app.saveAuditLog(1);
    }
    
    // Without a download, a changed language saves the version and flags a restart, while an
    // unchanged language rebuilds the screens.
    if(notDownloaded && !this.newLanguage.equals(this.currentLanguage)) {
      ((AppController)super.parent).saveVersion();
      GlobalState.restartRequired = true;
      GlobalState.languageReady = true;
      super.parent.trySendScreen(false);
      super.parent.showMessageTimed(null, Strings.get(117, "<app_name>", ServerConfig.appName), -1, -1);
    } else if(notDownloaded) {
      super.parent.trySendScreen(false);
      ((AppController)super.parent).initScreens();
    } else if(interrupted) {
      // An interruption clears running and sends the screen with true.
      this.running = false;
      super.parent.trySendScreen(true);
    } else {
      DataCache.getInstance().releaseAll();
      // The completion message shown depends on the failed flag.
      if(this.failed) {
        super.parent.showMessageTimed(null, Strings.get(54, "<app_name>", ServerConfig.appName), -1, -1);
      } else {
        super.parent.showMessageTimed(null, Strings.get(48, "<app_name>", ServerConfig.appName), -1, -1);
      }
    }
  }
}
