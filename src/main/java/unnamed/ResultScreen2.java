package unnamed;

import java.util.Vector;

public final class ResultScreen2 extends ScreenBase implements Callback {
   public boolean autoExit = false;
   public String message = null;
   private Object pendingValue = null;
   private Connection2 listener = null;
   private Listener callback = null;
   public Vector entries = null;
   public String title = null;

   public ResultScreen2(int id, AppController config) {
      super(id, config);
   }

   public void onResult(Result result) {
      MenuDispatcher.enabled = false;
      Settings.lastMessage = result.getMessage();
      Settings.ready = true;
      if (this.autoExit) {
         super.parent.hasScreenById(1);
      }

   }

   public final void onFinished(boolean cancelled) {
      super.parent.dismissIfCurrent(true);
   }
}
